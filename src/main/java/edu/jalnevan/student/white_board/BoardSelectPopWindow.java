/*
 * Shows a pop-up list of show boards and reports the row the user picks through the abstract
 * onSelected. Callers hand in the boards with setData before showing. beforeShow then refuses an
 * empty list with a toast, builds the vertical list and its adapter on first use, and passes the
 * current boards to the adapter. The inner adapter draws deleted and stopped boards as status rows
 * with no click listener, and gives only receiving boards a click listener. A click records the
 * row as selected, redraws the list and forwards the board outward.
 */
package edu.jalnevan.student.white_board;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import edu.jalnevan.student.App;
import edu.jalnevan.student.R;
import edu.jalnevan.student.util.NoDoubleClickListener;
import edu.jalnevan.view_lib.core.BasePopWindow;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

import the.flash.bean.show.ShowBoardBean;

/**
 * @description: 展板选择弹窗
 */
public abstract class BoardSelectPopWindow extends BasePopWindow {

    private final RecyclerView recyclerView;
    private final Context mContext;
    /**
     * Created lazily in beforeShow and reused for every later showing.
     */
    private MyAdapter adapter;
    /**
     * Must be set before the window is shown, because beforeShow reads its size.
     */
    private List<ShowBoardBean> data;

    public BoardSelectPopWindow(Context context) {
        super(context);
        this.mContext = context;
        this.recyclerView = contentView.findViewById(R.id.select_list);
    }

    @Override
    public int onRequireLayout() {
        return R.layout.pop_board_select;
    }

    @Override
    protected boolean beforeShow() {
        // An empty list gives a toast and a false result, and the adapter is neither built nor
        // updated.
        if (data.size() == 0) {
            Toast.makeText(App.getInstance(), R.string.tip_have_not_board, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (adapter == null) {
            // The anonymous subclass bridges the adapter's no-op onSelected to this window's
            // abstract onSelected.
            adapter = new MyAdapter() {
                @Override
                protected void onSelected(ShowBoardBean showBoardBean) {
                    BoardSelectPopWindow.this.onSelected(showBoardBean);
                }
            };
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(adapter);
        }
        // Runs on every showing, so the list reflects the latest setData call.
        adapter.setData(data);
        return true;
    }

    public void setData(List<ShowBoardBean> data) {
        this.data = data;
    }

    protected abstract void onSelected(ShowBoardBean board);

    private abstract class MyAdapter extends RecyclerView.Adapter<VH> {
        private final ArrayList<ShowBoardBean> boardBeans = new ArrayList<>();
        /**
         * Starts at 0, so the first row is drawn as selected until the user picks another.
         */
        private int selectIndex = 0;
        private Resources resources;
        /**
         * The value -1 marks the layout's bottom margin as not yet captured; the first bound row
         * supplies it.
         */
        private int bottomMargin = -1;
        /**
         * Baseline text color and paint flags, recorded from the first bound row before any branch
         * alters them; null means they are not yet recorded.
         */
        private Integer normalColor;
        private int normalFlag;

        public ShowBoardBean getSelect() {
            return boardBeans.get(selectIndex);
        }

        public void setData(List<ShowBoardBean> data) {
            // Copies the given boards into the adapter's own list, so later changes to the
            // caller's list are not seen until setData is called again.
            boardBeans.clear();
            boardBeans.addAll(data);
            notifyDataSetChanged();
        }

        @NotNull
        @Override
        public VH onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.pop_board_select_item, parent, false);
            return new VH(view);
        }

        @Override
        public void onBindViewHolder(@NotNull VH holder, int position) {
            if (resources == null) resources = holder.tv.getContext().getResources();
            // The click listener below captures this position, so a click selects the row index it
            // was bound at.
            int pos = holder.getAdapterPosition();
            ShowBoardBean boardBean = boardBeans.get(pos);
            ViewGroup.MarginLayoutParams layoutParams = ((ViewGroup.MarginLayoutParams) holder.tv.getLayoutParams());
            if (bottomMargin == -1) bottomMargin = layoutParams.bottomMargin;
            // The last row drops its bottom margin; with 3 boards, for example, row 2 gets 0 while
            // rows 0 and 1 keep the captured margin.
            if (pos == getItemCount() - 1) layoutParams.bottomMargin = 0;
            else layoutParams.bottomMargin = bottomMargin;
            holder.tv.setLayoutParams(layoutParams);
            if (normalColor == null) {
                normalColor = holder.tv.getCurrentTextColor();
                normalFlag = holder.tv.getPaint().getFlags();
            }
            // Cleared first because a recycled holder may still carry the listener of an earlier
            // receiving row; only the last branch sets a new one.
            holder.tv.setOnClickListener(null);
            if (boardBean.isDeleted) {
                holder.tv.setTextColor(Color.RED);
                holder.tv.setText("已删除");
                // Deleted rows add the underline to the captured flags; the other two branches
                // restore the captured flags.
                holder.tv.getPaint().setFlags(normalFlag | Paint.UNDERLINE_TEXT_FLAG);
            } else if (!boardBean.isReceiving()) {
                holder.tv.setTextColor(Color.RED);
                holder.tv.setText("已停止");
                holder.tv.getPaint().setFlags(normalFlag);
            } else {
                holder.tv.getPaint().setFlags(normalFlag);
                holder.tv.setTextColor(normalColor);
                holder.tv.setText(boardBeans.get(pos).getShowName());
                holder.tv.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        select(pos);
                    }
                });
            }
            // This runs after the status branches, so the active or normal resource color replaces
            // whatever color those branches set.
            if (selectIndex == pos) {
                holder.tv.setTextColor(resources.getColor(R.color.board_select_item_text_active, null));
                holder.tv.setSelected(true);
            } else {
                holder.tv.setTextColor(resources.getColor(R.color.board_select_item_text_normal, null));
                holder.tv.setSelected(false);
            }
        }

        /**
         * Every row is rebound so the old and new selected rows repaint, and only then is the
         * selected board handed to onSelected.
         */
        private void select(int pos) {
            selectIndex = pos;
            notifyDataSetChanged();
            onSelected(getSelect());
        }

        protected void onSelected(ShowBoardBean showBoardBean) {
        }

        @Override
        public int getItemCount() {
            return boardBeans.size();
        }
    }

    private static class VH extends RecyclerView.ViewHolder {
        private final TextView tv;

        public VH(@NonNull View itemView) {
            super(itemView);
            this.tv = itemView.findViewById(R.id.select_item);

        }

    }
}
