/*
 * Declares a single-method listener that receives a boolean outcome.
 */
package edu.jalnevan.student.core;

public interface OkResultListener {
    void onResult(boolean result);
}
