/*
 * Lets the user submit a work, given as a bitmap or a file, to one of the show boards listed by
 * SocketClient. A show overload sets the title and the source. The show listener then loads the
 * boards, dismissing when there are none and using one column for a single board or two otherwise.
 * Tapping a receiving board shows the loading view and runs doSubmit, which writes a temp copy and
 * sends it through SocketApi.commitShow. The result reaches the UI thread as a toast and
 * onSubmitResult; success also dismisses the dialog and posts a switchToShow event. Dismissal
 * recycles the bitmap before calling any outside listener.
 */
package edu.jalnevan.student.white_board;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import edu.jalnevan.student.R;
import edu.jalnevan.student.conf.AppConfig;
import edu.jalnevan.student.core.EventTag;
import edu.jalnevan.student.core.MyEvent;
import edu.jalnevan.student.filetrans.FileManager;
import edu.jalnevan.student.netty.client.SocketApi;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.student.util.FileUtil;
import edu.jalnevan.student.util.NoDoubleClickListener;
import edu.jalnevan.student.weiget.ColorRelativeLayout;
import edu.jalnevan.view_lib.util.Action2;
import edu.jalnevan.view_lib.util.ImageCompressor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

import the.flash.bean.show.ShowBoardBean;
import the.flash.protocol.command.SocketCallBack;
import the.flash.protocol.command.response.show.CommitShowResponse;

/**
 * @description: 作品提交，展板选择弹窗
 */
public class ShowBordSelectDialog extends Dialog {

    //region define
    private ImageView ivClose;
    private RecyclerView rvList;
    private ColorRelativeLayout crlLoading;
    private TextView tvTitle;
    private TextView tvMessage;
    private MyAdapter adapter;

    /**
     * Holds the listener set from outside; the dialog's own dismiss listener calls it after
     * releasing the bitmap.
     */
    private DialogInterface.OnDismissListener onDismissListener;
    /**
     * The bitmap source. When set, it takes precedence over file in doSubmit, and it is recycled
     * and cleared on dismiss.
     */
    private Bitmap bitmap;
    /**
     * The file source, used by doSubmit only when bitmap is null; unlike bitmap, dismissal leaves
     * it set.
     */
    File file;
    /**
     * Sent inverted to commitShow, and chooses the title between the personal and agent submit
     * strings.
     */
    private boolean isPersonal;
    //endregion define

