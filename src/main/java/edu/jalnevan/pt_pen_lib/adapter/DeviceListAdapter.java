/*
 * Keeps its own list of pen rows and binds each row to item_pt_pen_device. setData replaces the
 * list, addOne appends and updateOne swaps the row with the same address, each sending the
 * matching RecyclerView notification. Taps call onItemClick, which does nothing here, so a
 * subclass overrides it to act. State codes become string resources through stateText.
 */
package edu.jalnevan.pt_pen_lib.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import edu.jalnevan.pt_pen_lib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The scanned pens, one row each with name, address and connection state. A tap on a row goes to
 * onItemClick.
 */
public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.Holder> {
    /**
     * setData copies entries into this list, so a later change to the caller's list does not put
     * the adapter out of step with its notifications; the DeviceInfo objects themselves are
     * shared.
     */
    private final List<DeviceInfo> data = new ArrayList<>();

    protected void onItemClick(DeviceInfo info) {
    }

    public void setData(List<DeviceInfo> list) {
        data.clear();
        data.addAll(list);
        notifyDataSetChanged();
    }

    public void addOne(DeviceInfo info) {
        data.add(info);
        // After the add, size minus 1 is the new last position.
        notifyItemInserted(data.size() - 1);
    }

    /**
     * Replaces the row with the same address; a pen not in the list is ignored.
     */
    public void updateOne(DeviceInfo info) {
        for (int i = 0; i < data.size(); i++) {
            // Matching is by address, so a fresh DeviceInfo for the same pen replaces the old row;
            // only the first match is replaced.
            if (data.get(i).getAddress().equals(info.getAddress())) {
                data.set(i, info);
                notifyItemChanged(i);
                return;
            }
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pt_pen_device, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        DeviceInfo info = data.get(position);
        holder.tvName.setText(info.getName());
        holder.tvAddress.setText(info.getAddress());
        // For example, state 8 maps to pt_pen_state_connected, while state 1 maps to 0 and the
        // text is cleared.
        int state = stateText(info.getState());
        // Setting null also clears text left over from a recycled holder.
        holder.tvState.setText(state != 0 ? holder.itemView.getContext().getString(state) : null);
        // The listener is set on every bind, so a recycled view reports the row it shows now, not
        // an earlier one.
        holder.itemView.setOnClickListener(v -> onItemClick(info));
    }

    /**
     * The words for a state, or 0 for none (disconnected).
     */
    private static int stateText(int state) {
        // Any code not listed, including 1, falls through to 0.
        switch (state) {
            case 2:
                return R.string.connecting;
            case 4:
                return R.string.connect_failed;
            case 8:
                return R.string.pt_pen_state_connected;
            case 16:
                return R.string.disconnecting;
            case 32:
                return R.string.disconnect_failed;
        }
        return 0;
    }

    /**
     * Finds the three text views once per holder, so binding does not search the view tree each
     * time.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView tvName, tvAddress, tvState;

        Holder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_pt_pen_name);
            tvAddress = itemView.findViewById(R.id.tv_pt_pen_address);
            tvState = itemView.findViewById(R.id.tv_pt_pen_state);
        }
    }
}
