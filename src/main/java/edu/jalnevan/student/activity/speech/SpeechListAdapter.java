/*
 * RecyclerView adapter for the oral-practice list, keeping its own copy of the items that its
 * views are bound from. setList picks a path by comparing old and new contents: a direct insert
 * when it was empty, a full removal when the new list is empty, and otherwise a diff computed on a
 * background thread and applied on the main thread. A generation counter makes sure only the
 * newest diff is applied. Button colours are set on the adapter and copied into each holder when
 * it is created. Subclasses react to clicks and to the empty state by overriding onActionClick and
 * onEmptyList.
 */
package edu.jalnevan.student.activity.speech;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import edu.jalnevan.student.R;
import edu.jalnevan.student.activity.speech.bean.ItemSpeechList;
import edu.jalnevan.view_lib.custom_view.ShadowTextView;
import edu.jalnevan.view_lib.util.NoDoubleClickListener;
import edu.jalnevan.view_lib.util.RlvDiffUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * @ClassName: SpeechListAdapter
 * @PackageName: edu.jalnevan.student.activity.speech
 * @Describe: 口语评测列表适配器
 */

public class SpeechListAdapter extends RecyclerView.Adapter<SpeechListAdapter.ViewHolder> {
    /**
     * Single worker thread shared by all adapters for the asynchronous diff.
     */
    private static final ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(1);
    /**
     * The adapter's own copy of the items; getItemCount and onBindViewHolder read it, and setList
     * and updateOne replace or change it.
     */
    private final ArrayList<ItemSpeechList> list = new ArrayList<>();
    /**
     * Used to move list changes and notify calls onto the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    // Counts setList calls, so a diff that a later call has overtaken is not applied.
    private int listGeneration;
    /**
     * These four colours are copied into a holder only inside onCreateViewHolder, so changing them
     * later does not restyle holders that already exist.
     */
    private int btnBgColorDo;
    private int btnTxtColorDo;
    private int btnBgColorView;
    private int btnTxtColorView;


    /**
     * Finds the item by id and copies only its score and submit count; if no id matches, nothing
     * changes. Each id in the list must be non-null for equals to be called on it. The notify call
     * is posted once more, so it runs as a later main-thread message.
     */
    public void updateOne(ItemSpeechList item) {
        handler.post(() -> {
            for (ItemSpeechList datum : list) {
                if (datum.getId().equals(item.getId())) {
                    datum.setScore(item.getScore());
                    datum.setSubmitCount(item.getSubmitCount());
                    handler.post(() -> notifyItemChanged(list.indexOf(datum)));
                    break;
                }
            }
        });
    }

