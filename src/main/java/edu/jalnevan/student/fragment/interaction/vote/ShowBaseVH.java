/*
 * Wraps an item view for RecyclerView and adds shortcuts to find a child view by id and to resolve
 * a color resource through the item's Context.
 */
package edu.jalnevan.student.fragment.interaction.vote;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ShowBaseVH extends RecyclerView.ViewHolder {
    public ShowBaseVH(@NonNull View itemView) {
        super(itemView);
    }
    public View findViewById(int id){
        return itemView.findViewById(id);
    }
    public int getColor(int id){
        return itemView.getContext().getColor(id);
    }
}
