/*
 * Single-method callback with no arguments and no result, invoked through onClose.
 */
package edu.jalnevan.student.manager.demo;

public interface OnDemoCloseListener {
    void onClose();
}
