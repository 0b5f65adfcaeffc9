/*
 * Contract for binding to a ViewGroup and signalling full or per-label changes.
 */
package edu.jalnevan.view_lib.white_board;

import android.view.ViewGroup;

public interface IIconButtonsAdapter<T> {
    void setViewGroup(ViewGroup viewGroup);
    void notifyAllChange();
    void notifyOneChange(T label);
}
