/*
 * Function from one input to a result; AppUtil filters return true to skip.
 */
package edu.jalnevan.view_lib.util;

public interface Func<I,O> {
    O invoke(I in);
}
