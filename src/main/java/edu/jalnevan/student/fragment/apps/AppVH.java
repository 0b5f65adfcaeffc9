/*
 * View holder for one app row. It inflates item_app_list, looks up the icon and label views once,
 * and exposes setters that the adapter calls while binding.
 */
package edu.jalnevan.student.fragment.apps;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import edu.jalnevan.student.R;
import edu.jalnevan.view_lib.custom_view.ShadowImageView;

public class AppVH extends RecyclerView.ViewHolder {
    private final ShadowImageView sivIcon;
    private final TextView tvLabel;

    public AppVH(ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_list, parent, false));
        sivIcon = itemView.findViewById(R.id.siv_icon);
        tvLabel = itemView.findViewById(R.id.tv_label);
    }

    public void setIcon(Drawable icon) {
        sivIcon.setImageDrawable(icon);
    }

    public void setLabel(String label) {
        tvLabel.setText(label);
    }
}
