/*
 * Shows a saved class show as a fixed grid of student tiles, and opens a full-screen preview
 * dialog for any tile that has an uploaded image or audio file. The student list arrives through
 * the argument Bundle built by initParam and is read back in onViewCreated before the grid is
 * filled. Each tile and the preview dialog both use the list position to find their entry: the
 * tile stores it as a view tag, and the dialog keeps the current one on its preview view. Audio in
 * the preview plays through one shared MediaPlayer, and a self-reposting Handler message redraws
 * the elapsed time. Dismissing the dialog, onStop and onDestroy each stop that player.
 */
package edu.jalnevan.student.fragment.show.history;

import android.content.DialogInterface;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import edu.jalnevan.master.network.result.HistoryShowStudentListResult;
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

public class HistoryShowListFragment extends BaseFragment {
    // region 参数
    private ArrayList<HistoryShowStudentListResult> list = new ArrayList<>();
    /**
     * Fixed-size grid container whose children are the tiles; its child count decides in initView
     * whether tiles are reused or rebuilt.
     */
    private GridLayout gl_fragment_static_show_list;
    /**
     * What value of the one message kind the handler reacts to; it is also the key used to cancel
     * pending ticks in every stop path.
     */
    private final static int MSG_WHAT_UPDATE_PLAY_TIME = 2;
    /**
     * Created in onViewCreated on the calling thread's looper, so the preview dialog and its
     * listeners can only use it after the view has been created.
     */
    private Handler handler;
    private String lessonId;
    private String showId;
    /**
     * With Y_COUNT this gives an 8 by 6 grid, so at most 48 cells, each one eighth of the grid
     * width and one sixth of its height.
     */
    public static final int X_COUNT = 8; //横向列数
    public static final int Y_COUNT = 6; //竖向行数
    /**
     * Shared by every audio item in the preview; it is reset between items rather than recreated,
     * and released only in onDestroy.
     */
    private MediaPlayer mMediaPlayer = new MediaPlayer();
    /**
     * Kept so that opening a new preview can first dismiss one that is still showing, and so the
     * close button can reach the dialog it belongs to.
     */
    private CommonDialog previewDialog;
    // endregion
    // region 生命周期
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_history_static_show_list;
    }

    /**
     * Packs the arguments under the keys "list", "lessonId" and "showId"; getParam reads the same
     * three keys, so a key renamed in one place must be renamed in the other.
     */
    public static Bundle initParam(ArrayList<HistoryShowStudentListResult> list, String lessonId, String showId) {
        Bundle b = new Bundle();
        b.putSerializable("list", list);
        b.putString("lessonId", lessonId);
        b.putString("showId", showId);
        return b;
    }

    /**
     * Must run before initView, which reads list; it assumes the fragment was given the Bundle
     * from initParam, since getArguments is used without a null check.
     */
    private void getParam() {
        this.list = (ArrayList<HistoryShowStudentListResult>) getArguments().getSerializable("list");
        this.lessonId = getArguments().getString("lessonId");
        this.showId = getArguments().getString("showId");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The grid must be found and the list read before initView can compare the grid's child
        // count with the list size.
        findView();
        getParam();
        initView();
        // The pager brings a destroyed page back as this same fragment, with its player released.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }
        // Processes each tick on the looper of the thread that runs onViewCreated, which is where
        // the preview listeners also post and cancel ticks.
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_WHAT_UPDATE_PLAY_TIME) {
                    // Redraws the elapsed and total seconds as "m:ss". For example, a position of
                    // 7500 ms and a duration of 95000 ms gives "0:07 / 1:35".
                    int pos = mMediaPlayer.getCurrentPosition() / 1000;
                    int dur = mMediaPlayer.getDuration() / 1000;
                    tv_pop_static_show_preview_play.setText(pos / 60 + ":" + (pos % 60 < 10 ? "0" : "") + pos % 60 + " / " + dur / 60 + ":" + (dur % 60 < 10 ? "0" : "") + dur % 60);
                    // Each tick posts the next one 200 ms later, so the display refreshes five
                    // times a second until some path removes MSG_WHAT_UPDATE_PLAY_TIME messages.
                    Message msg2 = new Message();
                    msg2.what = MSG_WHAT_UPDATE_PLAY_TIME;
                    msg2.arg1 = msg.arg1 + 1;
                    handler.sendMessageDelayed(msg2, 200);
                }
            }
        };
    }


    // endregion
    // region 事件处理
    private void findView() {
        gl_fragment_static_show_list = (GridLayout) findViewById(R.id.gl_fragment_static_show_list);
    }

    /**
     * When the grid already holds exactly one child per entry, the existing tiles are rebound in
     * place; otherwise the grid is cleared and rebuilt at full size.
     */
    private void initView() {
        if (gl_fragment_static_show_list.getChildCount() == list.size()) {
            for (int i = 0; i < list.size(); i++) {
                View view = gl_fragment_static_show_list.getChildAt(i);
                setupItem(view, i);
            }
        } else {
            gl_fragment_static_show_list.removeAllViews();
            gl_fragment_static_show_list.setRowCount(Y_COUNT);
            gl_fragment_static_show_list.setColumnCount(X_COUNT);
            // Tiles are sized from the grid's measured width and height, which are zero until the
            // first layout pass, so building waits for a global layout callback.
            final ViewTreeObserver vto = gl_fragment_static_show_list.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first so the build runs once; without it every later layout pass
                    // would add another full set of tiles.
                    gl_fragment_static_show_list.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    for (int i = 0; i < list.size(); i++) {
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_fragment_static_show_list, null, false);
                        // Row and column come from the position: with X_COUNT 8, entry 10 lands at
                        // row 1, column 2.
                        GridLayout.Spec rowSpec = GridLayout.spec(i / X_COUNT);
                        GridLayout.Spec columnSpec = GridLayout.spec(i % X_COUNT);
                        GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, columnSpec);
                        // For a 1600 by 900 pixel grid this gives 150 pixel tall, 200 pixel wide
                        // tiles.
                        params.height = gl_fragment_static_show_list.getHeight() / Y_COUNT;
                        params.width = gl_fragment_static_show_list.getWidth() / X_COUNT;
                        setupItem(view, i);
                        gl_fragment_static_show_list.addView(view, params);
                    }
                }
            });
        }
    }

    /**
     * Binds one tile to entry i, whether the tile was just inflated or is being reused. Entries
     * with a media URL show the image, or an audio placeholder, with the like count; entries
     * without one show the student's head image instead.
     */
    private void setupItem(final View itemView, final int i) {
        final ImageView iv_adapter_show_list_item_play = itemView.findViewById(R.id.iv_adapter_show_list_item_play);
        final RelativeLayout rl_item_fragment_static_show_list = itemView.findViewById(R.id.rl_item_fragment_static_show_list);
        final ImageView iv_item_fragment_static_show_list_portrait = itemView.findViewById(R.id.iv_item_fragment_static_show_list_portrait);
        final TextView tv_item_fragment_static_show_list_portrait = itemView.findViewById(R.id.tv_item_fragment_static_show_list_portrait);
        final ContentRotateAbleImageView iv_item_fragment_static_show_list = itemView.findViewById(R.id.iv_item_fragment_static_show_list);
        final TextView tv_item_fragment_static_show_list = itemView.findViewById(R.id.tv_item_fragment_static_show_list);
        final TextView tv_item_fragment_static_show_list_like = itemView.findViewById(R.id.tv_item_fragment_static_show_list_like);
        ColorRelativeLayout crl_item_fragment_static_show_list = itemView.findViewById(R.id.crl_item_fragment_static_show_list);
        // The position is stored as a tag on the clickable layout, so the click handler reads it
        // from the view it receives.
        rl_item_fragment_static_show_list.setTag(R.layout.item_fragment_static_show_list, i);
        rl_item_fragment_static_show_list.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                int index = (int) v.getTag(R.layout.item_fragment_static_show_list);
                // Tiles without media do nothing on tap; only entries with a non-empty URL open
                // the preview.
                if (list.get(index).getMediaResult() == null) {
                    return;
                }
                if (TextUtils.isEmpty(list.get(index).getMediaResult().getOssUrl())) {
                    return;
                }
                String filePath = list.get(index).getMediaResult().getOssUrl();
                if (!TextUtils.isEmpty(filePath)) {
                    showPreviewDialog(index);
                }

            }
        });
        final String filePath;
        int rotate = 0;
        // A missing media result and an empty URL are treated alike as no work, and the rotation
        // then stays 0.
        if (list.get(i).getMediaResult() == null || TextUtils.isEmpty(list.get(i).getMediaResult().getOssUrl())) {
            filePath = "";
        } else {
            filePath = list.get(i).getMediaResult().getOssUrl();
            rotate = list.get(i).getMediaResult().getRotate();
        }
        if (!TextUtils.isEmpty(filePath)) {
            iv_item_fragment_static_show_list_portrait.setVisibility(View.INVISIBLE);
            tv_item_fragment_static_show_list_portrait.setVisibility(View.INVISIBLE);
            iv_item_fragment_static_show_list.setVisibility(View.VISIBLE);
            tv_item_fragment_static_show_list.setVisibility(View.VISIBLE);
            // FileUtil.isImage decides the media kind from the path; anything that is not an image
            // is treated as audio.
            if (FileUtil.isImage(filePath)) {
                iv_item_fragment_static_show_list.setBackgroundColor(Color.TRANSPARENT);
                iv_adapter_show_list_item_play.setVisibility(View.GONE);
                Glide.with(App.getInstance()).load(filePath).error(R.mipmap.img_picture_load_error).skipMemoryCache(false).into(iv_item_fragment_static_show_list);
                // The stored rotation is applied only to images; the audio branch and the no-work
                // branch set the angle back to 0, so a reused tile does not keep the previous
                // entry's turn.
                iv_item_fragment_static_show_list.getContentRotate().setAngle(rotate);
            } else {
                iv_item_fragment_static_show_list.getContentRotate().setAngle(0);
                // Audio tiles show a fixed background with no image, and the play icon over it
                // marks them as playable.
                iv_item_fragment_static_show_list.setBackgroundResource(R.mipmap.bg_audio_play);
                iv_item_fragment_static_show_list.setImageDrawable(null);
                iv_adapter_show_list_item_play.setVisibility(View.VISIBLE);
            }
            tv_item_fragment_static_show_list.setText(list.get(i).getTeamName() + "  " + list.get(i).getStudentName());
            // Read only in this branch, where a media result is known to exist.
            tv_item_fragment_static_show_list_like.setText("" + list.get(i).getMediaResult().getGoodNum());
            tv_item_fragment_static_show_list_like.setVisibility(View.VISIBLE);
            tv_item_fragment_static_show_list_like.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_static_show_liked, 0, 0, 0);
        } else {
            iv_item_fragment_static_show_list.getContentRotate().setAngle(0);
            iv_item_fragment_static_show_list_portrait.setVisibility(View.VISIBLE);
            tv_item_fragment_static_show_list_portrait.setVisibility(View.VISIBLE);
            iv_item_fragment_static_show_list.setVisibility(View.INVISIBLE);
            tv_item_fragment_static_show_list.setVisibility(View.INVISIBLE);
            // No-work tiles load the head image, falling back to a default portrait if loading
            // fails.
            Glide.with(App.getInstance()).load(list.get(i).getHeadImg()).error(R.mipmap.img_static_show_portrait_default).into(iv_item_fragment_static_show_list_portrait);
            tv_item_fragment_static_show_list_portrait.setText(list.get(i).getTeamName() + "  " + list.get(i).getStudentName());
        }

    }

    /**
     * Shows the entry whose position is stored on the preview view. Any audio still playing is
     * reset, the play icon and pending ticks are cleared, and the view is set for either an image,
     * which can be rotated, or audio, which can be played.
     */
    private void setupPreviewData() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
        }
        iv_pop_static_show_preview_play.setImageResource(R.mipmap.img_audio_play);
        if (handler.hasMessages(MSG_WHAT_UPDATE_PLAY_TIME)) {
            handler.removeMessages(MSG_WHAT_UPDATE_PLAY_TIME);
        }
        // Callers must set this tag before calling; the dialog's convertView and the previous and
        // next buttons do so.
        int index = (int) ziv_pop_static_show_preview.getTag(R.id.ziv_pop_static_show_preview);
        // Rotation is cleared before the media checks, so an entry without media never keeps the
        // previous item's angle.
        ziv_pop_static_show_preview.setRotation(0);

        if (list.get(index).getMediaResult() == null) {
            return;
        }
        if (TextUtils.isEmpty(list.get(index).getMediaResult().getOssUrl())) {
            return;
        }
        String path = list.get(index).getMediaResult().getOssUrl();
        // The stored rotation is the starting angle; the left and right buttons then turn it from
        // there.
        ziv_pop_static_show_preview.setRotation(list.get(index).getMediaResult().getRotate());
        if (FileUtil.isImage(path)) {
            ziv_pop_static_show_preview.setBackgroundColor(Color.TRANSPARENT);
            iv_pop_static_show_preview_play.setVisibility(View.GONE);
            Glide.with(App.getInstance()).load(path).error(R.mipmap.img_picture_load_error).into(ziv_pop_static_show_preview);
            // The rotate buttons show only for images, and the time text shows only for audio.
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
     * Opens the preview on entry index. convertView binds the dialog's views into the fragment's
     * fields, shows the entry, and wires the close, rotate, previous, next and play-toggle
     * controls.
     */
    private void showPreviewDialog(final int index) {
        DisplayMetrics dm = new DisplayMetrics();
        getHostActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Only a visible previous dialog is dismissed before a new one replaces the field.
        if (previewDialog != null && previewDialog.isVisible()) {
            previewDialog.dismissAllowingStateLoss();
        }
        (previewDialog = CommonDialog.init()
                .setLayoutId(R.layout.pop_static_show_preview))
                .setConvertListener(new ViewConvertListener() {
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
                        // The current position lives on the preview view, so the previous, next
                        // and play handlers all read and move the same index.
                        ziv_pop_static_show_preview.setTag(R.id.ziv_pop_static_show_preview, index);
                        setupPreviewData();
                        tv_pop_static_show_preview_close.setOnClickListener(new NoDoubleClickListener() {
                            @Override
                            protected void onNoDoubleClick(View v) {
                                previewDialog.dismissAllowingStateLoss();
                            }
                        });
                        iv_pop_static_show_preview_left.setOnClickListener(new NoDoubleClickListener() {
                            @Override
                            protected void onNoDoubleClick(View v) {
                                // Pivot is set to the view's centre each time, so each tap turns
                                // the preview 90 degrees about its middle; its size can change
                                // between items.
                                ziv_pop_static_show_preview.setPivotX(ziv_pop_static_show_preview.getWidth() / 2);
                                ziv_pop_static_show_preview.setPivotY(ziv_pop_static_show_preview.getHeight() / 2);
                                ziv_pop_static_show_preview.setRotation(ziv_pop_static_show_preview.getRotation() - 90);
                            }
                        });
                        iv_pop_static_show_preview_right.setOnClickListener(new NoDoubleClickListener() {
                            @Override
                            protected void onNoDoubleClick(View v) {
                                ziv_pop_static_show_preview.setPivotX(ziv_pop_static_show_preview.getWidth() / 2);
                                ziv_pop_static_show_preview.setPivotY(ziv_pop_static_show_preview.getHeight() / 2);
                                ziv_pop_static_show_preview.setRotation(ziv_pop_static_show_preview.getRotation() + 90);
                            }
                        });
                        iv_pop_static_show_preview_last.setOnClickListener(new NoDoubleClickListener() {
                            @Override
                            public void onNoDoubleClick(View v) {
                                // Moves backward one entry at a time. For example, from 3 with
                                // entries 2 and 1 empty and entry 0 with media, the handler steps
                                // to 2, calls itself, steps to 1, calls itself again, and shows 0.
                                int index = (int) ziv_pop_static_show_preview.getTag(R.id.ziv_pop_static_show_preview);
                                // At position 0 a toast reports the top and the index stays
                                // unchanged.
                                if (index <= 0) {
                                    toast("已经到顶了");
                                } else {
                                    index--;
                                    ziv_pop_static_show_preview.setTag(R.id.ziv_pop_static_show_preview, index);
                                    // 没有作品的条目直接跳过，继续往前翻
                                    if (list.get(index).getMediaResult() == null || TextUtils.isEmpty(list.get(index).getMediaResult().getOssUrl())) {
                                        v.callOnClick();
                                    } else {
                                        setupPreviewData();
                                    }
                                }
                            }
                        });
                        iv_pop_static_show_preview_next.setOnClickListener(new NoDoubleClickListener() {
                            @Override
                            public void onNoDoubleClick(View v) {
                                int index = (int) ziv_pop_static_show_preview.getTag(R.id.ziv_pop_static_show_preview);
                                // The last valid position is list.size() - 1; reaching it shows a
                                // toast instead of moving.
                                if (index >= list.size() - 1) {
                                    toast("已经到底了");
                                } else {
                                    index++;
                                    ziv_pop_static_show_preview.setTag(R.id.ziv_pop_static_show_preview, index);
                                    // 没有作品的条目直接跳过，继续往后翻
                                    if (list.get(index).getMediaResult() == null || TextUtils.isEmpty(list.get(index).getMediaResult().getOssUrl())) {
                                        v.callOnClick();
                                    } else {
                                        setupPreviewData();
                                    }
                                }

                            }
                        });
                        ziv_pop_static_show_preview.setOnClickListener(new NoDoubleClickListener() {
                            @Override
                            protected void onNoDoubleClick(View v) {
                                // For audio a tap on the preview resets the rotation and
                                // toggles playback; for an image nothing happens.
                                int index = (int) ziv_pop_static_show_preview.getTag(R.id.ziv_pop_static_show_preview);
                                if (list.get(index).getMediaResult() == null) {
                                    return;
                                }
                                if (TextUtils.isEmpty(list.get(index).getMediaResult().getOssUrl())) {
                                    return;
                                }
                                String path = list.get(index).getMediaResult().getOssUrl();
                                if (FileUtil.isImage(path)) {
                                } else {
                                    // Audio is always shown unrotated, whatever rotation an
                                    // earlier image had.
                                    ziv_pop_static_show_preview.setRotation(0);
                                    if (mMediaPlayer != null) {
                                        // A tap while playing stops rather than pauses: reset
                                        // discards the data source, so the next tap starts the
                                        // file again from the beginning.
                                        if (mMediaPlayer.isPlaying()) {
                                            mMediaPlayer.reset();
                                            if (handler.hasMessages(MSG_WHAT_UPDATE_PLAY_TIME)) {
                                                handler.removeMessages(MSG_WHAT_UPDATE_PLAY_TIME);
                                            }
                                            iv_pop_static_show_preview_play.setImageResource(R.mipmap.img_audio_play);
                                        } else {
                                            try {
                                                // The URL is played through the app's proxy instead
                                                // of directly; getProxyUrl maps the remote path to
                                                // the address handed to the player.
                                                String proxyUrl = App.getProxy(getContext()).getProxyUrl(path);
                                                mMediaPlayer.setDataSource(proxyUrl);
                                                mMediaPlayer.setLooping(false);
                                                // Preparation is asynchronous, so starting the
                                                // player and the first tick happen in the prepared
                                                // listener, not here.
                                                mMediaPlayer.prepareAsync();

                                                mMediaPlayer.setOnPreparedListener(mediaPlayer -> {
                                                    mMediaPlayer.start();
                                                    // Shows the total length first, e.g. a 95000 ms file
                                                    // gives "1:35"; the first tick then replaces it with
                                                    // the elapsed time.
                                                    int duration = mMediaPlayer.getDuration() / 1000;
                                                    tv_pop_static_show_preview_play.setText(
                                                            duration / 60 + ":" + (duration % 60 < 10 ? "0" : "") + duration % 60);
                                                    Message tempMsg = new Message();
                                                    tempMsg.what = MSG_WHAT_UPDATE_PLAY_TIME;
                                                    tempMsg.arg1 = 0;
                                                    // Sent without delay so the time display starts at
                                                    // once; the handler keeps reposting from there.
                                                    handler.sendMessage(tempMsg);
                                                });
                                                // At the natural end the player is reset and ticks
                                                // are cancelled, which puts the preview back in the
                                                // same state as a manual stop, so the next tap
                                                // replays.
                                                mMediaPlayer.setOnCompletionListener(mediaPlayer -> {
                                                    if (mMediaPlayer != null) {
                                                        mMediaPlayer.reset();
                                                    }
                                                    if (handler.hasMessages(MSG_WHAT_UPDATE_PLAY_TIME)) {
                                                        handler.removeMessages(MSG_WHAT_UPDATE_PLAY_TIME);
                                                    }
                                                    iv_pop_static_show_preview_play.setImageResource(R.mipmap.img_audio_play);
                                                });
                                                // The pause icon is set as soon as preparation
                                                // begins, before playback actually starts.
                                                iv_pop_static_show_preview_play.setImageResource(R.mipmap.img_audio_pause);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                // Resetting after a failure leaves the player idle,
                                                // so a later tap can call setDataSource again.
                                                mMediaPlayer.reset();
                                                toast("播放失败");
                                            }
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
                .setHeight((int) (DensityUtil.px2dp(requireContext(), dm.heightPixels)))
                .setOutCancel(true)
                .show(getParentFragmentManager()).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Any way the dialog closes stops the audio and the time updates, since
                        // both outlive the dialog's views otherwise.
                        if (mMediaPlayer != null) {
                            mMediaPlayer.reset();
                        }
                        if (handler.hasMessages(MSG_WHAT_UPDATE_PLAY_TIME)) {
                            handler.removeMessages(MSG_WHAT_UPDATE_PLAY_TIME);
                        }
                    }
                });
    }

    /**
     * These preview fields are assigned in convertView and then shared by setupPreviewData, the
     * handler and the dialog's listeners; they point at the views of the most recently opened
     * dialog.
     */
    ZoomImageView ziv_pop_static_show_preview;
    ImageView iv_pop_static_show_preview_left;
    ImageView iv_pop_static_show_preview_right;
    ImageView iv_pop_static_show_preview_play;
    TextView tv_pop_static_show_preview_play;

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

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    // endregion
}
