/*
 * Mutable pair of two public values of independent types, t1 and t2.
 */
package edu.jalnevan.view_lib.util;

public class Result2<T1, T2> {
    public T1 t1;
    public T2 t2;

    public Result2(T1 t1, T2 t2) {
        this.t1 = t1;
        this.t2 = t2;
    }
}
