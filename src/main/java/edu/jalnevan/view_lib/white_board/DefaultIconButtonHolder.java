/*
 * View holder for one icon button. The superclass builds itemView from the given layout, and this
 * class looks up the icon and the label inside it once, so binding needs no further search. A
 * layout without iv_icon or tv_label gives null here.
 */
package edu.jalnevan.view_lib.white_board;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import edu.jalnevan.view_lib.R;

public class DefaultIconButtonHolder extends BaseIconButtonHolder {
    private final ImageView ivIcon;
    private final TextView tvLabel;

    public DefaultIconButtonHolder(ViewGroup parent, @LayoutRes int resId) {
        super(parent, resId);
        ivIcon = itemView.findViewById(R.id.iv_icon);
        tvLabel = itemView.findViewById(R.id.tv_label);
    }

    public ImageView getIvIcon() {
        return ivIcon;
    }

    public TextView getTvLabel() {
        return tvLabel;
    }
}
