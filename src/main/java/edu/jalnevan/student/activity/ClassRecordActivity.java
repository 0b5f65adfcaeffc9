/*
 * Shows the class records fetched for the lesson and student held by SocketClient, each row with
 * its text, clock time, audio clips and photo or video thumbnails, and lets the user add, edit or
 * delete a record or open a full-screen preview of its files. loadData fills itemList, and
 * MyAdapter binds each row, building a MyAudioAdapter and a MyPhotoAdapter over that row's files
 * split by type. Tapping a file rebuilds the shared mediaList with audio first and photos after
 * it. showPreviewDialog then stores the chosen index as a tag on the zoom view, and
 * setupPreviewData shows that item as an image, an audio player or an ExoPlayer video. An image
 * rotated in the preview is saved to the server when the user steps to another item or closes the
 * dialog, and the row is then redrawn from mediaList. The handler, the single MediaPlayer, the
 * ExoPlayer field and the preview view fields are shared across these steps, so changing the item
 * or dismissing the dialog stops playback and the play-time loop first.
 */
package edu.jalnevan.student.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import edu.jalnevan.student.App;
import edu.jalnevan.student.R;
import edu.jalnevan.student.core.BaseActivity;
import edu.jalnevan.student.core.EventTag;
import edu.jalnevan.student.core.MyEvent;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.student.network.HttpApi;
import edu.jalnevan.student.network.MyDisposableSubscriber;
import edu.jalnevan.student.network.result.BaseResult;
import edu.jalnevan.student.util.CommonDialog;
import edu.jalnevan.student.util.DensityUtil;
import edu.jalnevan.student.util.DialogUtil;
import edu.jalnevan.student.util.FileUtil;
import edu.jalnevan.student.util.NoDoubleClickListener;
import edu.jalnevan.student.weiget.BaseDialog;
import edu.jalnevan.student.weiget.ColorLinearLayout;
import edu.jalnevan.student.weiget.ColorRelativeLayout;
import edu.jalnevan.student.weiget.ColorTextView;
import edu.jalnevan.student.weiget.ViewConvertListener;
import edu.jalnevan.student.weiget.ViewHolder;
import edu.jalnevan.student.weiget.ZoomImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.raphets.roundimageview.RoundImageView;

import the.flash.bean.StudentClassRecordItemBean;
import the.flash.bean.filetrans.FileUploadBean;

/**
 * 课堂记录
 */
public class ClassRecordActivity extends BaseActivity {

