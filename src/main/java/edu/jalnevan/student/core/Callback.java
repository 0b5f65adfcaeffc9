/*
 * Declares a callback with no arguments and no result.
 */
package edu.jalnevan.student.core;

/*公共回调类*/
public interface Callback {
    void onCallback();
}
