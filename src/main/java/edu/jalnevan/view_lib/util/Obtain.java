/*
 * Supplier callback whose onObtain returns a T on demand.
 */
package edu.jalnevan.view_lib.util;

public interface Obtain<T> {
    T onObtain();
}
