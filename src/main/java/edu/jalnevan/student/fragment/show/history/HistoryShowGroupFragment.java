/*
 * Shows the teams of a past presentation as a grid of cards, one per team. Each card is fronted by
 * the media of the first team member whose media is marked as master. Arguments built by initParam
 * are read in onViewCreated, then initView lays out or reuses the grid cells and setupItem fills
 * each one, collecting the master media into leaderList in card order. Tapping a card opens
 * showPreviewDialog at that media's position in leaderList, and the dialog's buttons move an index
 * kept as a tag on the preview image, calling setupPreviewData to redraw. Audio plays through one
 * shared MediaPlayer while a Handler updates the elapsed-time label; dismissal, onStop and
 * setupPreviewData reset the player and drop pending ticks, and onDestroy releases it.
 */
package edu.jalnevan.student.fragment.show.history;

import android.annotation.SuppressLint;
import android.graphics.Color;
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
import android.view.ViewTreeObserver;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;

import edu.jalnevan.master.network.result.HistoryShowMediaListResult;
import edu.jalnevan.master.network.result.HistoryShowTeamListResult;
import edu.jalnevan.student.App;
import edu.jalnevan.student.R;
import edu.jalnevan.student.core.BaseFragment;
import edu.jalnevan.student.util.CommonDialog;
import edu.jalnevan.student.util.DensityUtil;
import edu.jalnevan.student.util.FileUtil;
import edu.jalnevan.student.util.NoDoubleClickListener;
import edu.jalnevan.student.weiget.BaseDialog;
import edu.jalnevan.student.weiget.ColorRelativeLayout;
import edu.jalnevan.student.weiget.ViewConvertListener;
import edu.jalnevan.student.weiget.ViewHolder;
import edu.jalnevan.student.weiget.ZoomImageView;
import edu.jalnevan.view_lib.custom_view.ContentRotateAbleImageView;

import java.util.ArrayList;

public class HistoryShowGroupFragment extends BaseFragment {

    /**
     * Grid that holds the team cards; found in findView and filled by initView, which therefore
     * has to run after it.
     */
    GridLayout gl_fragment_static_show_group;
    /**
     * The grid has X_COUNT columns and Y_COUNT rows, so card i sits at row i / 4 and column i % 4.
     * Each cell gets a quarter of the grid's width and a third of its height; team 6, for example,
     * lands at row 1, column 2.
     */
    public static final int X_COUNT = 4;
    public static final int Y_COUNT = 3;

    /**
     * Teams to show, in card order; replaced from the arguments in getParam, so card index i
     * refers to list.get(i).
     */
    private ArrayList<HistoryShowTeamListResult> list = new ArrayList<>();
    private String lessonId;
    private String showId;
    /**
     * Latest preview dialog; kept so that opening a new preview dismisses a visible one, and so
     * that the close button can reach it.
     */
    private CommonDialog previewDialog;
    /**
     * These preview views are assigned each time a dialog's layout is converted, so they point at
     * the latest dialog and are null until the first preview opens.
     */
    ZoomImageView ziv_pop_static_show_preview;
    ImageView iv_pop_static_show_preview_left;
    ImageView iv_pop_static_show_preview_right;
    ImageView iv_pop_static_show_preview_play;
    TextView tv_pop_static_show_preview_play;
    /**
     * Posts the play-time ticks; it is built in onViewCreated, and setupPreviewData, the dialog
     * listeners and onStop all use it.
     */
    private Handler handler;