    public ShowBordSelectDialog(Context context) {
        // The view helpers must run after setContentView, since findView looks the views up in
        // that layout.
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_whiteboard_show_board_select);
        findView();
        initVal();
        initView();
        initListener();
    }

    private void findView() {
        this.tvTitle = findViewById(R.id.tv_title);
        this.ivClose = findViewById(R.id.iv_close);
        this.rvList = findViewById(R.id.rv_list);
        this.crlLoading = findViewById(R.id.crl_loading);
        this.tvMessage = findViewById(R.id.tv_message);
    }

    private void initVal() {
        adapter = new MyAdapter() {
            @Override
            protected void onSelected(ShowBoardBean showBoardBean) {
                // The list stays hidden behind the loading view until the submit callback restores
                // it.
                setLoading(true, "正在提交...");
                doSubmit(showBoardBean, (has, msg) -> {
                    // Posting to a view runs the block on the UI thread, whichever thread delivers
                    // the result, since the block touches views and shows a toast.
                    tvTitle.post(() -> {
                        setLoading(false, null);
                        Toast.makeText(tvTitle.getContext(), msg, Toast.LENGTH_SHORT).show();
                        onSubmitResult(has);
                        if (has) {
                            // On success the dialog closes, and the event carries the chosen
                            // board's id.
                            dismiss();
                            EventBus.getDefault().post(new MyEvent(EventTag.switchToShow, showBoardBean.getShowId()));
                        }
                    });
                });
            }
        };
        // A two-column grid by default; the show listener replaces it to match the board count
        // each time the dialog appears.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        rvList.setLayoutManager(gridLayoutManager);
        rvList.setAdapter(adapter);
    }

    private void initView() {
    }

    private void initListener() {
        super.setOnShowListener(dialog -> {
            // Each showing starts from the list view, clearing any loading state left from an
            // earlier submit.
            setLoading(false, null);
            List<ShowBoardBean> boardBeans = SocketClient.getInstance().getShowBoardList();
            if (boardBeans.size() == 0) {
                Toast.makeText(getContext(), R.string.not_found_boards, Toast.LENGTH_SHORT).show();
                dismiss();
                return;
            }
            // A single board is laid out full width rather than in half of a two-column grid.
            if (boardBeans.size() == 1) {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                rvList.setLayoutManager(linearLayoutManager);
                rvList.setAdapter(adapter);
            } else {
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
                rvList.setLayoutManager(gridLayoutManager);
                rvList.setAdapter(adapter);
            }
            // The adapter copies the list, so later changes to the list from SocketClient appear
            // only on the next setData.
            adapter.setData(boardBeans);
        });
        // Registered through super because this class's override only stores an outside listener,
        // which is called from here.
        super.setOnDismissListener(dialog -> {
            if (bitmap != null) {
                // Recycling frees the bitmap's pixels, and the field is cleared so a later
                // doSubmit falls through to the file source instead.
                bitmap.recycle();
                bitmap = null;
            }
            if (onDismissListener != null)
                onDismissListener.onDismiss(dialog);
        });
        ivClose.setOnClickListener(v -> {
            dismiss();
        });
    }

    @Override
    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        onDismissListener = listener;
    }


    public void show(boolean isPersonal, Bitmap bitmap) {
        // A call while the dialog is already showing is ignored and keeps the current source.
        if (isShowing()) return;
        this.isPersonal = isPersonal;
        if (isPersonal) tvTitle.setText(R.string.wb_personal_submit);
        else tvTitle.setText(R.string.wb_agent_submit);
        this.bitmap = bitmap;
        super.show();
    }

    public void show(boolean isPersonal, File file) {
        if (isShowing()) return;
        // A missing file gives a toast, and the dialog is not shown.
        if (!file.exists()) {
            Toast.makeText(tvTitle.getContext(), "文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        this.isPersonal = isPersonal;
        if (isPersonal) tvTitle.setText(R.string.wb_personal_submit);
        else tvTitle.setText(R.string.wb_agent_submit);
        this.file = file;
        super.show();
    }

    /**
     * The no-argument show does nothing, so the dialog appears only through the two overloads that
     * set a source.
     */
    @Deprecated
    @Override
    public void show() {

    }

    private void setLoading(boolean loading, String message) {
        // A null message keeps the text already in tvMessage.
        if (message != null) tvMessage.setText(message);
        if (loading) {
            crlLoading.setVisibility(View.VISIBLE);
            rvList.setVisibility(View.GONE);
        } else {
            crlLoading.setVisibility(View.GONE);
            rvList.setVisibility(View.VISIBLE);
        }
    }

    private void doSubmit(ShowBoardBean showBoardBean, Action2<Boolean, String> finish) {
        File temp;
        if (bitmap != null) {
            // 保存图片
            String fileName = UUID.randomUUID().toString() + ".jpg";
            temp = new File(FileManager.getInstance().getShowBoradTemp(), fileName);
            // Compression is bounded by the width, height, quality and size limits in AppConfig;
            // any exception reports failure, and nothing is sent.
            try {
                new ImageCompressor()
                        .setMaxWidth(AppConfig.UPLOAD_IMAGE_MAX_WIDTH)
                        .setMaxHeight(AppConfig.UPLOAD_IMAGE_MAX_HEIGHT)
                        .setQuality(AppConfig.UPLOAD_IMAGE_QUALITY)
                        .setMaxSize(AppConfig.UPLOAD_IMAGE_MAX_SIZE)
                        .compressToFile(bitmap, temp);
            } catch (Exception e) {
                finish.onAction(false, "图片压缩失败");
                return;
            }
        } else if (file != null) {
            // The copy keeps the original file's extension under a fresh UUID name.
            String fileName = UUID.randomUUID().toString() + "." + FileUtil.getFileType(file.getName());
            temp = new File(FileManager.getInstance().getShowBoradTemp(), fileName);
            FileUtil.copyFileUsingFileStreams(file, temp);
        } else {
            // Reached when both bitmap and file are null.
            throw new AssertionError();
        }
        // Sends the board id, the temp file, the student's id as a string, and whether the
        // submission is not personal.
        SocketApi.commitShow(showBoardBean.getShowId(),
                temp,
                String.valueOf(SocketClient.getInstance().getStudentInfo().getId()),
                !isPersonal, new SocketCallBack<CommitShowResponse>() {

                    @Override
                    public void onSuccess(CommitShowResponse commitShowResponse) {
                        // A delivered response can still refuse the work; that case is reported as
                        // the board having stopped receiving.
                        if (commitShowResponse.isSuccess()) {
                            finish.onAction(true, "提交成功");
                        } else {
                            finish.onAction(false, "展板已停止接收");
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        // Failure messages pass through unchanged to the toast.
                        finish.onAction(false, msg);
                    }
                });
    }

    /**
     * Hook called on the UI thread after each submit with its outcome; it does nothing here.
     */
    protected void onSubmitResult(boolean has) {

    }

    private abstract static class MyAdapter extends RecyclerView.Adapter<VH> {
        private final ArrayList<ShowBoardBean> boardBeans = new ArrayList<>();
        /**
         * Read only by getSelect; this adapter does not draw the selected row differently.
         */
        private int selectIndex = 0;
        private Resources resources;
        /**
         * Text color captured from the first bound row, used to restore receiving rows that a
         * recycled holder may have left red.
         */
        private Integer normalColor;

        public ShowBoardBean getSelect() {
            return boardBeans.get(selectIndex);
        }

        public void setData(List<ShowBoardBean> data) {
            boardBeans.clear();
            boardBeans.addAll(data);
            notifyDataSetChanged();
        }

        @NotNull
        @Override
        public VH onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wb_show_board_select, parent, false);
            return new VH(view);
        }

        @Override
        public void onBindViewHolder(@NotNull VH holder, int position) {
            if (resources == null) resources = holder.tv.getContext().getResources();
            // The click listener captures this position, so a click selects the row it was bound
            // at.
            int pos = holder.getBindingAdapterPosition();
            ShowBoardBean boardBean = boardBeans.get(pos);
            if (normalColor == null) {
                normalColor = holder.tv.getCurrentTextColor();
            }
            // Removes any underline left by a recycled deleted row; only the deleted branch adds
            // it back.
            holder.tv.setPaintFlags(holder.tv.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
            if (boardBean.isDeleted) {
                holder.tv.setTextColor(Color.RED);
                holder.tv.setText("已删除");
                holder.tv.setPaintFlags(holder.tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                // Deleted and stopped rows get no click listener, so only receiving boards can be
                // submitted to.
                holder.tv.setOnClickListener(null);
            } else if (!boardBean.isReceiving()) {
                holder.tv.setTextColor(Color.RED);
                holder.tv.setText("已停止");
                holder.tv.setOnClickListener(null);
            } else {
                holder.tv.setTextColor(normalColor);
                holder.tv.setText(boardBeans.get(pos).getShowName());
                holder.tv.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        select(pos);
                    }
                });
            }
        }

        private void select(int pos) {
            selectIndex = pos;
            // Rebinds the rows before handing the board to onSelected, which in this dialog starts
            // the submit.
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
