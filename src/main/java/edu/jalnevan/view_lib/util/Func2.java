/*
 * Function from two inputs to one result; fits a lambda.
 */
package edu.jalnevan.view_lib.util;

public interface Func2<I1,I2,O> {
    O invoke(I1 in, I2 in2);
}
