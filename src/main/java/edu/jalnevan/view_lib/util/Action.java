/*
 * Callback taking one value and returning nothing; fits a lambda.
 */
package edu.jalnevan.view_lib.util;

public interface Action<T> {
    void onAction(T t);
}
