/*
 * Hands out rising step ids from one synchronized counter starting at 1; History.restore can reset
 * it.
 */
package com.smart.edu.whiteboard.core;

public class Data {
    private static long step_id_count = 1;

    public static synchronized long getStepIdCount() {
        return step_id_count++;
    }

    public static synchronized void setStepIdCount(long val) {
        step_id_count = val;
    }

}
