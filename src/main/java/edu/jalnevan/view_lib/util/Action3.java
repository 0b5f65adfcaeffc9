/*
 * Callback taking three values and returning nothing; fits a lambda.
 */
package edu.jalnevan.view_lib.util;

public interface Action3<T1,T2,T3> {
    void onAction(T1 t1, T2 t2,T3 t3);
}
