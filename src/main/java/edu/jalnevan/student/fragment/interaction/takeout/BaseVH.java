/*
 * Inflates an item layout into its parent without attaching it and keeps the root view, so
 * subclasses can look up child views by id in their constructors.
 */
package edu.jalnevan.student.fragment.interaction.takeout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

public class BaseVH {
    private final View itemView;
    public BaseVH(ViewGroup parent, @LayoutRes int layout){
        itemView=LayoutInflater.from(parent.getContext()).inflate(layout,parent,false);
    }
    public View getItemView() {
        return itemView;
    }
    protected View findViewById(@IdRes int id){
        return itemView.findViewById(id);
    }
}
