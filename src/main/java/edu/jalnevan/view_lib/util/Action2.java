/*
 * Callback taking two values and returning nothing; fits a lambda.
 */
package edu.jalnevan.view_lib.util;

public interface Action2<T1,T2> {
    void onAction(T1 t1, T2 t2);
}
