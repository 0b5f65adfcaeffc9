/*
 * Single-method callback with no arguments and no result, invoked through onOpen.
 */
package edu.jalnevan.student.manager.demo;

public interface OnDemoOpenListener {
    void onOpen();
}
