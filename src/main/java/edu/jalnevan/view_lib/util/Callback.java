package edu.jalnevan.view_lib.util;

public interface Callback {
    void onCallback();
}
