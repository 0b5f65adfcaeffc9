/*
 * Binds an array of DefaultIconButtonItem to DefaultIconButtonHolder views, using a default item
 * layout unless one is passed in. Each bind reflects the item's enabled and active state. Clicks,
 * filtered by NoDoubleClickListener, go to the overridable onItemClick.
 */
package edu.jalnevan.view_lib.white_board;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

import edu.jalnevan.view_lib.R;
import edu.jalnevan.view_lib.util.NoDoubleClickListener;

public class DefaultIconButtonsAdapter extends BaseIconButtonsAdapter<DefaultIconButtonHolder, DefaultIconButtonItem> {

    /**
     * Same array that is handed to the superclass. bindHolder indexes it by position, so changes
     * made to these item objects appear on the next bind.
     */
    private final DefaultIconButtonItem[] items;
    private final int layoutId;

    public DefaultIconButtonsAdapter(DefaultIconButtonItem[] items) {
        super(items);
        this.items = items;
        this.layoutId = R.layout.view_lib_default_icon_button_item;
    }

    public DefaultIconButtonsAdapter(DefaultIconButtonItem[] items, @LayoutRes int layoutId) {
        super(items);
        this.items = items;
        this.layoutId = layoutId;
    }

    @Override
    protected DefaultIconButtonHolder createHolderInstance(ViewGroup viewGroup) {
        return new DefaultIconButtonHolder(viewGroup, layoutId);
    }

    @Override
    protected void bindHolder(DefaultIconButtonHolder holder, int position) {
        DefaultIconButtonItem item = items[position];
        // A disabled item is hidden with GONE and both listeners are cleared, so a holder
        // previously bound to an enabled item keeps no stale handler.
        if (!item.isEnable()) {
            holder.itemView.setVisibility(View.GONE);
            holder.itemView.setOnTouchListener(null);
            holder.itemView.setOnClickListener(null);
            return;
        }
        holder.itemView.setVisibility(View.VISIBLE);

        // Icon visibility depends on the normal icon only: with no normal icon the icon view is
        // hidden even if an active icon is set.
        if (item.getNormalIcon() == null) {
            holder.getIvIcon().setVisibility(View.GONE);
        } else {
            holder.getIvIcon().setVisibility(View.VISIBLE);
            if (item.isActive()) {
                holder.getIvIcon().setImageDrawable(item.getActiveIconAuto());
            } else {
                holder.getIvIcon().setImageDrawable(item.getNormalIcon());
            }
        }

        // Active items use the Auto getters, so any unset active background, colour or text falls
        // back to its normal value.
        if (item.isActive()) {
            holder.itemView.setBackground(item.getActiveBackgroundAuto());
            holder.getTvLabel().setTextColor(item.getActiveColorAuto());
            holder.getTvLabel().setText(item.getActiveText());
        } else {
            holder.itemView.setBackground(item.getNormalBackground());
            holder.getTvLabel().setTextColor(item.getNormalColor());
            holder.getTvLabel().setText(item.getText());
        }

        holder.itemView.setOnTouchListener(item.getOnTouchListener());
        // Each bind creates a new listener that captures this item, so a click always reports the
        // item currently bound to the holder.
        holder.itemView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                onItemClick(v, item);
            }
        });
    }

    /**
     * Empty by default; override it to react to a click on an item.
     */
    protected void onItemClick(View v, DefaultIconButtonItem item) {

    }
}
