/*
 * Function from three inputs to one result; fits a lambda.
 */
package edu.jalnevan.view_lib.util;

public interface Func3<I1,I2,I3,O> {
    O invoke(I1 in, I2 in2, I3 in3);
}
