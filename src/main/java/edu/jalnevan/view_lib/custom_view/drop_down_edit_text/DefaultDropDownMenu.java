/*
 * Popup menu that lists SimpleMenuItem rows in a vertical RecyclerView inside the layout inflated
 * by PopWinMenu, highlighting the active row. A row click moves the active flag to that row,
 * notifies listeners through invokeOnSelected, and then dismisses the popup. The menu keeps its
 * own copy of the items and hands it to the adapter, which copies it again and refreshes only when
 * the contents differ. The color and divider setters are read when rows bind, so they affect rows
 * bound after the call.
 */
package edu.jalnevan.view_lib.custom_view.drop_down_edit_text;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import edu.jalnevan.view_lib.R;
import edu.jalnevan.view_lib.custom_view.ShadowRecyclerView;
import edu.jalnevan.view_lib.custom_view.drop_down_menu.IMenuItem;
import edu.jalnevan.view_lib.custom_view.drop_down_menu.PopWinMenu;
import edu.jalnevan.view_lib.custom_view.drop_down_menu.SimpleMenuItem;

import java.util.ArrayList;
import java.util.List;

public class DefaultDropDownMenu extends PopWinMenu {
    private final List<SimpleMenuItem> list = new ArrayList<>();
    private int activeColor = 0xfff0f0f0;
    private int normalColor = 0xffffffff;
    private boolean showBottomLine = false;
    private int bottomLineColor = 0xffebedf0;
    private final MyAdapter adapter;

    @SuppressLint("InflateParams")
    public DefaultDropDownMenu(Context context) {
        super(context, R.layout.view_lib_pop_drop_down_menu);
        // The view is taken from the layout passed to the superclass, so that layout must contain
        // R.id.srv_list.
        ShadowRecyclerView srvList = (ShadowRecyclerView) findViewById(R.id.srv_list);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        srvList.setLayoutManager(manager);

        adapter = new MyAdapter(this) {
            @Override
            protected void onClick(SimpleMenuItem item, int pos) {
                invokeOnSelected(item, pos);
                // Dismissal is posted, so it runs on a later pass of the view's message queue,
                // after this click handler has returned.
                srvList.post(() -> dismiss());
            }
        };
        srvList.setAdapter(adapter);
    }

    @Override
    public void setData(List<IMenuItem> dataList) {
        list.clear();
        // Each item must be a SimpleMenuItem; any other IMenuItem makes the cast throw
        // ClassCastException.
        for (IMenuItem item : dataList) {
            list.add((SimpleMenuItem) item);
        }
        adapter.setData(list);
    }

    @Override
    public List<IMenuItem> getData() {
        // Returns a new list on each call, so adding or removing entries does not change the menu;
        // the item objects themselves are shared.
        List<IMenuItem> items = new ArrayList<>();
        for (SimpleMenuItem simpleMenuItem : list) {
            items.add(simpleMenuItem);
        }
        return items;
    }

    public void setActiveColor(@ColorInt int activeColor) {
        this.activeColor = activeColor;
    }

    public void setNormalColor(@ColorInt int normalColor) {
        this.normalColor = normalColor;
    }

    public void setShowBottomLine(boolean showBottomLine) {
        this.showBottomLine = showBottomLine;
    }

    public void setBottomLineColor(int bottomLineColor) {
        this.bottomLineColor = bottomLineColor;
    }

    private abstract static class MyAdapter extends RecyclerView.Adapter<MyHolder> {
        private final List<SimpleMenuItem> data = new ArrayList<>();
        /**
         * Index of the active row, found when data is set and updated on bind. It stays 0 if no
         * item is active, so the first click then clears item 0.
         */
        private int selectedIndex = 0;
        private final DefaultDropDownMenu dropDownMenu;

        private MyAdapter(DefaultDropDownMenu dropDownMenu) {
            this.dropDownMenu = dropDownMenu;
        }

        @SuppressLint("NotifyDataSetChanged")
        public void setData(List<SimpleMenuItem> dataList) {
            // Uses element-wise List.equals, so passing equal contents again skips the reset and
            // the full refresh.
            if (!data.equals(dataList)) {
                data.clear();
                data.addAll(dataList);
                selectedIndex = 0;
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).isActive()) {
                        selectedIndex = i;
                        break;
                    }
                }
                notifyDataSetChanged();
            }
        }

        @NonNull
        @Override
        public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with no parent, so layout_* attributes on the row's root are not applied.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_lib_item_drop_down_menu, null);
            return new MyHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyHolder holder, int position) {
            int pos = holder.getAdapterPosition();
            SimpleMenuItem item = data.get(pos);
            holder.tv.setText(item.getString());

            // When enabled, the divider is shown on every row except the last.
            if (dropDownMenu.showBottomLine && pos != getItemCount() - 1) {
                holder.v.setVisibility(View.VISIBLE);
                holder.v.setBackgroundColor(dropDownMenu.bottomLineColor);
            } else {
                holder.v.setVisibility(View.GONE);
            }

            // Binding an active row also records its index, keeping selectedIndex in step with the
            // items' flags.
            if (item.isActive()) {
                selectedIndex = pos;
                holder.itemView.setBackgroundColor(dropDownMenu.activeColor);
            } else {
                holder.itemView.setBackgroundColor(dropDownMenu.normalColor);
            }

            // Clears the previous active item, marks this one, and notifies both positions so they
            // rebind with the new colors; e.g. moving from row 2 to row 5 rebinds rows 2 and 5.
            holder.itemView.setOnClickListener(v -> {
                data.get(selectedIndex).setActive(false);
                item.setActive(true);
                notifyItemChanged(selectedIndex);
                notifyItemChanged(pos);
                selectedIndex = pos;
                onClick(data.get(pos), pos);
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Called after the active flags and selectedIndex have been updated for the clicked row.
         */
        protected abstract void onClick(SimpleMenuItem item, int pos);
    }

    private static class MyHolder extends RecyclerView.ViewHolder {
        /**
         * Row text and the bottom divider view.
         */
        private final TextView tv;
        private final View v;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv_drop_down_item);
            v = itemView.findViewById(R.id.v_bottom_line);
        }
    }
}
