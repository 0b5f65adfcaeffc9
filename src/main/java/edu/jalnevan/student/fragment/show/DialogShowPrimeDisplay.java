/*
 * A full-screen dialog shows one entry of a collection list as the background image of a
 * whiteboard, with a thumbnail list for switching entries. The constructor copies the entries,
 * remembers the collectId of the starting entry, registers a socket handler, then wires the views.
 * The handler and the server reload change the entries. setupData then finds the entry whose
 * collectId matches currentCollectionId, downloads its file with Glide, and saveToAlbum copies
 * that file and sets it as the board background. currentIndex and currentCollectionId are the
 * shared selection state that the handler, loader and adapter keep in step.
 */
package edu.jalnevan.student.fragment.show;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.smart.edu.whiteboard.WhiteBoard;

import edu.jalnevan.master.network.result.StudentListResult;
import edu.jalnevan.student.App;
import edu.jalnevan.student.R;
import edu.jalnevan.student.core.BaseActivity;
import edu.jalnevan.student.filetrans.FileManager;
import edu.jalnevan.student.manager.ActivityManager;
import edu.jalnevan.student.netty.client.SocketApi;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.student.util.NoDoubleClickListener;
import edu.jalnevan.student.weiget.ColorLinearLayout;
import edu.jalnevan.student.weiget.ColorRelativeLayout;
import edu.jalnevan.view_lib.custom_view.ContentRotateAbleImageView;

import java.io.File;
import java.util.ArrayList;

import the.flash.bean.show.ShowCollectionBean;
import the.flash.protocol.command.SocketCallBack;
import the.flash.protocol.command.broad.other.ImgRotateBoard;
import the.flash.protocol.command.broad.other.MarkCollectionBoard;
import the.flash.protocol.command.response.show.ShowBoardResponseSum;
import the.flash.util.FileUtil;

public class DialogShowPrimeDisplay extends Dialog {


    /**
     * Built without a looper argument, so it is bound to the looper of the thread that constructs
     * the dialog. The same instance is registered in the constructor and unregistered in onStop.
     */
    private Handler dataHandler;

    //初始显示第几个
    private int currentIndex = 0;
    /**
     * The dialog's own list of entries. Adapter rows index straight into it, so every change here
     * must be followed by an adapter notify call.
     */
    private ArrayList<ShowCollectionBean> urlList = new ArrayList<>();

    private ArrayList<StudentListResult> stuList = new ArrayList<>();

    private Context context;

    private MyAdapter myAdapter;

    /**
     * The selection key that setupData and the adapter's border check compare against. Because it
     * is an id rather than a position, loadData can find the same entry again after the list is
     * reordered.
     */
    private String currentCollectionId = "";

