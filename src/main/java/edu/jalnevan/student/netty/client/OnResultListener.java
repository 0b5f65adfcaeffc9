package edu.jalnevan.student.netty.client;

/**
 * One callback that carries an outcome flag and a message text.
 */
public interface OnResultListener {
    void onResult(boolean success, String message);
}
