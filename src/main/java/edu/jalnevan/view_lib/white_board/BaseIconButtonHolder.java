/*
 * Holds one inflated item view; inflation uses the parent's context and layout params but does not
 * attach the view, so the adapter adds it itself.
 */
package edu.jalnevan.view_lib.white_board;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

/**
 * IconButton集合中基础Holder
 */
public class BaseIconButtonHolder {
    public View itemView;

    public BaseIconButtonHolder(ViewGroup parent, @LayoutRes int layout){
        itemView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }
}