    private ImageView iv_activity_class_record_back;
    private RecyclerView rv_activity_class_record;
    private ColorTextView ctv_activity_class_record_add;
    ImageView iv_activity_class_record_top_add;
    SmartRefreshLayout srl_activity_class_record;
    LinearLayout ll_activity_class_record_empty;
    /**
     * Backing list for MyAdapter. loadData replaces its contents, delete removes one entry, and
     * the rotation-save callbacks search it by record id to swap in an updated file list.
     */
    ArrayList<StudentClassRecordItemBean> itemList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findView must run before initView, because initView attaches adapters and listeners to
        // the views that findView looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_record);
        findView();
        initView();
        // The handler is bound to the looper of the thread running onCreate, the main thread, so
        // handleMessage may touch views. It exists only to drive the audio play-time label in the
        // preview dialog.
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // The message re-posts itself after every update. The loop stops only when some
                // code removes MSG_WHAT_UPDATE_PLAY_TIME, as setupPreviewData, the play toggle,
                // the completion listener, the dialog's dismiss listener and onStop do.
                if (msg.what == MSG_WHAT_UPDATE_PLAY_TIME) {
                    // Shows whole seconds as "M:SS / M:SS" and pads single-digit seconds. For
                    // example, 7500 ms into a 42000 ms clip gives "0:07 / 0:42". Minutes are split
                    // out here, like the start label set when playback begins.
                    int pos = mMediaPlayer.getCurrentPosition() / 1000;
                    int dur = mMediaPlayer.getDuration() / 1000;
                    tv_pop_static_show_preview_play.setText(pos / 60 + ":" + (pos % 60 < 10 ? "0" : "") + pos % 60 + " / " + dur / 60 + ":" + (dur % 60 < 10 ? "0" : "") + dur % 60);
                    Message tempMsg = new Message();
                    tempMsg.what = MSG_WHAT_UPDATE_PLAY_TIME;
                    tempMsg.arg1 = msg.arg1 + 1;
                    // A 200 ms delay refreshes the label five times a second while the clip plays.
                    handler.sendMessageDelayed(tempMsg, 200);
                }
            }
        };
    }

    /**
     * Looks up the activity's own views from activity_class_record. It must run after
     * setContentView, or every lookup returns null.
     */
    private void findView() {
        iv_activity_class_record_back = findViewById(R.id.iv_activity_class_record_back);
        rv_activity_class_record = findViewById(R.id.rv_activity_class_record);
        iv_activity_class_record_top_add = findViewById(R.id.iv_activity_class_record_top_add);
        srl_activity_class_record = findViewById(R.id.srl_activity_class_record);
        ll_activity_class_record_empty = findViewById(R.id.ll_activity_class_record_empty);
        ctv_activity_class_record_add = findViewById(R.id.ctv_activity_class_record_add);

    }

    /**
     * Sets up the record list, the back and add buttons and pull-to-refresh, then starts the first
     * load.
     */
    private void initView() {
        rv_activity_class_record.setLayoutManager(new LinearLayoutManager(this));
        myAdapter = new MyAdapter();
        rv_activity_class_record.setAdapter(myAdapter);
        iv_activity_class_record_back.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
        iv_activity_class_record_top_add.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Opens the add screen with a null record and an empty file list. The empty-state
                // add button below makes the same call, so both buttons lead to the same screen.
                startActivity(new Intent(ClassRecordActivity.this, ClassRecordAddActivity.class).putExtras(ClassRecordAddActivity.initParam(null, new ArrayList<>())));
            }
        });
        ctv_activity_class_record_add.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                startActivity(new Intent(ClassRecordActivity.this, ClassRecordAddActivity.class).putExtras(ClassRecordAddActivity.initParam(null, new ArrayList<>())));
            }
        });
        // loadData fetches the whole list in one request with no paging, so only pull-to-refresh
        // is enabled and it reloads without scrolling.
        srl_activity_class_record.setEnableLoadMore(false);
        srl_activity_class_record.setOnRefreshListener(new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadData(0);
            }
        });
        // The first fetch runs as soon as the views are wired. Later reloads come from
        // pull-to-refresh or an EventRecordAdd event.
        loadData(0);
    }

    /**
     * Fetches every record for the lesson id and student id kept by SocketClient and replaces
     * itemList with the result. A scrollPosition of 0 means no scroll afterwards, and every caller
     * in this class passes 0.
     */
    private void loadData(int scrollPosition) {
        HttpApi.RecordGetList(SocketClient.getInstance().getLessonId(), SocketClient.getInstance().getStudentInfo().getId()).subscribe(new MyDisposableSubscriber<BaseResult<List<StudentClassRecordItemBean>>>(getHostActivity()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                // Both finish calls run on failure as well as on success, so the refresh spinner
                // stops either way.
                srl_activity_class_record.finishLoadMore();
                srl_activity_class_record.finishRefresh();
                toast(baseResult.getMsg());
                // A server failure empties the list, so the empty layout is shown and the refresh
                // layout and top add button are hidden.
                itemList.clear();
                if (itemList.size() <= 0) {
                    ll_activity_class_record_empty.setVisibility(View.VISIBLE);
                    srl_activity_class_record.setVisibility(View.GONE);
                    iv_activity_class_record_top_add.setVisibility(View.GONE);
                } else {
                    ll_activity_class_record_empty.setVisibility(View.GONE);
                    srl_activity_class_record.setVisibility(View.VISIBLE);
                    iv_activity_class_record_top_add.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(BaseResult<List<StudentClassRecordItemBean>> listBaseResult) {
                itemList.clear();
                itemList.addAll(listBaseResult.getData());
                // With no records, the empty layout takes the place of the list and the top add
                // button is hidden. With one or more records, the reverse holds.
                if (itemList.size() <= 0) {
                    ll_activity_class_record_empty.setVisibility(View.VISIBLE);
                    srl_activity_class_record.setVisibility(View.GONE);
                    iv_activity_class_record_top_add.setVisibility(View.GONE);
                } else {
                    ll_activity_class_record_empty.setVisibility(View.GONE);
                    srl_activity_class_record.setVisibility(View.VISIBLE);
                    iv_activity_class_record_top_add.setVisibility(View.VISIBLE);
                }
                srl_activity_class_record.finishLoadMore();
                srl_activity_class_record.finishRefresh();
                // A full rebind is used because the whole list contents were replaced.
                myAdapter.notifyDataSetChanged();
                // Scrolling is smooth and happens only for a non-zero position, after the adapter
                // has been told about the new data.
                if (scrollPosition != 0) {
                    rv_activity_class_record.smoothScrollToPosition(scrollPosition);
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }


    /**
     * These preview views are reassigned in convertView each time a preview dialog is built, so
     * they always refer to the latest dialog. setupPreviewData and the dialog's listeners read
     * them from here.
     */
    ImageView iv_pop_static_show_preview_left, iv_pop_static_show_preview_right;
    SubsamplingScaleImageView siv_imageView;
    StyledPlayerView spv_player;
    ZoomImageView ziv_pop_static_show_preview;
    TextView tv_pop_static_show_preview_play;
    ImageView iv_pop_static_show_preview_play;

    /**
     * Shows the mediaList item whose index is stored in the zoom view's tag. It first stops audio,
     * the play-time loop and any video, then chooses a layout by the file URL: image, audio, or
     * anything else treated as video. The tag must already hold an index within mediaList.
     */
    private void setupPreviewData() {
        // reset stops any clip from the previous item and returns the shared player to its idle
        // state, so the next play tap can call setDataSource again.
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
        }
        if (handler.hasMessages(MSG_WHAT_UPDATE_PLAY_TIME)) {
            handler.removeMessages(MSG_WHAT_UPDATE_PLAY_TIME);
        }
        // A new ExoPlayer is built for each video item below, so the current one is released before
        // another replaces the field.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        // The current index is kept as a tag on the zoom view, keyed by that view's own id.
        // convertView sets it, and the previous and next buttons update it.
        int position = (int) ziv_pop_static_show_preview.getTag(R.id.ziv_pop_static_show_preview);
        // Rotation is reset so a previous image's turn does not carry over. The image view starts
        // at the item's saved rotation, which the image branch applies again once the file is ready.
        ziv_pop_static_show_preview.setRotation(0);
        // Setting the image view to the item's stored rotation, even for audio and video, means
        // the rotation check run by the previous, next and dismiss handlers finds no change for
        // items that were never rotated.
        siv_imageView.setRotation(mediaList.get(position).getRotate());
        siv_imageView.setVisibility(View.GONE);
        String path = mediaList.get(position).getFileUrl();
        // Image branch: the zoomable subsampling view is shown, the rotate buttons appear, and the
        // audio and video controls are hidden.
        if (FileUtil.isImage(path)) {
            ziv_pop_static_show_preview.setBackgroundColor(Color.TRANSPARENT);
            ziv_pop_static_show_preview.setVisibility(View.GONE);
            iv_pop_static_show_preview_play.setVisibility(View.GONE);
            siv_imageView.setVisibility(View.VISIBLE);
            // Users can zoom out to 0.2x and in to 10x.
            siv_imageView.setMaxScale(10f);
            siv_imageView.setMinScale(0.2f);
            iv_pop_static_show_preview_play.setVisibility(View.GONE);
            iv_pop_static_show_preview_left.setVisibility(View.VISIBLE);
            iv_pop_static_show_preview_right.setVisibility(View.VISIBLE);
            tv_pop_static_show_preview_play.setVisibility(View.GONE);
            spv_player.setVisibility(View.GONE);
            // Glide downloads to a file instead of loading into a view, because the subsampling
            // view is given a file path through ImageSource.uri.
            Glide.with(App.getInstance())
                    .downloadOnly()
                    .load(mediaList.get(position).getFileUrl())
                    .listener(new RequestListener<File>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                            // Returning false leaves failure handling to Glide. The image view
                            // stays visible as set above, with no new image.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                            // Once the file is ready, the zoom is reset and the rotation of the
                            // item this request was made for is applied again before the image is
                            // set.
                            siv_imageView.setVisibility(View.VISIBLE);
                            siv_imageView.resetScaleAndCenter();
                            siv_imageView.setRotation(mediaList.get(position).getRotate());
                            siv_imageView.setImage(ImageSource.uri(resource.getAbsolutePath()));
                            return false;
                        }
                    }).preload();
        } else if (FileUtil.isAudio(path)) {
            ziv_pop_static_show_preview.setBackgroundResource(R.drawable.bg_static_show_audio);
            ziv_pop_static_show_preview.setImageDrawable(null);
            iv_pop_static_show_preview_play.setVisibility(View.VISIBLE);
            iv_pop_static_show_preview_left.setVisibility(View.GONE);
            iv_pop_static_show_preview_right.setVisibility(View.GONE);
            tv_pop_static_show_preview_play.setVisibility(View.VISIBLE);
            spv_player.setVisibility(View.GONE);
        } else {
            ziv_pop_static_show_preview.setBackgroundColor(Color.TRANSPARENT);
            iv_pop_static_show_preview_play.setVisibility(View.GONE);
            iv_pop_static_show_preview_left.setVisibility(View.GONE);
            iv_pop_static_show_preview_right.setVisibility(View.GONE);
            tv_pop_static_show_preview_play.setVisibility(View.GONE);
            spv_player.setVisibility(View.VISIBLE);
            spv_player.setShowNextButton(false);
            spv_player.setShowFastForwardButton(false);
            spv_player.setShowRewindButton(false);
            player = new ExoPlayer.Builder(this).build();
            MediaItem mediaItem = MediaItem.fromUri(path);
            player.setMediaItem(mediaItem);
            spv_player.setPlayer(player);
            player.prepare();
        }
    }

    /**
     * Only one preview dialog is kept. Opening a new one dismisses the current one if it is
     * visible.
     */
    private CommonDialog previewDialog;

    /**
     * Opens a full-screen dialog showing mediaList at currentPosition, with buttons to step
     * through the list and rotate images. record identifies which row of itemList to refresh after
     * a rotation is saved. mediaList must be filled before this is called.
     */
    private void showPreviewDialog(int currentPosition, StudentClassRecordItemBean record) {
        // The display's pixel size is read here and converted to dp with DensityUtil for the
        // dialog's width and height.
        final DisplayMetrics dm = new DisplayMetrics();
        getHostActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (previewDialog != null && previewDialog.isVisible()) {
            previewDialog.dismissAllowingStateLoss();

        }
        previewDialog = CommonDialog.init().setLayoutId(R.layout.pop_static_show_preview);
        previewDialog.setConvertListener(new ViewConvertListener() {
            @Override
            public void convertView(ViewHolder holder, BaseDialog dialog) {
                // Each build rebinds the shared view fields to this dialog's views, so
                // setupPreviewData and the handler act on the dialog now showing.
                ziv_pop_static_show_preview = holder.getView(R.id.ziv_pop_static_show_preview);
                ImageView iv_pop_static_show_preview_last = holder.getView(R.id.iv_pop_static_show_preview_last);
                ImageView iv_pop_static_show_preview_next = holder.getView(R.id.iv_pop_static_show_preview_next);
                iv_pop_static_show_preview_left = holder.getView(R.id.iv_pop_static_show_preview_left);
                iv_pop_static_show_preview_right = holder.getView(R.id.iv_pop_static_show_preview_right);
                TextView tv_pop_static_show_preview_close = holder.getView(R.id.tv_pop_static_show_preview_close);
                iv_pop_static_show_preview_play = holder.getView(R.id.iv_pop_static_show_preview_play);
                tv_pop_static_show_preview_play = holder.getView(R.id.tv_pop_static_show_preview_play);
                siv_imageView = holder.getView(R.id.siv_imageView);
                spv_player = holder.getView(R.id.spv_player);
                // The index tag must be set before setupPreviewData, which reads it.
                ziv_pop_static_show_preview.setTag(R.id.ziv_pop_static_show_preview, currentPosition);
                setupPreviewData();

                tv_pop_static_show_preview_close.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        previewDialog.dismissAllowingStateLoss();
                    }
                });
                // Tapping the image closes the preview, as the close label does. Both go through
                // the dismiss listener, which saves any rotation.
                siv_imageView.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        previewDialog.dismissAllowingStateLoss();
                    }
                });
                // Each tap turns the image 90 degrees. The angle is not wrapped here: three right
                // taps give 270, four give 360, one left tap gives -90. It is reduced with % 360
                // only when compared and saved.
                iv_pop_static_show_preview_left.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        siv_imageView.setRotation(siv_imageView.getRotation() - 90);
                    }
                });
                iv_pop_static_show_preview_right.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        siv_imageView.setRotation(siv_imageView.getRotation() + 90);
                    }
                });
                // Before stepping back, any unsaved rotation of the current item is written into
                // mediaList and sent to the server. The check compares the stored int rotation
                // with the view's angle % 360. For example, stored 0 with two right taps gives
                // 180, so a request is sent; four right taps give 0, so nothing is sent. Because
                // Java's % keeps the sign, one left tap saves -90.
                iv_pop_static_show_preview_last.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        // The index is read before the save, and the save reads the same unchanged
                        // tag, so both refer to the item being left.
                        int position = (int) ziv_pop_static_show_preview.getTag(R.id.ziv_pop_static_show_preview);
                        if (mediaList.get((Integer) ziv_pop_static_show_preview.getTag(R.id.ziv_pop_static_show_preview)).getRotate() != siv_imageView.getRotation() % 360) {
                            mediaList.get((Integer) ziv_pop_static_show_preview.getTag(R.id.ziv_pop_static_show_preview)).setRotate((int) (siv_imageView.getRotation() % 360));
                            HttpApi.fileImageUpdate(mediaList.get((Integer) ziv_pop_static_show_preview.getTag(R.id.ziv_pop_static_show_preview)).getUuid(), (int) (siv_imageView.getRotation() % 360)).subscribe(new MyDisposableSubscriber<BaseResult>(getHostActivity()) {
                                @Override
                                public void onServerFail(BaseResult baseResult) {
                                    closePrograssBar();
                                    toast(baseResult.getMsg());
                                }

                                @Override
                                public void onSuccess(BaseResult baseResult) {
                                    closePrograssBar();

                                    // On success the row's file list is replaced by a copy of
                                    // mediaList, which carries the new rotate value, and only that
                                    // row is redrawn.
                                    for (int i = 0; i < itemList.size(); i++) {
                                        if (itemList.get(i).getId().equals(record.getId())) {
                                            itemList.get(i).setFileInfos(new ArrayList<>(mediaList));
                                            myAdapter.notifyItemChanged(i);
                                            break;
                                        }
                                    }
                                }
                            });

                        }
                        // At index 0 a toast is shown and the preview stays on the first item.
                        if (position <= 0) {
                            toast("已经是第一张了");
                            return;
                        } else {
                            // The new index is stored in the tag first, because setupPreviewData
                            // and any repeated click read it from there.
                            position--;
                            ziv_pop_static_show_preview.setTag(R.id.ziv_pop_static_show_preview, position);
                            String path = mediaList.get(position).getFileUrl();
                            // An item with an empty URL is skipped by clicking the button again,
                            // which repeats the step backwards.
                            if (TextUtils.isEmpty(path)) {
                                v.callOnClick();
                            } else {
                                setupPreviewData();
                            }
                        }
                    }
                });
                // Mirrors the previous button: any unsaved rotation of the current item is saved,
                // then the preview steps forward, skipping items with an empty URL.
                iv_pop_static_show_preview_next.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        int position = (int) ziv_pop_static_show_preview.getTag(R.id.ziv_pop_static_show_preview);
                        if (mediaList.get((Integer) ziv_pop_static_show_preview.getTag(R.id.ziv_pop_static_show_preview)).getRotate() != siv_imageView.getRotation() % 360) {
                            mediaList.get((Integer) ziv_pop_static_show_preview.getTag(R.id.ziv_pop_static_show_preview)).setRotate((int) (siv_imageView.getRotation() % 360));
                            HttpApi.fileImageUpdate(mediaList.get((Integer) ziv_pop_static_show_preview.getTag(R.id.ziv_pop_static_show_preview)).getUuid(), (int) (siv_imageView.getRotation() % 360)).subscribe(new MyDisposableSubscriber<BaseResult>(getHostActivity()) {
                                @Override
                                public void onServerFail(BaseResult baseResult) {
                                    closePrograssBar();
                                    toast(baseResult.getMsg());
                                }

                                @Override
                                public void onSuccess(BaseResult baseResult) {
                                    closePrograssBar();

                                    for (int i = 0; i < itemList.size(); i++) {
                                        if (itemList.get(i).getId().equals(record.getId())) {
                                            itemList.get(i).setFileInfos(new ArrayList<>(mediaList));
                                            myAdapter.notifyItemChanged(i);
                                            break;
                                        }
                                    }
                                }
                            });

                        }
                        // The last valid index is mediaList.size() - 1. For a list of 5 items,
                        // index 4 shows the toast and the preview stays where it is.
                        if (position >= mediaList.size() - 1) {
                            toast("已经是最后一张了");
                            return;
                        } else {
                            position++;
                            ziv_pop_static_show_preview.setTag(R.id.ziv_pop_static_show_preview, position);
                            String path = mediaList.get(position).getFileUrl();
                            if (TextUtils.isEmpty(path)) {
                                v.callOnClick();
                            } else {
                                setupPreviewData();
                            }
                        }
                    }
                });
                // Taps on the zoom view play or stop audio. If the player is playing, it is reset
                // and the play icon returns. Otherwise the clip at the current index is loaded
                // through the app's proxy URL and started.
                ziv_pop_static_show_preview.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        final int position = (int) ziv_pop_static_show_preview.getTag(R.id.ziv_pop_static_show_preview);
                        ziv_pop_static_show_preview.setRotation(0);
                        // Rotation is cleared and an image path closes the preview. The playback
                        // toggle below runs only while the shared MediaPlayer still exists.
                        final String path = mediaList.get(position).getFileUrl();
                        if (FileUtil.isImage(path)) {
                            previewDialog.dismissAllowingStateLoss();
                        }
                        if (mMediaPlayer != null) {
                            if (mMediaPlayer.isPlaying()) {
                                mMediaPlayer.reset();
                                if (handler.hasMessages(MSG_WHAT_UPDATE_PLAY_TIME)) {
                                    handler.removeMessages(MSG_WHAT_UPDATE_PLAY_TIME);
                                }
                                iv_pop_static_show_preview_play.setImageResource(R.mipmap.img_audio_play);
                            } else {
                                try {
                                    String proxyUrl = App.getProxy(ClassRecordActivity.this).getProxyUrl(path);
                                    mMediaPlayer.setDataSource(proxyUrl);
                                    mMediaPlayer.setLooping(false);
                                    // prepare() is synchronous, so the main thread waits here
                                    // until the source is ready. The start, the duration label and
                                    // the tick loop are all set up in the prepared listener.
                                    mMediaPlayer.prepare();
                                    mMediaPlayer.setOnPreparedListener(mediaPlayer -> {
                                        mMediaPlayer.start();
                                        int duration = mMediaPlayer.getDuration() / 1000;
                                        // The label first shows the total length with padded
                                        // seconds; for example, a 65 s clip shows 1:05. The tick
                                        // loop then replaces it with position and duration.
                                        tv_pop_static_show_preview_play.setText(duration / 60 + ":" + ((duration % 60 < 10) ? "0" : "") + duration % 60);
                                        Message tempMsg = new Message();
                                        tempMsg.what = MSG_WHAT_UPDATE_PLAY_TIME;
                                        tempMsg.arg1 = 0;
                                        handler.sendMessage(tempMsg);
                                    });
                                    // On completion the player returns to idle so the next tap can
                                    // load the clip again. The tick loop also stops and the play
                                    // icon returns.
                                    mMediaPlayer.setOnCompletionListener(mediaPlayer -> {
                                        if (mMediaPlayer != null) {
                                            mMediaPlayer.reset();
                                        }
                                        if (handler.hasMessages(MSG_WHAT_UPDATE_PLAY_TIME)) {
                                            handler.removeMessages(MSG_WHAT_UPDATE_PLAY_TIME);
                                        }
                                        iv_pop_static_show_preview_play.setImageResource(R.mipmap.img_audio_play);
                                    });
                                    // The pause icon is shown as soon as the source has been
                                    // prepared without error.
                                    iv_pop_static_show_preview_play.setImageResource(R.mipmap.img_audio_pause);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Any failure while loading resets the player to idle, so a
                                    // later tap can try setDataSource again.
                                    mMediaPlayer.reset();
                                }
                            }
                        }
                    }
                });
            }
        }).setDimAmount(0.5f)
                .setGravity(Gravity.CENTER)
                .setWidth((int) DensityUtil.px2dp(this, dm.widthPixels))//宽度
                .setHeight((int) DensityUtil.px2dp(this, dm.heightPixels))
                .setOutCancel(true)
                .show(getSupportFragmentManager())
                .setOnDismissListener(dialogInterface -> {
            // Closing by the close label or by an image tap both end here. Any unsaved rotation of
            // the last item shown is saved as in the previous and next handlers, then audio, video
            // and the tick loop are stopped.
            if (mediaList.get((Integer) ziv_pop_static_show_preview.getTag(R.id.ziv_pop_static_show_preview)).getRotate() != siv_imageView.getRotation() % 360) {
                mediaList.get((Integer) ziv_pop_static_show_preview.getTag(R.id.ziv_pop_static_show_preview)).setRotate((int) (siv_imageView.getRotation() % 360));
                HttpApi.fileImageUpdate(mediaList.get((Integer) ziv_pop_static_show_preview.getTag(R.id.ziv_pop_static_show_preview)).getUuid(), (int) (siv_imageView.getRotation() % 360)).subscribe(new MyDisposableSubscriber<BaseResult>(getHostActivity()) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        closePrograssBar();
                        toast(baseResult.getMsg());
                    }

                    @Override
                    public void onSuccess(BaseResult baseResult) {
                        closePrograssBar();
                        for (int i = 0; i < itemList.size(); i++) {
                            if (itemList.get(i).getId().equals(record.getId())) {
                                itemList.get(i).setFileInfos(new ArrayList<>(mediaList));
                                myAdapter.notifyItemChanged(i);
                                break;
                            }
                        }
                    }
                });
            }
            // Audio is reset and the ExoPlayer is released when the dialog goes away. This keeps
            // playback from running behind a closed preview and frees the video player that
            // setupPreviewData created.
            if (mMediaPlayer != null) {
                mMediaPlayer.reset();
            }
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
            if (handler.hasMessages(MSG_WHAT_UPDATE_PLAY_TIME)) {
                handler.removeMessages(MSG_WHAT_UPDATE_PLAY_TIME);
            }
        });
    }

    /**
     * Null unless a video item is showing in the preview. setupPreviewData builds a new one for
     * each video, and the dismiss listener, onStop and onDestroy release it.
     */
    private ExoPlayer player;
    /**
     * The only message code the handler acts on. It marks a play-time label tick.
     */
    private static final int MSG_WHAT_UPDATE_PLAY_TIME = 2;
    private Handler handler;
    /**
     * One MediaPlayer is shared by every audio preview. Between uses it is reset; it is released
     * when the activity is destroyed.
     */
    private MediaPlayer mMediaPlayer = new MediaPlayer();
    /**
     * Adapter for the record list, created in initView. The delete and rotation-save callbacks
     * call it to redraw rows.
     */
    MyAdapter myAdapter;
    /**
     * Every row bind in MyAdapter replaces both managers. MyAudioAdapter and MyPhotoAdapter size
     * their cells from whichever managers are stored here when they bind.
     */
    GridLayoutManager audioGrid, photoGrid;

    /**
     * On stop, audio is reset and the tick loop is cleared. The video player is released only if
     * it is playing; a paused one stays until the dialog closes or onDestroy runs.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
        }
        if (player != null && player.isPlaying()) {
            player.stop();
            player.release();
            player = null;
        }
        if (handler.hasMessages(MSG_WHAT_UPDATE_PLAY_TIME)) {
            handler.removeMessages(MSG_WHAT_UPDATE_PLAY_TIME);
        }
    }

    /**
     * Both players are released and nulled. After this the mMediaPlayer null checks in the preview
     * code skip playback.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
            player = null;
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Files of the record being previewed: its audio files first, then its photos and videos. The
     * preview index tag points into this list. Each thumbnail tap refills it, and a saved rotation
     * copies it back into the record's row.
     */
    ArrayList<FileUploadBean> mediaList = new ArrayList<>();

    /**
     * When an EventRecordAdd event arrives on the main thread, the list is reloaded without
     * scrolling.
     */
    @Override
    public void onMainTheadEvent(MyEvent event) {
        super.onMainTheadEvent(event);
        if (event.getTag() == EventTag.EventRecordAdd) {
            loadData(0);
        }
    }

    /**
     * Holds one record row's views: time, text, the two nested file grids, and the edit and delete
     * buttons.
     */
    class ContentHolder extends RecyclerView.ViewHolder {

        TextView tv_item_class_record_time;
        TextView tv_item_class_record;
        RecyclerView rv_item_class_record_audio, rv_item_class_record_photo;
        ImageView iv_item_class_record_edit, iv_item_class_record_delete;

        public ContentHolder(View itemView) {
            super(itemView);
            tv_item_class_record_time = itemView.findViewById(R.id.tv_item_class_record_time);
            tv_item_class_record = itemView.findViewById(R.id.tv_item_class_record);
            rv_item_class_record_audio = itemView.findViewById(R.id.rv_item_class_record_audio);
            rv_item_class_record_photo = itemView.findViewById(R.id.rv_item_class_record_photo);
            iv_item_class_record_edit = itemView.findViewById(R.id.iv_item_class_record_edit);
            iv_item_class_record_delete = itemView.findViewById(R.id.iv_item_class_record_delete);
        }
    }

    /**
     * Binds one row per entry of itemList. Each bind builds new nested adapters for that record's
     * audio and photo files.
     */
    class MyAdapter extends RecyclerView.Adapter<ContentHolder> {
        private MyAdapter() {
        }

        @Override
        public ContentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ContentHolder(LayoutInflater.from(ClassRecordActivity.this).inflate(R.layout.item_class_record, parent, false));
        }

        /**
         * Everything runs inside one try block. The record time is formatted last, so a parse
         * failure there leaves the other views of the row bound.
         */
        @Override
        public void onBindViewHolder(ContentHolder contentHolder, int position) {
            try {
                // The text view is hidden when the record has no text, so empty records take no
                // space.
                if (TextUtils.isEmpty(itemList.get(position).getText())) {
                    contentHolder.tv_item_class_record.setVisibility(View.GONE);
                } else {
                    contentHolder.tv_item_class_record.setVisibility(View.VISIBLE);
                }
                contentHolder.tv_item_class_record.setText(itemList.get(position).getText());
                ArrayList<FileUploadBean> audioList = new ArrayList<>();
                ArrayList<FileUploadBean> photoList = new ArrayList<>();
                // A null file list means the record has no files, so both lists stay empty and
                // both grids are hidden.
                if (itemList.get(position).getFileInfos() != null) {
                    for (int i = 0; i < itemList.get(position).getFileInfos().size(); i++) {
                        // file type 31 is audio
                        if (itemList.get(position).getFileInfos().get(i).getFileType() == 31) {
                            audioList.add(itemList.get(position).getFileInfos().get(i));
                        } else {
                            photoList.add(itemList.get(position).getFileInfos().get(i));
                        }
                    }
                }
                if (audioList.size() <= 0) {
                    contentHolder.rv_item_class_record_audio.setVisibility(View.GONE);
                } else {
                    contentHolder.rv_item_class_record_audio.setVisibility(View.VISIBLE);
                }
                if (photoList.size() <= 0) {
                    contentHolder.rv_item_class_record_photo.setVisibility(View.GONE);
                } else {
                    contentHolder.rv_item_class_record_photo.setVisibility(View.VISIBLE);
                }
                // Audio clips are laid out six per row and photos nine per row. A new layout
                // manager is made on every bind and also stored in the shared grid fields.
                audioGrid = new GridLayoutManager(ClassRecordActivity.this, 6);
                contentHolder.rv_item_class_record_audio.setLayoutManager(audioGrid);
                // Both nested adapters get the same two lists, so a tap in either one builds
                // mediaList in the same audio-then-photo order.
                contentHolder.rv_item_class_record_audio.setAdapter(new MyAudioAdapter(itemList.get(position), audioList, photoList));
                photoGrid = new GridLayoutManager(ClassRecordActivity.this, 9);
                contentHolder.rv_item_class_record_photo.setLayoutManager(photoGrid);
                contentHolder.rv_item_class_record_photo.setAdapter(new MyPhotoAdapter(itemList.get(position), audioList, photoList));
                // Delete asks for confirmation first. On confirm, a progress bar is shown and the
                // record id is read from the holder's current position, not from the position
                // captured when the row was bound.
                contentHolder.iv_item_class_record_delete.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        DialogUtil.showInCenter(getSupportFragmentManager(), R.layout.common_popu, (holder, dialog) -> {
                            TextView tvCommonPopuContent = holder.getView(R.id.tv_common_popu_content);
                            ColorTextView tvCancel = holder.getView(R.id.tv_cancel);
                            ColorTextView tvConfirm = holder.getView(R.id.tv_confirm);
                            tvCommonPopuContent.setText("确定删除记录？");
                            tvCancel.setOnClickListener(new NoDoubleClickListener() {
                                @Override
                                protected void onNoDoubleClick(View v) {
                                    dialog.dismissAllowingStateLoss();
                                }
                            });
                            tvConfirm.setOnClickListener(new NoDoubleClickListener() {
                                @Override
                                protected void onNoDoubleClick(View v) {
                                    startProgressBar("加载中...");
                                    String id = itemList.get(contentHolder.getBindingAdapterPosition()).getId();
                                    HttpApi.RecordDeleteRecord(id + "").subscribe(new MyDisposableSubscriber<BaseResult>(getHostActivity()) {
                                        @Override
                                        public void onServerFail(BaseResult baseResult) {
                                            closePrograssBar();
                                            Toast.makeText(getHostActivity(), baseResult.getMsg(), Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onSuccess(BaseResult baseResult) {
                                            // After the request, the record is found by the id read
                                            // at tap time and the last match is removed. If nothing
                                            // matches, nothing is removed.
                                            int currentIndex = -1;
                                            for (int i = 0; i < itemList.size(); i++) {
                                                if (id.equals(itemList.get(i).getId())) {
                                                    currentIndex = i;
                                                }
                                            }
                                            if (currentIndex >= 0) {
                                                itemList.remove(currentIndex);
                                            }
                                            myAdapter.notifyDataSetChanged();
                                            if (itemList.size() <= 0) {
                                                ll_activity_class_record_empty.setVisibility(View.VISIBLE);
                                                srl_activity_class_record.setVisibility(View.GONE);
                                                iv_activity_class_record_top_add.setVisibility(View.GONE);
                                            } else {
                                                ll_activity_class_record_empty.setVisibility(View.GONE);
                                                srl_activity_class_record.setVisibility(View.VISIBLE);
                                                iv_activity_class_record_top_add.setVisibility(View.VISIBLE);
                                            }
                                            closePrograssBar();
                                        }
                                    });
                                    // The confirmation dialog closes as soon as the request is
                                    // sent; the result arrives in the callbacks above.
                                    dialog.dismissAllowingStateLoss();
                                }
                            });
                        }, dialog -> dialog.setContainerCancelable(true));
                    }
                });
                // Edit opens the add screen with this record and its file list. It uses the
                // position captured when the row was bound.
                contentHolder.iv_item_class_record_edit.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        startActivity(new Intent(ClassRecordActivity.this, ClassRecordAddActivity.class).putExtras(ClassRecordAddActivity.initParam(itemList.get(position), itemList.get(position).getFileInfos())));
                    }
                });
                // The record time is parsed in the server's "yyyy-MM-dd HH:mm:ss" form and shown
                // as HH:mm; a clock part of 14:05:30 shows 14:05. An empty time shows the current
                // time.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                contentHolder.tv_item_class_record_time.setText(new SimpleDateFormat("HH:mm").format(!TextUtils.isEmpty(itemList.get(position).getRecordTime()) ? new Date(sdf.parse(itemList.get(position).getRecordTime()).getTime()) : new Date()));
            } catch (Exception e) {
            }

        }

        @Override
        public int getItemCount() {
            return itemList.size();
        }
    }

    /**
     * Shows one cell per audio file of a record. Its ContentHolder is the nested class below, not
     * the row holder of the outer adapter.
     */
    private class MyAudioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<FileUploadBean> audioList, photoList;
        StudentClassRecordItemBean record;

        public MyAudioAdapter(StudentClassRecordItemBean record, ArrayList<FileUploadBean> audioList, ArrayList<FileUploadBean> photoList) {
            this.audioList = audioList;
            this.photoList = photoList;
            this.record = record;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ContentHolder(LayoutInflater.from(ClassRecordActivity.this).inflate(R.layout.item_fragment_class_record_audio, parent, false));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            ((ContentHolder) holder).crl_item_fragment_class_record_audio.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    // Each tap rebuilds mediaList from this record's own lists, replacing whatever
                    // another record left there.
                    mediaList.clear();
                    mediaList.addAll(audioList);
                    mediaList.addAll(photoList);
                    // Audio files come first in mediaList, so the cell's position in audioList is
                    // also its index in mediaList.
                    showPreviewDialog(holder.getBindingAdapterPosition(), record);
                }
            });
            // Each bind prepares its own MediaPlayer synchronously through the proxy only to
            // read the duration, then releases it. The label shows whole seconds, so 12500 ms
            // gives 12".
            MediaPlayer mp = new MediaPlayer();
            try {
                final String proxyUrl = App.getProxy(ClassRecordActivity.this).getProxyUrl(audioList.get(position).getFileUrl());
                mp.setDataSource(proxyUrl);
                mp.setLooping(false);
                mp.prepare();
                mp.setOnPreparedListener(mediaPlayer -> {
                    ((ContentHolder) holder).tv_item_fragment_class_record_audio.setText(mp.getDuration() / 1000 + "\"");
                    mp.release();
                });
            } catch (IOException e) {
                e.printStackTrace();
                mp.release();
            }
            // Cell width is one grid column minus twice the left padding and twice the left
            // margin. For example, a 600 px grid with 6 spans gives 100, and padding 5 with margin
            // 4 gives 100 - 10 - 8 = 82 px. The cell's layout params must be MarginLayoutParams
            // for the cast to succeed.
            ViewGroup.LayoutParams parm = ((ContentHolder) holder).ll_item_fragment_class_record_audio.getLayoutParams();
            parm.width = (audioGrid.getWidth() / audioGrid.getSpanCount()) - ((ContentHolder) holder).ll_item_fragment_class_record_audio.getPaddingLeft() * 2 - ((ViewGroup.MarginLayoutParams) parm).leftMargin * 2;
        }

        @Override
        public int getItemCount() {
            return audioList.size();
        }

        /**
         * Inside this adapter, the name ContentHolder refers to this nested class, so
         * onCreateViewHolder and the casts in onBindViewHolder use these fields.
         */
        private class ContentHolder extends RecyclerView.ViewHolder {
            LinearLayout ll_item_fragment_class_record_audio;
            ColorRelativeLayout crl_item_fragment_class_record_audio;
            TextView tv_item_fragment_class_record_audio;

            public ContentHolder(View itemView) {
                super(itemView);
                ll_item_fragment_class_record_audio = itemView.findViewById(R.id.ll_item_fragment_class_record_audio);
                crl_item_fragment_class_record_audio = itemView.findViewById(R.id.crl_item_fragment_class_record_audio);
                tv_item_fragment_class_record_audio = itemView.findViewById(R.id.tv_item_fragment_class_record_audio);
            }
        }
    }

    /**
     * Shows a record's photos and videos in a grid. Videos get a play overlay and a cover image,
     * or a frame taken from the file itself. Images are shown at their saved rotation. The delete
     * overlay is hidden in both cases.
     */
    private class MyPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<FileUploadBean> audioList, photoList;
        StudentClassRecordItemBean record;

        public MyPhotoAdapter(StudentClassRecordItemBean record, ArrayList<FileUploadBean> audioList, ArrayList<FileUploadBean> photoList) {
            this.audioList = audioList;
            this.photoList = photoList;
            this.record = record;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ContentHolder(LayoutInflater.from(ClassRecordActivity.this).inflate(R.layout.item_fragment_dialog_target_main, parent, false));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // Video thumbnails always show at zero rotation, while image thumbnails use the rotate
            // value saved with the file.
            if (FileUtil.isVideo(photoList.get(position).getFileUrl())) {
                ((ContentHolder) holder).cll_item_fragment_dialog_target_main_delete.setVisibility(View.GONE);
                ((ContentHolder) holder).iv_item_fragment_dialog_target_main.setRotation(0);
                ((ContentHolder) holder).iv_item_video_play.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(photoList.get(position).getCover())) {
                    // With no cover URL, a frame is pulled from the video URL on a background
                    // thread and posted back to the UI thread.
                    new Thread(() -> {
                        Bitmap bitmap;
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        try {
                            retriever.setDataSource(photoList.get(position).getFileUrl(), new HashMap());
                            bitmap = retriever.getFrameAtTime();
                            runOnUiThread(() -> {
                                // The frame is applied only if the holder is still bound to this
                                // adapter at the same position. If the holder has been recycled to
                                // show position 3 when the frame for position 1 arrives, the frame
                                // is dropped.
                                if (holder.getBindingAdapter() == MyPhotoAdapter.this && holder.getBindingAdapterPosition() == position) {
                                    ((ContentHolder) holder).iv_item_fragment_dialog_target_main.setImageBitmap(bitmap);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // The retriever is released whether or not extraction succeeded.
                            try { retriever.release(); } catch (java.io.IOException ignored) { }
                        }

                    }).start();
                } else {
                    // A cover URL, when present, is loaded by Glide. The same fallback image as
                    // for photos is shown if loading fails.
                    Glide.with(App.getInstance())
                            .load(photoList.get(position).getCover()).error(R.mipmap.img_activity_class_receive_file_cover).into(((ContentHolder) holder).iv_item_fragment_dialog_target_main);
                }
            } else {
                ((ContentHolder) holder).iv_item_fragment_dialog_target_main.setRotation(photoList.get(position).getRotate());
                ((ContentHolder) holder).iv_item_video_play.setVisibility(View.GONE);
                ((ContentHolder) holder).cll_item_fragment_dialog_target_main_delete.setVisibility(View.GONE);
                Glide.with(App.getInstance())
                        .load(photoList.get(position).getFileUrl()).error(R.mipmap.img_activity_class_receive_file_cover).into(((ContentHolder) holder).iv_item_fragment_dialog_target_main);
            }
            ((ContentHolder) holder).iv_item_fragment_dialog_target_main.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    mediaList.clear();
                    mediaList.addAll(audioList);
                    mediaList.addAll(photoList);
                    // Photos follow the audio files in mediaList, so the index is offset by the
                    // number of audio files. With 2 audio clips, tapping the first photo opens
                    // index 2.
                    showPreviewDialog(holder.getBindingAdapterPosition() + audioList.size(), record);
                }
            });

            // Cell height is one grid column minus twice the left padding and twice the left
            // margin, which keeps the cells about as tall as a column is wide. For example, a 900
            // px grid with 9 spans, padding 4 and margin 3 gives 100 - 8 - 6 = 86 px.
            ViewGroup.LayoutParams parm = ((ContentHolder) holder).ll_item_fragment_dialog_target_main.getLayoutParams();
            parm.height = (photoGrid.getWidth() / photoGrid.getSpanCount()) - (((ContentHolder) holder).ll_item_fragment_dialog_target_main.getPaddingLeft() * 2) - ((ViewGroup.MarginLayoutParams) parm).leftMargin * 2;
        }

        @Override
        public int getItemCount() {
            return photoList.size();
        }

        /**
         * Inside this adapter, the name ContentHolder refers to this nested class, which holds the
         * thumbnail, the video play overlay and the hidden delete overlay.
         */
        private class ContentHolder extends RecyclerView.ViewHolder {
            LinearLayout ll_item_fragment_dialog_target_main;
            ImageView iv_item_video_play;
            RoundImageView iv_item_fragment_dialog_target_main;
            ColorLinearLayout cll_item_fragment_dialog_target_main_delete;

            public ContentHolder(View itemView) {
                super(itemView);
                ll_item_fragment_dialog_target_main = itemView.findViewById(R.id.ll_item_fragment_dialog_target_main);
                iv_item_video_play = itemView.findViewById(R.id.iv_item_video_play);
                iv_item_fragment_dialog_target_main = itemView.findViewById(R.id.iv_item_fragment_dialog_target_main);
                cll_item_fragment_dialog_target_main_delete = itemView.findViewById(R.id.cll_item_fragment_dialog_target_main_delete);
            }
        }
    }
}