    public void setList(List<ItemSpeechList> data) {
        // Every call takes a new generation, including calls that do not use the diff; this makes
        // any diff still pending from an earlier call stale.
        final int generation = ++listGeneration;
        // When the adapter is empty there is nothing to diff, so the new items are inserted as one
        // range starting at 0.
        if (list.size() == 0) {
            if (data.size() == 0) {
                onEmptyList(true);
            } else {
                onEmptyList(false);
                // On the main thread the change is applied at once; from any other thread it is
                // posted to the main handler.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    list.addAll(data);
                    notifyItemRangeInserted(0, data.size());
                } else {
                    handler.post(() -> {
                        list.addAll(data);
                        notifyItemRangeInserted(0, data.size());
                    });
                }
            }
        } else {
            if (data.size() == 0) {
                // The size is saved before clearing, because the removal notice, which may be
                // posted, must report how many rows disappeared.
                int size = list.size();
                list.clear();
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    notifyItemRangeRemoved(0, size);
                    onEmptyList(true);
                } else {
                    handler.post(() -> {
                        notifyItemRangeRemoved(0, size);
                        onEmptyList(true);
                    });
                }
            } else {
                //使用DiffUtil
                RlvDiffUtil.calculateDiffAsync(new RlvDiffUtil.Callback() {
                    // Both lists are read while the diff runs on the background executor.
                    @Override
                    public int getOldListSize() {
                        return list.size();
                    }

                    @Override
                    public int getNewListSize() {
                        return data.size();
                    }

                    @Override
                    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                        // Items match only when they are the same object, so a new object with the
                        // same id counts as a removal plus an insertion, not as a change.
                        return list.get(oldItemPosition) == data.get(newItemPosition);
                    }

                    @Override
                    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                        // Contents are compared with equals, so an identical object is reported as
                        // unchanged.
                        return list.get(oldItemPosition).equals(data.get(newItemPosition));
                    }
                }, executor, diffResult -> {
                    handler.post(() -> {
                        // Drops a stale diff. For example, if setList(A) takes generation 1 and
                        // setList(B) takes generation 2 before A's diff finishes, A's result sees
                        // 2 and is thrown away.
                        if (generation != listGeneration) return;
                        // The backing list is swapped before dispatchUpdatesTo, so the data
                        // matches the positions the RecyclerView asks for during dispatch.
                        list.clear();
                        list.addAll(data);
                        diffResult.dispatchUpdatesTo(SpeechListAdapter.this);
                        onEmptyList(false);
                    });
                });
            }
        }
    }

    public void setBtnBgColorDo(int btnBgColorDo) {
        this.btnBgColorDo = btnBgColorDo;
    }

    public void setBtnBgColorView(int btnBgColorView) {
        this.btnBgColorView = btnBgColorView;
    }

    public void setBtnTxtColorDo(int btnTxtColorDo) {
        this.btnTxtColorDo = btnTxtColorDo;
    }

    public void setBtnTxtColorView(int btnTxtColorView) {
        this.btnTxtColorView = btnTxtColorView;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder vh = new ViewHolder(parent);
        vh.setBtnBgColorDo(btnBgColorDo);
        vh.setBtnBgColorView(btnBgColorView);
        vh.setBtnTxtColorDo(btnTxtColorDo);
        vh.setBtnTxtColorView(btnTxtColorView);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Binds by getBindingAdapterPosition rather than by the position argument.
        int pos = holder.getBindingAdapterPosition();
        ItemSpeechList item = list.get(pos);
        holder.tvName.setText(item.getTitle());
        holder.tvTeacher.setText(item.getTeacher());
        holder.tvPublishTime.setText(item.getPublishTime());
        holder.setFinishCount(item.getSubmitCount());
        holder.setScore(item.getSubmitCount(), item.getScore());
        // The listener captures the item as it was at bind time; updateOne changes that same
        // object in place, so the click still sees the latest score.
        holder.stvButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                onActionClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Hook for a button click, which does nothing by default.
     */
    protected void onActionClick(ItemSpeechList item) {
    }

    /**
     * Hook called with true when the list becomes empty and with false when it has items, which
     * does nothing by default.
     */
    protected void onEmptyList(boolean isEmpty) {
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Field initialisers run after the super constructor has set itemView, so these lookups
         * find the inflated views.
         */
        private final TextView tvName = findViewById(R.id.tv_name);
        private final ImageView ivLabel = findViewById(R.id.iv_label);
        private final TextView tvTeacher = findViewById(R.id.tv_teacher);
        private final TextView tvPublishTime = findViewById(R.id.tv_publish_time);
        private final ShadowTextView stvButton = findViewById(R.id.stv_button);
        private int btnBgColorDo;
        private int btnTxtColorDo;
        private int btnBgColorView;
        private int btnTxtColorView;

        public ViewHolder(@NonNull ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_speech_list, parent, false));
        }

        private <T extends View> T findViewById(int id) {
            return itemView.findViewById(id);
        }

        private String getString(int id, Object... formatArgs) {
            return itemView.getContext().getString(id, formatArgs);
        }

        /**
         * Chooses the button style by submit count: with MAX_SUBMIT_COUNT at 2, counts 0 and 1
         * show the "do" text formatted with the count, and 2 or more show the "view" text. The
         * colours must already be set on the holder.
         */
        public void setFinishCount(int finishCount) {
            if (finishCount < SpeechApi.MAX_SUBMIT_COUNT) {
                stvButton.setBackgroundColor(btnBgColorDo);
                stvButton.setTextColor(btnTxtColorDo);
                stvButton.setText(getString(R.string.label_speech_list_action_do, finishCount));
            } else {
                stvButton.setBackgroundColor(btnBgColorView);
                stvButton.setTextColor(btnTxtColorView);
                stvButton.setText(R.string.label_speech_list_action_view);
            }
        }

        public void setScore(int finishCount, int score) {
            // With no submission there is no score yet, so the level label is hidden.
            if (finishCount < 1) {
                ivLabel.setVisibility(View.GONE);
            } else {
                ivLabel.setVisibility(View.VISIBLE);
                SpeechApi.ScoreLevel level = SpeechApi.ScoreLevel.getLevel(score);
                switch (level) {
                    case EXCELLENT:
                        ivLabel.setImageResource(R.mipmap.ic2_speech_list_excellent);
                        break;
                    case GOOD:
                        ivLabel.setImageResource(R.mipmap.ic2_speech_list_good);
                        break;
                    case PASS:
                        ivLabel.setImageResource(R.mipmap.ic2_speech_list_pass);
                        break;
                    case BAD:
                        ivLabel.setImageResource(R.mipmap.ic2_speech_list_bad);
                        break;
                    case FAIL:
                        ivLabel.setImageResource(R.mipmap.ic2_speech_list_fail);
                        break;
                }
            }
        }

        public void setBtnBgColorDo(int btnBgColorDo) {
            this.btnBgColorDo = btnBgColorDo;
        }

        public void setBtnBgColorView(int btnBgColorView) {
            this.btnBgColorView = btnBgColorView;
        }

        public void setBtnTxtColorDo(int btnTxtColorDo) {
            this.btnTxtColorDo = btnTxtColorDo;
        }

        public void setBtnTxtColorView(int btnTxtColorView) {
            this.btnTxtColorView = btnTxtColorView;
        }
    }
}
