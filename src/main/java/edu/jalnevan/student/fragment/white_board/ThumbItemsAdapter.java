package edu.jalnevan.student.fragment.white_board;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import edu.jalnevan.student.R;
import edu.jalnevan.student.util.NoDoubleClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Page thumbnails of the whiteboard, each with a delete button; the selected page is drawn with
 * the selected background. Subclasses get the row's current position with each tap.
 */
public abstract class ThumbItemsAdapter extends RecyclerView.Adapter<ThumbItemsAdapter.VH> {
    private final List<ThumbItem> thumbs = new ArrayList<>();

    /**
     * Copies the list, so the caller may refill its own list on another thread while this one is
     * shown.
     */
    public void setThumbs(List<ThumbItem> list) {
        thumbs.clear();
        thumbs.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_board_thumb, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        ThumbItem item = thumbs.get(position);
        holder.ivThumb.setImageBitmap(item.getThumb());
        holder.itemView.setSelected(item.isSelected());
        holder.itemView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                onItemClick(holder.getBindingAdapterPosition(), item);
            }
        });
        holder.ivDelete.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                onDeleteClick(holder.getBindingAdapterPosition(), item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return thumbs.size();
    }

    protected abstract void onItemClick(int index, ThumbItem item);

    protected abstract void onDeleteClick(int index, ThumbItem item);

    public static class VH extends RecyclerView.ViewHolder {
        private final ImageView ivThumb;
        private final ImageView ivDelete;

        VH(View itemView) {
            super(itemView);
            ivThumb = itemView.findViewById(R.id.iv_item_board_thumb);
            ivDelete = itemView.findViewById(R.id.iv_item_board_thumb_delete);
        }
    }
}