    /**
     * Message code of the repeating play-time tick; every stop path removes messages with this
     * code to end the loop.
     */
    private final static int MSG_WHAT_UPDATE_PLAY_TIME = 2;
    /**
     * One player shared by all previews; it is reset between clips rather than recreated, and
     * released and set to null in onDestroy.
     */
    private MediaPlayer mMediaPlayer = new MediaPlayer();
    /**
     * Master media of the teams that have one, in card order, rebuilt by setupItem on each
     * initView. Teams without master media add nothing, so a position here can differ from the
     * card index: with teams A (no master), B and C, B's media is entry 0.
     */
    private ArrayList<HistoryShowMediaListResult>leaderList = new ArrayList<>();


    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_static_show_history_group;
    }

    public HistoryShowGroupFragment() {
    }

    /**
     * Packs the team list and the two ids under the keys that getParam reads back; the list is
     * stored as a Serializable.
     */
    public static Bundle initParam(ArrayList<HistoryShowTeamListResult> list, String lessonId, String showId) {
        Bundle b = new Bundle();
        b.putSerializable("list", list);
        b.putString("lessonId", lessonId);
        b.putString("showId", showId);
        return b;
    }

    /**
     * Reads back the values stored by initParam; the fragment must be created with that bundle,
     * since a null getArguments would throw a NullPointerException on the first call.
     */
    private void getParam() {
        list = (ArrayList<HistoryShowTeamListResult>) getArguments().getSerializable("list");
        lessonId = getArguments().getString("lessonId");
        showId = getArguments().getString("showId");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findView and getParam must both run before initView, which reads the grid and walks
        // list.
        findView();
        getParam();
        initView();
        // The pager brings a destroyed page back as this same fragment, with its player released.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }
        // The handler is bound to the looper of the thread building the view, so handleMessage
        // runs there and can update the time label directly.
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_WHAT_UPDATE_PLAY_TIME) {
                    // Shows current and total time as minutes and seconds. For
                    // example, 7340 ms of 45000 ms shows "0:07 / 0:45". The message then reposts
                    // itself every 200 ms until it is removed; arg1 counts the ticks.
                    int pos = mMediaPlayer.getCurrentPosition() / 1000;
                    int dur = mMediaPlayer.getDuration() / 1000;
                    tv_pop_static_show_preview_play.setText(pos / 60 + ":" + (pos % 60 < 10 ? "0" : "") + pos % 60 + " / " + dur / 60 + ":" + (dur % 60 < 10 ? "0" : "") + dur % 60);
                    // A new Message is posted rather than the one being handled, which is still in
                    // use while it is dispatched.
                    Message msg2 = new Message();
                    msg2.what = MSG_WHAT_UPDATE_PLAY_TIME;
                    msg2.arg1 = msg.arg1 + 1;
                    handler.sendMessageDelayed(msg2, 200);
                }
            }
        };
    }

    private void findView() {
        gl_fragment_static_show_group = findViewById(R.id.gl_fragment_static_show_group);
    }

    /**
     * Reuses the existing cells when their count equals the team count, refilling each in place.
     * Otherwise it clears the grid and builds new cells once the grid has been laid out, because
     * each cell's size comes from the grid's measured width and height.
     */
    private void initView() {
        // Cleared first because setupItem appends to it, so each pass rebuilds it in card order
        // without duplicates.
        leaderList.clear();
        if (gl_fragment_static_show_group.getChildCount() == list.size()) {
            for (int i = 0; i < list.size(); i++) {
                View view = gl_fragment_static_show_group.getChildAt(i);
                setupItem(view, i);
            }
        } else {
            gl_fragment_static_show_group.removeAllViews();
            gl_fragment_static_show_group.setRowCount(Y_COUNT);
            gl_fragment_static_show_group.setColumnCount(X_COUNT);
            ViewTreeObserver vto = gl_fragment_static_show_group.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed at once so the cells are built only on the first layout pass; adding
                    // views causes more layout passes that would otherwise add them again.
                    gl_fragment_static_show_group.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    for (int i = 0; i < list.size(); i++) {
                        View view;
                        // Inflated without a parent, so the params built below, not the item
                        // layout's root params, decide the cell size.
                        view = LayoutInflater.from(getContext()).inflate(R.layout.item_fragment_static_show_group_history, null, false);
                        GridLayout.Spec rowSpec = GridLayout.spec(i / X_COUNT);
                        GridLayout.Spec columnSpec = GridLayout.spec(i % X_COUNT);
                        GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, columnSpec);
                        // Integer division: a grid 1000 px high gives cells 333 px high, leaving 1
                        // px unused.
                        params.height = gl_fragment_static_show_group.getHeight() / Y_COUNT;
                        params.width = gl_fragment_static_show_group.getWidth() / X_COUNT;
                        setupItem(view, i);
                        gl_fragment_static_show_group.addView(view, params);
                    }
                }
            });
        }
    }

    /**
     * Fills one card from team i: it finds the first student whose media is marked master and
     * shows that media as a picture or an audio placeholder, with team name, student name and like
     * count. When no such media exists the team is shown as not submitted. The chosen media,
     * possibly null, is stored as a tag for the click handler.
     */
    private void setupItem(View itemView, int i) {
        ImageView iv_item_fragment_static_show_group_delegate_uncommit = itemView.findViewById(R.id.iv_item_fragment_static_show_group_delegate_uncommit);
        TextView tv_item_fragment_static_show_group_9_tag = itemView.findViewById(R.id.tv_item_fragment_static_show_group_9_tag);
        ImageView iv_item_fragment_static_show_group_9_play = itemView.findViewById(R.id.iv_item_fragment_static_show_group_9_play);
        LinearLayout ll_item_fragment_static_show_group_9 = itemView.findViewById(R.id.ll_item_fragment_static_show_group_9);
        ContentRotateAbleImageView ivItemFragmentStaticShowGroupDelegate = itemView.findViewById(R.id.iv_item_fragment_static_show_group_delegate);
        TextView tvItemFragmentStaticShowGroupDelegate = itemView.findViewById(R.id.tv_item_fragment_static_show_group_delegate);
        TextView tvItemFragmentStaticShowGroupName = itemView.findViewById(R.id.tv_item_fragment_static_show_group_name);
        TextView tv_item_fragment_static_show_group_like = itemView.findViewById(R.id.tv_item_fragment_static_show_group_like);
        ColorRelativeLayout layout = itemView.findViewById(R.id.crl_item_fragment_static_show_group_history);

        String filePath = "";
        HistoryShowMediaListResult leaderStu = null;
        // Stops at the first master media, so at most one entry per team is added to leaderList,
        // and that entry is the same object as leaderStu.
        int m = 0;
        while (m < list.get(i).getStudentList().size()) {
            if (list.get(i).getStudentList().get(m).getMediaResult() != null&&list.get(i).getStudentList().get(m).getMediaResult().getIsMaster()==1) {
                filePath = list.get(i).getStudentList().get(m).getMediaResult().getOssUrl();
                leaderStu = list.get(i).getStudentList().get(m).getMediaResult();
                // Copies the student's name onto the media object itself, which the card text
                // below and the preview then read.
                leaderStu.setStudentName(list.get(i).getStudentList().get(m).getStudentName());
                leaderList.add(list.get(i).getStudentList().get(m).getMediaResult());
                break;
            }
            m++;
        }

        // A master entry with an empty address is still added to leaderList above, but here it is
        // drawn as not submitted.
        if (!TextUtils.isEmpty(filePath) && leaderStu != null) {
            ivItemFragmentStaticShowGroupDelegate.setVisibility(View.VISIBLE);
            tvItemFragmentStaticShowGroupDelegate.setVisibility(View.VISIBLE);

            // FileUtil.isImage chooses between the picture branch and the audio branch; any path
            // it does not judge an image is drawn as audio.
            if (FileUtil.isImage(filePath)) {
                ivItemFragmentStaticShowGroupDelegate.setBackgroundColor(Color.TRANSPARENT);
                iv_item_fragment_static_show_group_9_play.setVisibility(View.GONE);
                Glide.with(App.getInstance()).load(filePath)
                        .error(R.mipmap.img_picture_load_error)
                        .skipMemoryCache(false)
                        .into(ivItemFragmentStaticShowGroupDelegate);
                // Applies the media's stored rotation to the content; the other branches set the
                // angle to 0 because a reused cell can keep an angle from an earlier fill.
                ivItemFragmentStaticShowGroupDelegate.getContentRotate().setAngle(leaderStu.getRotate());
            } else {
                ivItemFragmentStaticShowGroupDelegate.getContentRotate().setAngle(0);
                ivItemFragmentStaticShowGroupDelegate.setBackgroundResource(R.mipmap.bg_audio_play);
                ivItemFragmentStaticShowGroupDelegate.setImageDrawable(null);
                iv_item_fragment_static_show_group_9_play.setVisibility(View.VISIBLE);
            }
            tvItemFragmentStaticShowGroupDelegate.setText(list.get(i).getTeamName() + "  " + leaderStu.getStudentName());
            // Prefixed with an empty string so the like count is passed to setText as text rather
            // than as a number.
            tv_item_fragment_static_show_group_like.setText("" + leaderStu.getGoodNum());
            tv_item_fragment_static_show_group_like.setVisibility(View.VISIBLE);
            tv_item_fragment_static_show_group_like.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_static_show_liked, 0, 0, 0);
        } else {
            ivItemFragmentStaticShowGroupDelegate.getContentRotate().setAngle(0);
            tvItemFragmentStaticShowGroupDelegate.setVisibility(View.INVISIBLE);
            ivItemFragmentStaticShowGroupDelegate.setVisibility(View.INVISIBLE);
            iv_item_fragment_static_show_group_delegate_uncommit.setVisibility(View.VISIBLE);
            tv_item_fragment_static_show_group_9_tag.setVisibility(View.VISIBLE);
            tv_item_fragment_static_show_group_9_tag.setText(list.get(i).getTeamName());
            tv_item_fragment_static_show_group_9_tag.setBackgroundResource(R.drawable.bg_item_fragment_static_show_tag_bottom_left_uncommit);
            tv_item_fragment_static_show_group_9_tag.setTextColor(Color.parseColor("#0357E2"));
        }
        // Two tags are kept, the card index and the master media; the click handler reads only the
        // media.
        ll_item_fragment_static_show_group_9.setTag(R.layout.item_fragment_static_show_group_9, i);
        ll_item_fragment_static_show_group_9.setTag(R.id.iv_item_fragment_static_show_group_delegate_portrait, leaderStu);
        ll_item_fragment_static_show_group_9.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                HistoryShowMediaListResult leader = (HistoryShowMediaListResult) v.getTag(R.id.iv_item_fragment_static_show_group_delegate_portrait);
                // Cards without master media, or whose media has an empty address, ignore taps.
                if (leader == null) {
                    return;
                }
                String path = leader.getOssUrl();
                if (TextUtils.isEmpty(path)) {
                    return;
                }
                // Finds the media's position in leaderList by student id, because card index and
                // list position differ when some teams have no master media; the first match wins.
                for (int i = 0; i < leaderList.size(); i++) {
                    if (leader.getStudentId()==leaderList.get(i).getStudentId()) {
                        showPreviewDialog(i);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Redraws the preview for the index kept as a tag on the preview image. It first stops any
     * audio and tick loop and shows the play icon with an empty time. Then it shows either the
     * picture with rotate buttons, or the audio background with the play button and time label.
     * The dialog views must already be assigned by convertView.
     */
    private void setupPreviewData() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
        }
        if (handler.hasMessages(MSG_WHAT_UPDATE_PLAY_TIME)) {
            handler.removeMessages(MSG_WHAT_UPDATE_PLAY_TIME);
        }
        iv_pop_static_show_preview_play.setImageResource(R.mipmap.img_audio_play);
        tv_pop_static_show_preview_play.setText("");
        // The index comes from the tag, which showPreviewDialog and the last and next buttons set
        // before calling here.
        int index = (int) ziv_pop_static_show_preview.getTag(R.id.ziv_pop_static_show_preview);
        ziv_pop_static_show_preview.setRotation(0);
        if (leaderList.get(index) == null) {
            return;
        }
        if (TextUtils.isEmpty(leaderList.get(index).getOssUrl())) {
            return;
        }
        // Restores the media's saved rotation, which the rotate buttons then change in steps of 90
        // degrees.
        ziv_pop_static_show_preview.setRotation(leaderList.get(index).getRotate());
        String path = leaderList.get(index).getOssUrl();
        if (FileUtil.isImage(path)) {
            ziv_pop_static_show_preview.setBackgroundColor(Color.TRANSPARENT);
            iv_pop_static_show_preview_play.setVisibility(View.GONE);
            Glide.with(App.getInstance()).load(path)
                    .error(R.mipmap.img_picture_load_error)
                    .into(ziv_pop_static_show_preview);
            iv_pop_static_show_preview_left.setVisibility(View.VISIBLE);
            iv_pop_static_show_preview_right.setVisibility(View.VISIBLE);
            tv_pop_static_show_preview_play.setVisibility(View.GONE);
        } else {
            ziv_pop_static_show_preview.setBackgroundResource(R.drawable.bg_static_show_audio);
            ziv_pop_static_show_preview.setImageDrawable(null);
            iv_pop_static_show_preview_play.setVisibility(View.VISIBLE);
            iv_pop_static_show_preview_left.setVisibility(View.GONE);
            iv_pop_static_show_preview_right.setVisibility(View.GONE);
            tv_pop_static_show_preview_play.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a new preview dialog that starts at index in leaderList, first dismissing one still
     * visible. The convert listener stores the dialog's views in the fields and wires the buttons;
     * the dismiss listener stops playback.
     */
    private void showPreviewDialog(int index) {

        DisplayMetrics dm = new DisplayMetrics();
        // Screen size in pixels, converted below into the dialog's width and height.
        getHostActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (previewDialog != null && previewDialog.isVisible()) {
            previewDialog.dismissAllowingStateLoss();
        }
        (previewDialog = CommonDialog.init()
                .setLayoutId(R.layout.pop_static_show_preview)
                .setConvertListener(new ViewConvertListener() {
                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public void convertView(ViewHolder holder, BaseDialog dialog) {

                        ziv_pop_static_show_preview = holder.getView(R.id.ziv_pop_static_show_preview);
                        ImageView iv_pop_static_show_preview_last = holder.getView(R.id.iv_pop_static_show_preview_last);
                        ImageView iv_pop_static_show_preview_next = holder.getView(R.id.iv_pop_static_show_preview_next);
                        iv_pop_static_show_preview_left = holder.getView(R.id.iv_pop_static_show_preview_left);
                        iv_pop_static_show_preview_right = holder.getView(R.id.iv_pop_static_show_preview_right);
                        TextView tv_pop_static_show_preview_close = holder.getView(R.id.tv_pop_static_show_preview_close);
                        iv_pop_static_show_preview_play = holder.getView(R.id.iv_pop_static_show_preview_play);
                        tv_pop_static_show_preview_play = holder.getView(R.id.tv_pop_static_show_preview_play);
                        // The index is stored on the view before setupPreviewData runs, because
                        // that method reads it back from the tag.
                        ziv_pop_static_show_preview.setTag(R.id.ziv_pop_static_show_preview, index);
                        setupPreviewData();
                        tv_pop_static_show_preview_close.setOnClickListener(new NoDoubleClickListener() {
                            @Override
                            protected void onNoDoubleClick(View v) {
                                previewDialog.dismissAllowingStateLoss();
                            }
                        });

                        iv_pop_static_show_preview_left.setOnClickListener(new NoDoubleClickListener() {
                            @SuppressLint("ResourceType")
                            @Override
                            protected void onNoDoubleClick(View v) {
                                // Rotates about the view's centre; the left button turns by -90
                                // degrees and the right one by +90, so two left taps from 90 give
                                // -90.
                                ziv_pop_static_show_preview.setPivotX(ziv_pop_static_show_preview.getWidth() / 2);//支点X坐标
                                ziv_pop_static_show_preview.setPivotY(ziv_pop_static_show_preview.getHeight() / 2);//支点Y坐标
                                //旋转
                                ziv_pop_static_show_preview.setRotation(ziv_pop_static_show_preview.getRotation() - 90);
                            }
                        });

                        iv_pop_static_show_preview_right.setOnClickListener(new NoDoubleClickListener() {
                            @SuppressLint("ResourceType")
                            @Override
                            protected void onNoDoubleClick(View v) {
                                ziv_pop_static_show_preview.setPivotX(ziv_pop_static_show_preview.getWidth() / 2);//支点X坐标
                                ziv_pop_static_show_preview.setPivotY(ziv_pop_static_show_preview.getHeight() / 2);//支点Y坐标
                                //旋转
                                ziv_pop_static_show_preview.setRotation(ziv_pop_static_show_preview.getRotation() + 90);
                            }
                        });
                        iv_pop_static_show_preview_last.setOnClickListener(new NoDoubleClickListener() {
                            @Override
                            public void onNoDoubleClick(View v) {
                                // Steps back one entry; at index 0 it only shows a toast and
                                // leaves the preview as it is.
                                int index = (int) ziv_pop_static_show_preview.getTag(R.id.ziv_pop_static_show_preview);

                                if (index <= 0) {
                                    toast("已经到顶了");
                                    return;
                                }
                                index--;
                                ziv_pop_static_show_preview.setTag(R.id.ziv_pop_static_show_preview, index);
                                if (leaderList.get(index) == null || TextUtils.isEmpty(leaderList.get(index).getOssUrl())) {
                                    // An entry with no media address is skipped by clicking this
                                    // button again from the newly stored index.
                                    v.callOnClick();
                                    return;
                                }
                                setupPreviewData();
                            }
                        });

                        iv_pop_static_show_preview_next.setOnClickListener(new NoDoubleClickListener() {
                            @Override
                            public void onNoDoubleClick(View v) {
                                int index = (int) ziv_pop_static_show_preview.getTag(R.id.ziv_pop_static_show_preview);
                                // Mirrors the back button: at the last entry it shows a toast,
                                // otherwise it moves forward one, skipping entries with no
                                // address.
                                if (index >= leaderList.size() - 1) {
                                    toast("已经到底了");
                                    return;
                                }
                                index++;
                                ziv_pop_static_show_preview.setTag(R.id.ziv_pop_static_show_preview, index);
                                if (leaderList.get(index) == null || TextUtils.isEmpty(leaderList.get(index).getOssUrl())) {
                                    v.callOnClick();
                                    return;
                                }
                                setupPreviewData();
                            }
                        });
                        // Tapping the preview image toggles audio. Pictures are ignored, a playing
                        // clip is stopped, and otherwise the clip is loaded and played
                        // asynchronously.
                        ziv_pop_static_show_preview.setOnClickListener(new NoDoubleClickListener() {
                            @Override
                            protected void onNoDoubleClick(View v) {
                                int index = (int) ziv_pop_static_show_preview.getTag(R.id.ziv_pop_static_show_preview);
                                if (leaderList.get(index) == null) {
                                    return;
                                }
                                if (TextUtils.isEmpty(leaderList.get(index).getOssUrl())) {
                                    return;
                                }
                                String path = leaderList.get(index).getOssUrl();
                                if (FileUtil.isImage(path)) {
                                    return;
                                }
                                // Audio shows no rotation, so any turn left over from the rotate
                                // buttons is cleared.
                                ziv_pop_static_show_preview.setRotation(0);

                                if (mMediaPlayer != null) {
                                    if (mMediaPlayer.isPlaying()) {//正在播放,停止
                                        // reset returns the player to its idle state, so the next
                                        // tap can call setDataSource again.
                                        mMediaPlayer.reset();
                                        if (handler.hasMessages(MSG_WHAT_UPDATE_PLAY_TIME)) {
                                            handler.removeMessages(MSG_WHAT_UPDATE_PLAY_TIME);
                                        }
                                        iv_pop_static_show_preview_play.setImageResource(R.mipmap.img_audio_play);
                                    } else {//执行播放
                                        try {
                                            // The player reads the address returned by the app's
                                            // proxy for this path instead of the path itself.
                                            String proxyUrl = App.getProxy(getContext()).getProxyUrl(path);
                                            mMediaPlayer.setDataSource(proxyUrl);
                                            mMediaPlayer.setLooping(false);
                                            // Preparation is asynchronous; playback starts in the
                                            // prepared listener, not on this line.
                                            mMediaPlayer.prepareAsync();
                                            //播放前
                                            mMediaPlayer.setOnPreparedListener(mediaPlayer -> {
                                                mMediaPlayer.start();
                                                // Shows the total length at once; the first tick,
                                                // with arg1 at 0, then starts the 200 ms update
                                                // loop.
                                                int duration = mMediaPlayer.getDuration() / 1000;
                                                tv_pop_static_show_preview_play.setText(new StringBuilder().append(duration / 60).append(":").append(duration % 60 < 10 ? "0" : "").append(duration % 60).toString());
                                                Message tempMsg = new Message();
                                                tempMsg.what = MSG_WHAT_UPDATE_PLAY_TIME;
                                                tempMsg.arg1 = 0;
                                                handler.sendMessage(tempMsg);
                                            });
                                            //播放完成
                                            mMediaPlayer.setOnCompletionListener(mediaPlayer -> {
                                                // On completion the player goes back to idle and the
                                                // loop stops, so the next tap plays the clip from
                                                // the start.
                                                if (mMediaPlayer != null) {
                                                    mMediaPlayer.reset();
                                                }
                                                if (handler.hasMessages(MSG_WHAT_UPDATE_PLAY_TIME)) {
                                                    handler.removeMessages(MSG_WHAT_UPDATE_PLAY_TIME);
                                                }
                                                iv_pop_static_show_preview_play.setImageResource(R.mipmap.img_audio_play);
                                            });
                                            // Reached only if the player took the source. On a
                                            // throw the icon stays on play and the player is
                                            // reset, so the next tap can start again.
                                            iv_pop_static_show_preview_play.setImageResource(R.mipmap.img_audio_pause);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            mMediaPlayer.reset();
                                            toast("播放失败");
                                        }
                                    }
                                }
                            }
                        });

                    }
                })
                .setDimAmount(0.5f)
                .setGravity(Gravity.CENTER)
                .setWidth((int) DensityUtil.px2dp(requireContext(), dm.widthPixels))
                .setHeight((int) DensityUtil.px2dp(requireContext(), dm.heightPixels))
                .setOutCancel(true)
                .show(getParentFragmentManager()))
                .setOnDismissListener(dialogInterface -> {
                    // On any dismissal of the dialog the audio and tick loop stop, so no ticks
                    // keep writing to the time label of a dialog that is gone.
                    if (mMediaPlayer != null) {
                        mMediaPlayer.reset();
                    }
                    if (handler.hasMessages(MSG_WHAT_UPDATE_PLAY_TIME)) {
                        handler.removeMessages(MSG_WHAT_UPDATE_PLAY_TIME);
                    }
                });
    }

    /**
     * Leaving the screen stops audio and ticks; the player is only reset, so it can be used again
     * when the fragment returns.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
        }
        if (handler.hasMessages(MSG_WHAT_UPDATE_PLAY_TIME)) {
            handler.removeMessages(MSG_WHAT_UPDATE_PLAY_TIME);
        }
    }

    /**
     * Released rather than reset because the fragment is going away; setting it to null makes the
     * null-checked reset paths skip it afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
