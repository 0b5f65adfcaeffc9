/*
 * Shows a list of ComponentInfo entries as icon-and-label rows and passes taps to an overridable
 * hook. setData picks the cheapest update: one range insert when the adapter is empty, one range
 * removal when the new list is empty, and otherwise an asynchronous diff. The diff result swaps
 * the list contents and dispatches the changes on the main looper. Binding, item count and the
 * diff callbacks all read the same infoList.
 */
package edu.jalnevan.student.fragment.apps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import edu.jalnevan.student.util.NoDoubleClickListener;
import edu.jalnevan.view_lib.util.ComponentInfo;
import edu.jalnevan.view_lib.util.RlvDiffUtil;

import java.util.ArrayList;
import java.util.List;

public class AppAdapter extends RecyclerView.Adapter<AppVH> {
    /**
     * Backing list, changed only by setData. It is cleared and refilled in place, never replaced.
     */
    private final List<ComponentInfo> infoList;
    private final Handler handler;

    public AppAdapter() {
        this.infoList = new ArrayList<>();
        // Bound to the main looper so the diff result is applied on the thread RecyclerView
        // expects adapter changes on.
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void setData(final List<ComponentInfo> list) {
        // The fast paths skip diffing. For example, an empty adapter given 5 items gets a single
        // notifyItemRangeInserted(0, 5).
        if (infoList.size() == 0) {
            if (list.size() == 0) {
                return;
            }
            infoList.addAll(list);
            notifyItemRangeInserted(0, list.size());
            return;
        }
        if (list.size() == 0) {
            final int size = infoList.size();
            infoList.clear();
            notifyItemRangeRemoved(0, size);
            return;
        }
        // Both lists are non-empty here. The callbacks read infoList while it still holds the old
        // data, because the swap happens only in the posted result.
        RlvDiffUtil.calculateDiffAsync(new RlvDiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return infoList.size();
            }

            @Override
            public int getNewListSize() {
                return list.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                // Identity, not equality: an equal but distinct object counts as a different item,
                // so it is diffed as a removal plus an insert.
                return infoList.get(oldItemPosition) == list.get(newItemPosition);
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return infoList.get(oldItemPosition).equals(list.get(newItemPosition));
            }
        }, result -> {
            // The list swap and its updates always run on the main looper, whatever thread
            // delivers the result.
            handler.post(() -> {
                // The list must hold the new data before dispatchUpdatesTo, so that rebinds
                // triggered by those updates read the new entries.
                infoList.clear();
                infoList.addAll(list);
                result.dispatchUpdatesTo(AppAdapter.this);
            });
        });
    }

    @NonNull
    @Override
    public AppVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AppVH(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull AppVH holder, int position) {
        // Uses the holder's current adapter position rather than the position argument.
        int pos = holder.getBindingAdapterPosition();
        ComponentInfo info = infoList.get(pos);
        holder.setIcon(info.getIcon());
        holder.setLabel(info.getLabel());
        // The listener captures this row's info, so each rebind replaces it with the new entry.
        holder.itemView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                onItemClick(info);
            }
        });
    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }

    /**
     * Does nothing here. Subclasses override it to react to a tap on a row.
     */
    protected void onItemClick(ComponentInfo info){}
}