    /**
     * Sets the content view before any findViewById call. The public constructor chains here with
     * the full-screen style.
     */
    public DialogShowPrimeDisplay(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_show_prime_display);
    }

    private WhiteBoard wbActivityStaticShowMark;
    private RecyclerView rvActivityStaticShowMark;
    private ImageView ivActivityStaticShowMarkTopClose;
    private TextView tvActivityStaticShowMarkTopTitle;
    private ColorLinearLayout cll_item_activity_static_show_mark_orientation;

    /**
     * currentIndex must be a valid position in urlList, because get is called on it at once. For
     * example, index 2 in a list of three selects the third entry's collectId. The beans are added
     * to a separate list, so a later clear and refill leaves the caller's list object unchanged,
     * though the bean objects are shared.
     */
    public DialogShowPrimeDisplay(Context context, int currentIndex, ArrayList<ShowCollectionBean> urlList) {
        this(context, R.style.dialogFullScreen);
        this.context = context;
        this.currentIndex = currentIndex;
        this.urlList.clear();
        for (ShowCollectionBean bean : urlList) {
            this.urlList.add(bean);
        }
        currentCollectionId = this.urlList.get(this.currentIndex).getCollectId();
        dataHandler = new Handler(msg -> {
            switch (msg.what) {
                // Finds the entry by collectId, replaces its file info and redraws its row. The
                // board is reloaded only when that row is the one on display. The loop stops at
                // the first match.
                case SocketClient.MARK_COLLECTION: {
                    MarkCollectionBoard markBean = (MarkCollectionBoard) msg.obj;
                    for (int i = 0; i < this.urlList.size(); i++) {
                        if (markBean.getCollectId().equals(this.urlList.get(i).getCollectId())) {
                            this.urlList.get(i).setFileInfoBean(markBean.getFileInfoBean());
                            myAdapter.notifyItemChanged(i);
                            if (this.currentIndex == i) {
                                setupData();
                            }
                            return false;
                        }
                    }
                    break;
                }
                // Only type 4 is handled. The match is on the file uuid, not the collectId, and
                // only the stored rotation is updated.
                case SocketClient.ROTATE_IMG: {
                    ImgRotateBoard rotate = (ImgRotateBoard) msg.obj;
                    if (rotate.getType() == 4) {
                        for (int i = 0; i < this.urlList.size(); i++) {
                            if (rotate.getFileId().equals(this.urlList.get(i).getFileInfoBean().getUuid())) {
                                this.urlList.get(i).getFileInfoBean().setRotate(rotate.getRotate());
                                myAdapter.notifyItemChanged(i);
                                if (this.currentIndex == i) {
                                    setupData();
                                }
                                return false;
                            }
                        }
                    }
                    break;
                }

                // Any list change refetches the whole list rather than patching it.
                case SocketClient.SHOWBAROD_COLLECTION_CHANGE: {//刷新列表
                        loadData();
                    break;
                }
            }
            return false;
        });
        SocketClient.getInstance().regHandler(dataHandler);
        // findView must run before initView, because initView uses every view it looks up.
        findView();
        initView();
    }

    /**
     * Replaces the list with the server's copy and keeps the same entry on display if it still
     * exists. Example: the shown id is B and the new list is [A, C]. B is gone, so the index
     * becomes 0 and the id becomes A.
     */
    private void loadData() {
        SocketApi.getCollectionList(new SocketCallBack<ShowBoardResponseSum.ShowBoarGetCollectionResponse>() {
            @Override
            public void onSuccess(ShowBoardResponseSum.ShowBoarGetCollectionResponse data) {
                urlList.clear();
                urlList.addAll(data.getCollection());
                // An empty list closes the dialog before any get(0) below is reached.
                if(urlList.size() <= 0){
                    dismiss();
                    return;
                }
                for (int i = 0; i < urlList.size(); i++) {
                    if (currentCollectionId.equals(urlList.get(i).getCollectId())) {
                        currentIndex = i;
                        myAdapter.notifyDataSetChanged();
                        setupData();
                        return;
                    }
                }
                // The previously shown entry has gone, so the first entry is adopted, including
                // its collectId.
                currentIndex = 0;
                currentCollectionId = urlList.get(currentIndex).getCollectId();
                myAdapter.notifyDataSetChanged();
                setupData();
            }
            @Override
            public void onFail(String msg) {
                ((BaseActivity) ActivityManager.getInstance().getTopActivity()).toast(msg);
            }
        });
    }

    /**
     * Runs when the dialog is dismissed: the socket handler registered in the constructor goes.
     */
    @Override
    protected void onStop() {
        super.onStop();
        SocketClient.getInstance().unRegHandler(dataHandler);
    }

    private void findView() {
        ivActivityStaticShowMarkTopClose = (ImageView) findViewById(R.id.iv_activity_static_show_mark_top_close);
        wbActivityStaticShowMark = findViewById(R.id.wb_activity_static_show_mark);
        rvActivityStaticShowMark = (RecyclerView) findViewById(R.id.rv_activity_static_show_mark);
        cll_item_activity_static_show_mark_orientation = (ColorLinearLayout) findViewById(R.id.cll_item_activity_static_show_mark_orientation);
    }

    private void initView() {
        // The thumbnail strip appears only with two or more entries. setupData applies the same
        // rule again after the list changes.
        rvActivityStaticShowMark.setVisibility(urlList.size() > 1 ? View.VISIBLE : View.GONE);
        cll_item_activity_static_show_mark_orientation.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                float backgroundRotate = wbActivityStaticShowMark.getBackgroundRotate();
                // Turns the background 90 degrees the other way on each tap. Float % keeps the
                // sign of the dividend, so starting from 0 the values run 0, -90, -180, -270, then
                // -360 % 360 gives -0.0.
                wbActivityStaticShowMark.setBackgroundRotate((backgroundRotate - 90) % 360);
            }
        });
        ivActivityStaticShowMarkTopClose.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                dismiss();
            }
        });
        rvActivityStaticShowMark.setLayoutManager(new LinearLayoutManager(getContext()));
        myAdapter = new MyAdapter();
        rvActivityStaticShowMark.setAdapter(myAdapter);
        // The first setupData call waits for the whiteboard to finish initialising, instead of
        // running in the constructor.
        wbActivityStaticShowMark.addOnFinishInitListener(() -> setupData());
        wbActivityStaticShowMark.selectTool(WhiteBoard.Tool.PANEL_TRANSFORM);
        wbActivityStaticShowMark.setBackgroundColor(Color.parseColor("#E2E2E2"));
    }

    /**
     * Scans for the entry matching currentCollectionId and skips null entries. Each non-matching
     * entry passed before the match hides the board, and the match shows it again. If nothing
     * matches, the board stays invisible. An entry with an empty file URL also leaves the board
     * hidden.
     */
    private void setupData() {
        rvActivityStaticShowMark.setVisibility(urlList.size() > 1 ? View.VISIBLE : View.GONE);
        for (int i = 0; i < this.urlList.size(); i++) {
            if (this.urlList.get(i) == null) {
                continue;
            }

            if (this.urlList.get(i).getCollectId().equals(currentCollectionId)) {
                wbActivityStaticShowMark.setVisibility(View.VISIBLE);
                String filePath = urlList.get(i).getFileInfoBean().getFileUrl();
                int rotate = urlList.get(i).getFileInfoBean().getRotate();
                if (TextUtils.isEmpty(filePath)) {
                    wbActivityStaticShowMark.setVisibility(View.INVISIBLE);
                } else {
                    // Downloads the file to a local File rather than a bitmap, so it can be copied
                    // and set as the board background by path. The rotation and entry are captured
                    // now; the download is applied only if that entry is still on display.
                    String shownId = currentCollectionId;
                    Glide.with(App.getInstance()).downloadOnly().load(filePath).listener(new RequestListener<File>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                            (((BaseActivity) ActivityManager.getInstance().getTopActivity())).toast("文件下载失败");
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                            // A late download for an entry that is no longer selected, or one that
                            // arrives after the dialog has closed, is dropped instead of replacing
                            // the board.
                            if (isShowing() && shownId.equals(currentCollectionId)) {
                                saveToAlbum(ActivityManager.getInstance().getTopActivity(), resource.getAbsolutePath(), rotate);
                            }
                            return false;
                        }
                    }).preload();
                }
                try {
                    // The lambda needs an effectively final copy of the loop index. The scroll to
                    // the matched row runs half a second after setupData.
                    int finalI = i;
                    try {
                        new Handler().postDelayed(() -> rvActivityStaticShowMark.smoothScrollToPosition(finalI), 500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Throwable ignored) {
                }
                // Returning at the first match stops later entries from hiding the board again.
                return;
            } else {
                wbActivityStaticShowMark.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Copies the downloaded file into the show-board temp folder under a name such as
     * content_<millis>.png and asks the media scanner to index it. It then clears the board and
     * sets the copy as the background with its rotation. Example: a rotate value of 450 becomes
     * 90.
     */
    private void saveToAlbum(Context context, String srcPath, int rotate) {
        String dcimPath = FileManager.getInstance().getShowBoradTemp().getPath();
        File dstFile = new File(dcimPath, "content_" + System.currentTimeMillis() + ".png");
        FileUtil.copy(srcPath, dstFile.getAbsolutePath());
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + dstFile.getAbsolutePath())));
        wbActivityStaticShowMark.clear();
        wbActivityStaticShowMark.setBackgroundImage(dstFile.getAbsolutePath());
        wbActivityStaticShowMark.setBackgroundRotate(rotate % 360);
    }

    /**
     * One row per urlList entry, reading the list directly, so the row count always follows the
     * list.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {


        private class ViewHolder extends RecyclerView.ViewHolder {
            LinearLayout llItemActivityStaticShowMark;
            ColorRelativeLayout crl_item;
            ContentRotateAbleImageView ivItemActivityStaticShowMark;
            TextView tvItemActivityStaticShowMark, tv_item_activity_static_show_mark_like;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                llItemActivityStaticShowMark = (LinearLayout) itemView.findViewById(R.id.ll_item_activity_static_show_mark);
                crl_item = (ColorRelativeLayout) itemView.findViewById(R.id.crl_item);
                ivItemActivityStaticShowMark = (ContentRotateAbleImageView) itemView.findViewById(R.id.iv_item_activity_static_show_mark);
                tvItemActivityStaticShowMark = (TextView) itemView.findViewById(R.id.tv_item_activity_static_show_mark);
                tv_item_activity_static_show_mark_like = (TextView) itemView.findViewById(R.id.tv_item_activity_static_show_mark_like);
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Passing the parent with false gives the row RecyclerView layout params without
            // attaching it. RecyclerView attaches the row itself.
            return new ViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_activity_static_show_mark, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // The caption and the like label are always hidden in these rows.
            holder.tvItemActivityStaticShowMark.setVisibility(View.GONE);
            String filePath = urlList.get(position).getFileInfoBean().getFileUrl();
            Glide.with(App.getInstance()).load(filePath).error(R.mipmap.img_picture_load_error).into(holder.ivItemActivityStaticShowMark);
            // The rotation is set on the view's content rotate object, and invalidate then redraws
            // the view with the new angle.
            holder.ivItemActivityStaticShowMark.getContentRotate().setAngle(urlList.get(position).getFileInfoBean().getRotate());
            holder.ivItemActivityStaticShowMark.invalidate();
            // The border marks the shown entry by collectId. The colour int 0 is fully
            // transparent, which removes the border on other rows.
            if (urlList.get(position).getCollectId().equals(currentCollectionId)) {
                holder.crl_item.setCrlBorderColor(Color.parseColor("#0357E2"));
            } else {
                holder.crl_item.setCrlBorderColor(0);
            }
            // The position is read back from the tag when the row is tapped. The full rebind after
            // each tap refreshes the tags.
            holder.llItemActivityStaticShowMark.setTag(R.id.ll_item_activity_static_show_mark, position);
            holder.llItemActivityStaticShowMark.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    // Both the index and the collectId follow the tap, so updates for the new
                    // entry reload the board. A full rebind moves the highlighted border to it.
                    currentIndex = (Integer) v.getTag(R.id.ll_item_activity_static_show_mark);
                    currentCollectionId = urlList.get(currentIndex).getCollectId();
                    setupData();
                    myAdapter.notifyDataSetChanged();
                }
            });
            holder.tv_item_activity_static_show_mark_like.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            return urlList.size();
        }
    }
}
