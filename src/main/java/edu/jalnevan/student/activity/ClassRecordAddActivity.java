/*
 * Lets a student compose or edit a class note made of text, up to nine images or videos and up to
 * nine voice recordings, and save it to the server. Each picked, recorded or handwritten file is
 * uploaded on the app's upload pool as soon as it is chosen, and the returned FileInfoBean entries
 * collect in urlList and audioList, which two grid adapters render. The confirm button turns both
 * lists into FileUploadBean records and posts either a save request or, when a record was passed
 * in through initParam, an edit request. A shared Handler drives the recording and playback
 * clocks, and the recording and preview dialogs share one MediaPlayer that is reset between uses.
 */
package edu.jalnevan.student.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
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
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.RecordHelper;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;

import edu.jalnevan.student.App;
import edu.jalnevan.student.R;
import edu.jalnevan.student.core.BaseActivity;
import edu.jalnevan.student.core.EventTag;
import edu.jalnevan.student.core.MyEvent;
import edu.jalnevan.student.filetrans.FileManager;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.student.network.HttpApi;
import edu.jalnevan.student.network.MyDisposableSubscriber;
import edu.jalnevan.student.network.result.BaseResult;
import edu.jalnevan.student.util.CommonDialog;
import edu.jalnevan.student.util.Constants;
import edu.jalnevan.student.util.DensityUtil;
import edu.jalnevan.student.util.FileUtil;
import edu.jalnevan.student.util.GlideEngine;
import edu.jalnevan.student.util.NoDoubleClickListener;
import edu.jalnevan.student.weiget.BaseDialog;
import edu.jalnevan.student.weiget.ColorLinearLayout;
import edu.jalnevan.student.weiget.ColorRelativeLayout;
import edu.jalnevan.student.weiget.ColorTextView;
import edu.jalnevan.student.weiget.MyEdittextView;
import edu.jalnevan.student.weiget.ViewConvertListener;
import edu.jalnevan.student.weiget.ViewHolder;
import edu.jalnevan.student.weiget.ZoomImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.raphets.roundimageview.RoundImageView;

import the.flash.bean.StudentClassRecordItemBean;
import the.flash.bean.filetrans.FileInfoBean;
import the.flash.bean.filetrans.FileUploadBean;

public class ClassRecordAddActivity extends BaseActivity {
    /**
     * Request codes that onActivityResult uses to tell results apart: 99 for gallery images, 98
     * for gallery or camera videos, 97 for the handwriting screen.
     */
    private static final int REQUEST_CODE_CHOOSE = 99;
    private static final int REQUEST_CODE_VIDEO = 98;
    private static final int REQUEST_CODE_HAND_WRITE = 97;
    /**
     * Handler message kinds. Kind 1 ticks once a second while recording and carries the elapsed
     * seconds in arg1; kind 2 ticks every 200 ms during playback to refresh the position text.
     */
    private static final int MSG_WHAT_UPDATE_RECORD_TIME = 1;
    private static final int MSG_WHAT_UPDATE_PLAY_TIME = 2;
    /**
     * Images and videos, both those passed in for editing and those uploaded here. Its size is
     * capped at nine by setupAddAction and by the gallery's remaining-selection count.
     */
    private ArrayList<FileInfoBean> urlList = new ArrayList<>();
    /**
     * Uploaded voice recordings, also capped at nine by setupAddAction.
     */
    private ArrayList<FileInfoBean> audioList = new ArrayList<>();
    /**
     * Combined list used by the preview dialog and by the edit save, always rebuilt as audioList
     * followed by urlList, so urlList position p sits at p + audioList.size(). It holds the same
     * bean objects, so a rotation written through it is visible in urlList and in the upload
     * payload.
     */
    private ArrayList<FileInfoBean> mediaList = new ArrayList<>();
    private ImageView iv_activity_class_record_add_back;
    private TextView tv_activity_class_record_add_title;
    private MyEdittextView et_activity_class_record_add;
    private RecyclerView rv_activity_class_record_add_photo;
    private GridLayoutManager photoGrid;
    private RecyclerView rv_activity_class_record_add_audio;
    private GridLayoutManager audioGrid;
    private MyAdapter myAdapter;
    private MyAudioAdapter myAudioAdapter;
    private LinearLayout ll_activity_class_record_add_photo;
    private LinearLayout ll_activity_class_record_add_video;
    private LinearLayout ll_activity_class_record_add_audio;
    private LinearLayout ll_activity_class_record_add_hand_write;
    private ColorTextView ctv_activity_class_record_confirm;
    /**
     * Second text editor, shown only while there are no attachments; its text is mirrored into
     * et_activity_class_record_add, whose text is what gets sent.
     */
    private MyEdittextView etv_activity_class_record_add;
    private ScrollView sv_activity_class_record_add;

    /**
     * Views of the recording dialog, reassigned by convertView every time that dialog is rebuilt,
     * so they always refer to the latest dialog.
     */
    private ImageView iv_pop_class_record_add_record;
    private TextView tv_pop_class_record_add_record_time;
    private ColorTextView tv_pop_class_record_add_record_cancel;
    private ColorTextView tv_pop_class_record_add_record_confirm;
    CommonDialog recordDialog;
    /**
     * Absolute path and name of the last finished recording. They are cleared when the dialog is
     * built and on re-record, and the confirm step uploads only when filePath is set.
     */
    String filePath;
    String fileName;
    /**
     * Created at the end of onCreate; every use is inside a click, dialog or player callback that
     * can only run afterwards.
     */
    private Handler handler;
    /**
     * Shared by recording playback and audio preview. It is reset, not released, between uses so
     * the same instance can take a new data source, and it is released only in onDestroy.
     */
    private MediaPlayer mMediaPlayer = new MediaPlayer();
    CommonDialog previewDialog;
    /**
     * Views of the preview dialog, reassigned on each showPreviewDialog; setupPreviewData and the
     * Handler read them.
     */
    SubsamplingScaleImageView siv_imageView;
    ZoomImageView ziv_pop_static_show_preview;
    ImageView iv_pop_static_show_preview_left;
    ImageView iv_pop_static_show_preview_right;
    ImageView iv_pop_static_show_preview_play;
    TextView tv_pop_static_show_preview_play;
    StyledPlayerView spv_player;
    /**
     * Video player for the preview dialog; setupPreviewData releases the previous instance before
     * building a new one for each video item.
     */
    private ExoPlayer player;

    /**
     * A null value means add mode; a record means edit mode, which changes the title, prefills the
     * text and sends an edit request keyed by the record's id.
     */
    StudentClassRecordItemBean editBean = null;
    ArrayList<FileUploadBean> editFileList = new ArrayList<>();

    /**
     * Builds the launch extras for edit mode; the keys "ItemRecord" and "fileList" must match the
     * ones getParam reads.
     */
    public static Bundle initParam(StudentClassRecordItemBean bean, ArrayList<FileUploadBean> fileList) {
        Bundle bd = new Bundle();
        bd.putParcelable("ItemRecord", bean);
        bd.putParcelableArrayList("fileList", fileList);
        return bd;
    }

    /**
     * Reads the record and its files from the intent and sorts each file into audioList or
     * urlList, copying its fields into a FileInfoBean. When launched without extras, editBean
     * stays null, the loop over the absent list throws, and the catch leaves both lists empty, so
     * the screen opens in add mode.
     */
    private void getParam() {
        try {
            //解析传递的数据
            editBean = getIntent().getParcelableExtra("ItemRecord");
            editFileList = getIntent().getParcelableArrayListExtra("fileList");
            urlList.clear();
            audioList.clear();
            for (int i = 0; i < editFileList.size(); i++) {
                FileInfoBean fileInfo = new FileInfoBean();
                fileInfo.setUuid(editFileList.get(i).getUuid());
                // The size string is multiplied by 1024 and truncated to a long, so "12.5" becomes
                // 12800.
                fileInfo.setRealSize((long) (Double.parseDouble(editFileList.get(i).getFileSize()) * 1024));
                fileInfo.setFileName(editFileList.get(i).getFileName());
                fileInfo.setFileUrl(editFileList.get(i).getFileUrl());
                fileInfo.setFormatType(editFileList.get(i).getFormatType());
                fileInfo.setOssName(editFileList.get(i).getOssName());
                fileInfo.setFileType(editFileList.get(i).getFileType());
                fileInfo.setExt(editFileList.get(i).getExt());
                fileInfo.setCover(editFileList.get(i).getCover());
                fileInfo.setRotate(editFileList.get(i).getRotate());
                // The URL alone decides the list, and with it which grid shows the file and which
                // nine-item cap applies.
                if (FileUtil.isAudio(editFileList.get(i).getFileUrl())) {
                    audioList.add(fileInfo);
                } else {
                    urlList.add(fileInfo);
                }
            }
            // Runs before initView, so findView must already have bound the views it enables and
            // hides.
            setupAddAction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the layout's views to fields; onCreate calls it first because getParam already touches
     * these views through setupAddAction.
     */
    private void findView() {
        iv_activity_class_record_add_back = findViewById(R.id.iv_activity_class_record_add_back);
        tv_activity_class_record_add_title = findViewById(R.id.tv_activity_class_record_add_title);
        et_activity_class_record_add = findViewById(R.id.et_activity_class_record_add);
        rv_activity_class_record_add_audio = findViewById(R.id.rv_activity_class_record_add_audio);
        rv_activity_class_record_add_photo = findViewById(R.id.rv_activity_class_record_add_photo);
        ll_activity_class_record_add_photo = findViewById(R.id.ll_activity_class_record_add_photo);
        ll_activity_class_record_add_video = findViewById(R.id.ll_activity_class_record_add_video);
        ll_activity_class_record_add_audio = findViewById(R.id.ll_activity_class_record_add_audio);
        ll_activity_class_record_add_hand_write = findViewById(R.id.ll_activity_class_record_add_hand_write);
        ctv_activity_class_record_confirm = findViewById(R.id.ctv_activity_class_record_confirm);
        etv_activity_class_record_add = findViewById(R.id.etv_activity_class_record_add);
        sv_activity_class_record_add = findViewById(R.id.sv_activity_class_record_add);
    }

    /**
     * Sets the title by mode, attaches both grids, wires the text mirroring and every button, then
     * prefills text in edit mode and applies the initial control state.
     */
    private void initView() {
        if (editBean == null) {
            tv_activity_class_record_add_title.setText("添加笔记");
        } else {
            tv_activity_class_record_add_title.setText("编辑笔记");
        }
        myAdapter = new MyAdapter();
        // Nine spans put up to nine thumbnails in one row; MyAdapter derives each item's height
        // from the grid width divided by this span count.
        photoGrid = new GridLayoutManager(this, 9);
        rv_activity_class_record_add_photo.setLayoutManager(photoGrid);
        rv_activity_class_record_add_photo.setAdapter(myAdapter);
        myAudioAdapter = new MyAudioAdapter();
        // Six spans for recordings; MyAudioAdapter sets each item's width to the grid width
        // divided by six.
        audioGrid = new GridLayoutManager(this, 6);
        rv_activity_class_record_add_audio.setLayoutManager(audioGrid);
        rv_activity_class_record_add_audio.setAdapter(myAudioAdapter);
        // The two watchers keep both editors in step. Only the visible editor copies into the
        // hidden one: typing in etv while it is visible copies into et, and et's watcher then sees
        // etv visible and copies nothing back, so the two never call each other in a loop.
        et_activity_class_record_add.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every text change re-runs setupAddAction so the confirm button is enabled as
                // soon as there is any text.
                setupAddAction();
                if (etv_activity_class_record_add.getVisibility() != View.VISIBLE) {
                    etv_activity_class_record_add.setText(s.toString());
                }
            }
        });
        etv_activity_class_record_add.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                setupAddAction();
                if (etv_activity_class_record_add.getVisibility() == View.VISIBLE) {
                    et_activity_class_record_add.setText(s.toString());
                }
            }
        });

        iv_activity_class_record_add_back.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
        // Sends the note. It refuses only when the text is empty and both lists are empty, the
        // same rule setupAddAction uses to disable this button.
        ctv_activity_class_record_confirm.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (TextUtils.isEmpty(et_activity_class_record_add.getText().toString()) && urlList.size() <= 0 && audioList.size() <= 0) {
                    Toast.makeText(ClassRecordAddActivity.this, "请录入记录内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (editBean == null) {
                    // Add mode: images and videos go first, then recordings, and every file gets a
                    // fresh 32-character id, a random UUID with its four hyphens removed.
                    startProgressBar("上传中...");
                    ArrayList<FileUploadBean> uploadList = new ArrayList<>();
                    for (FileInfoBean b : urlList) {
                        FileUploadBean up = new FileUploadBean();
                        // A size string already on the bean is passed through; otherwise one is
                        // formatted from the byte count held in realSize.
                        if (TextUtils.isEmpty(b.getFileSize())) {
                            up.setFileSize(FileInfoBean.formartFileSize(b.getRealSize()));
                        } else {
                            up.setFileSize(b.getFileSize());
                        }
                        up.setUuid(UUID.randomUUID().toString().replace("-", ""));
                        up.setFileName(b.getFileName());
                        up.setFileUrl(b.getFileUrl());
                        up.setFormatType(b.getFormatType());
                        up.setOssName(b.getOssName());
                        up.setFileType(b.getFileType());
                        // Uploader name and numeric user id come from the student held by
                        // SocketClient; the id string is parsed with Integer.parseInt.
                        up.setUploaderName(SocketClient.getInstance().getStudentInfo().getStudentName());
                        up.setUserId(Integer.parseInt(SocketClient.getInstance().getStudentInfo().getId()));
                        up.setExt(b.getExt());
                        up.setCover(b.getCover());
                        up.setRotate(b.getRotate());
                        uploadList.add(up);
                    }
                    for (FileInfoBean b : audioList) {
                        FileUploadBean up = new FileUploadBean();
                        if (TextUtils.isEmpty(b.getFileSize())) {
                            up.setFileSize(FileInfoBean.formartFileSize(b.getRealSize()));
                        } else {
                            up.setFileSize(b.getFileSize());
                        }
                        up.setUuid(UUID.randomUUID().toString().replace("-", ""));
                        up.setFileName(b.getFileName());
                        up.setFileUrl(b.getFileUrl());
                        up.setFormatType(b.getFormatType());
                        up.setOssName(b.getOssName());
                        up.setFileType(b.getFileType());
                        up.setUploaderName(SocketClient.getInstance().getStudentInfo().getStudentName());
                        up.setUserId(Integer.parseInt(SocketClient.getInstance().getStudentInfo().getId()));
                        up.setExt(b.getExt());
                        up.setCover(b.getCover());
                        up.setRotate(b.getRotate());
                        uploadList.add(up);
                    }
                    // Request body for a new note; recordTime is the device clock at the moment of
                    // confirming, in yyyy-MM-dd HH:mm:ss form.
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("text", et_activity_class_record_add.getText().toString());
                    map.put("lessonId", SocketClient.getInstance().getLessonId());
                    map.put("stuUserId", SocketClient.getInstance().getStudentInfo().getId());
                    map.put("stuName", SocketClient.getInstance().getStudentInfo().getStudentName());
                    map.put("recordTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
                    map.put("fileInfos", uploadList);
                    // On success an EventRecordAdd event is posted so other screens can refresh,
                    // then the activity closes; a server failure closes the progress bar and shows
                    // the server's message.
                    HttpApi.RecordSaveRecord(map).subscribe(new MyDisposableSubscriber<BaseResult>(ClassRecordAddActivity.this.getHostActivity()) {
                        @Override
                        public void onServerFail(BaseResult baseResult) {
                            ClassRecordAddActivity.this.closePrograssBar();
                            ClassRecordAddActivity.this.toast(baseResult.getMsg());
                        }

                        @Override
                        public void onSuccess(BaseResult baseResult) {
                            ClassRecordAddActivity.this.closePrograssBar();
                            ClassRecordAddActivity.this.postEvent(new MyEvent(EventTag.EventRecordAdd));
                            Toast.makeText(ClassRecordAddActivity.this, "添加记录成功", Toast.LENGTH_SHORT).show();
                            ClassRecordAddActivity.this.finish();
                        }
                    });
                } else {
                    // Edit mode sends every file in mediaList order, recordings first, and keeps
                    // each file's existing uuid instead of generating a new one.
                    ArrayList<FileUploadBean> uploadList = new ArrayList<>();
                    mediaList.clear();
                    mediaList.addAll(audioList);
                    mediaList.addAll(urlList);
                    for (FileInfoBean b : mediaList) {
                        FileUploadBean up = new FileUploadBean();
                        if (TextUtils.isEmpty(b.getFileSize())) {
                            up.setFileSize(FileInfoBean.formartFileSize(b.getRealSize()));
                        } else {
                            up.setFileSize(b.getFileSize());
                        }
                        up.setUuid(b.getUuid());
                        up.setFileName(b.getFileName());
                        up.setFileUrl(b.getFileUrl());
                        up.setFormatType(b.getFormatType());
                        up.setOssName(b.getOssName());
                        up.setFileType(b.getFileType());
                        up.setUploaderName(SocketClient.getInstance().getStudentInfo().getStudentName());
                        up.setUserId(Integer.parseInt(SocketClient.getInstance().getStudentInfo().getId()));
                        up.setExt(b.getExt());
                        up.setCover(b.getCover());
                        up.setRotate(b.getRotate());
                        uploadList.add(up);
                    }
                    HashMap<String, Object> map = new HashMap<>();
                    // The edit body carries the record id and omits lessonId and recordTime.
                    map.put("id", editBean.getId());
                    map.put("stuUserId", SocketClient.getInstance().getStudentInfo().getId());
                    map.put("stuName", SocketClient.getInstance().getStudentInfo().getStudentName());
                    map.put("text", et_activity_class_record_add.getText().toString());
                    map.put("fileInfos", uploadList);
                    HttpApi.RecordEditRecord(map).subscribe(new MyDisposableSubscriber<BaseResult>(ClassRecordAddActivity.this.getHostActivity()) {
                        @Override
                        public void onServerFail(BaseResult baseResult) {
                            ClassRecordAddActivity.this.closePrograssBar();
                            ClassRecordAddActivity.this.toast(baseResult.getMsg());
                        }

                        @Override
                        public void onSuccess(BaseResult baseResult) {
                            ClassRecordAddActivity.this.closePrograssBar();
                            // The edit event carries the edited record's id along with the tag.
                            ClassRecordAddActivity.this.postEvent(new MyEvent(EventTag.EventRecordAdd, editBean.getId()));
                            Toast.makeText(ClassRecordAddActivity.this, "编辑记录成功", Toast.LENGTH_SHORT).show();
                            ClassRecordAddActivity.this.finish();
                        }
                    });
                }
            }
        });
        // Image picking allows only the room left under nine, so with six items in urlList up to
        // three can be chosen.
        ll_activity_class_record_add_photo.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                PictureSelector.create(ClassRecordAddActivity.this)
                        .openGallery(SelectMimeType.ofImage())
                        .setImageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                        .setMaxSelectNum(9 - urlList.size())// int 图片最大选择量
                        .setMinSelectNum(1)// 最小选择量
                        .setImageSpanCount(9)// 每行显示个数
                        .setSelectionMode(SelectModeConfig.MULTIPLE)// 多选 or 单选
                        .isPreviewImage(true)// 是否可预览图片
                        .isDisplayCamera(true)// 是否显示拍照按钮
                        .forResult(REQUEST_CODE_CHOOSE);
            }
        });
        // Opens the recording dialog, closing any earlier one first so only one recorder dialog is
        // alive.
        ll_activity_class_record_add_audio.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                DisplayMetrics dm = new DisplayMetrics();
                getHostActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                //先把上个弹窗关掉
                if (recordDialog != null && recordDialog.isVisible()) {
                    recordDialog.dismissAllowingStateLoss();
                }
                // A new dialog is built on each tap; its convertView wires the views into this
                // activity's fields and resets the recording state.
                recordDialog = CommonDialog.init().setLayoutId(R.layout.pop_class_record_add_record);
                recordDialog.setConvertListener(new ViewConvertListener() {
                    @Override
                    public void convertView(ViewHolder holder, BaseDialog dialog) {
                        // Clears any file from an earlier dialog so the confirm step cannot upload
                        // a stale recording.
                        filePath = null;
                        fileName = null;
                        tv_pop_class_record_add_record_time = holder.getView(R.id.tv_pop_class_record_add_record_time);
                        iv_pop_class_record_add_record = holder.getView(R.id.iv_pop_class_record_add_record);
                        tv_pop_class_record_add_record_cancel = holder.getView(R.id.tv_pop_class_record_add_record_cancel);
                        tv_pop_class_record_add_record_confirm = holder.getView(R.id.tv_pop_class_record_add_record_confirm);
                        iv_pop_class_record_add_record.setImageResource(R.mipmap.img_class_record_record);
                        ImageView iv_pop_class_record_add_record_close = holder.getView(R.id.iv_pop_class_record_add_record_close);
                        iv_pop_class_record_add_record_close.setOnClickListener(new NoDoubleClickListener() {
                            @Override
                            protected void onNoDoubleClick(View v) {
                                recordDialog.dismissAllowingStateLoss();
                            }
                        });
                        // Re-record: returns the dialog to its start state, stops a running
                        // recording and any playback together with its clock.
                        tv_pop_class_record_add_record_cancel.setOnClickListener(new NoDoubleClickListener() {
                            @Override
                            public void onNoDoubleClick(View v) {
                                filePath = null;
                                fileName = null;
                                iv_pop_class_record_add_record.setImageResource(R.mipmap.img_class_record_record);
                                tv_pop_class_record_add_record_confirm.setText("开始录音");
                                tv_pop_class_record_add_record_confirm.setCtvBackgroundColor(Color.parseColor("#0357E2"));
                                tv_pop_class_record_add_record_confirm.setTextColor(Color.WHITE);
                                tv_pop_class_record_add_record_cancel.setVisibility(View.GONE);
                                tv_pop_class_record_add_record_time.setText("录音最长时间为1分钟");
                                stopRecord();
                                if (mMediaPlayer.isPlaying()) {
                                    mMediaPlayer.reset();
                                    if (handler.hasMessages(MSG_WHAT_UPDATE_PLAY_TIME)) {
                                        handler.removeMessages(MSG_WHAT_UPDATE_PLAY_TIME);
                                    }
                                }
                            }
                        });
                        // The confirm button is a three-state machine keyed on its own text:
                        // "开始录音" starts recording, "结束录音" stops it, and "确定" uploads the result.
                        tv_pop_class_record_add_record_confirm.setOnClickListener(new NoDoubleClickListener() {
                            @Override
                            protected void onNoDoubleClick(View v) {
                                if (tv_pop_class_record_add_record_confirm.getText().equals("开始录音")) {
                                    tv_pop_class_record_add_record_confirm.setText("结束录音");
                                    tv_pop_class_record_add_record_confirm.setCtvBackgroundColor(Color.parseColor("#F3F3F3"));
                                    tv_pop_class_record_add_record_confirm.setTextColor(Color.parseColor("#232A35"));
                                    tv_pop_class_record_add_record_cancel.setVisibility(View.VISIBLE);
                                    tv_pop_class_record_add_record_cancel.setText("重新录音");
                                    tv_pop_class_record_add_record_cancel.setCtvBackgroundColor(Color.parseColor("#F3F3F3"));
                                    tv_pop_class_record_add_record_cancel.setTextColor(Color.parseColor("#232A35"));
                                    // The record clock starts at zero right away; the Handler then
                                    // reschedules itself each second and forces a stop at sixty.
                                    startRecord();
                                    Message tempMsg = new Message();
                                    tempMsg.what = MSG_WHAT_UPDATE_RECORD_TIME;
                                    tempMsg.arg1 = 0;
                                    handler.sendMessage(tempMsg);
                                    iv_pop_class_record_add_record.setImageResource(R.mipmap.img_class_record_recording);
                                } else if (tv_pop_class_record_add_record_confirm.getText().equals("结束录音")) {
                                    // The result listener is registered before stopRecord so it is
                                    // in place when the stop produces the file; on result the
                                    // dialog switches to the playback-and-confirm state.
                                    RecordManager.getInstance().setRecordResultListener(new RecordResultListener() {
                                        @Override
                                        public void onResult(File result) {
                                            filePath = result.getAbsolutePath();
                                            fileName = result.getName();
                                            iv_pop_class_record_add_record.setImageResource(R.mipmap.img_class_record_play);
                                            tv_pop_class_record_add_record_confirm.setText("确定");
                                            tv_pop_class_record_add_record_confirm.setCtvBackgroundColor(Color.parseColor("#F3F3F3"));
                                            tv_pop_class_record_add_record_confirm.setTextColor(Color.parseColor("#232A35"));
                                            tv_pop_class_record_add_record_cancel.setVisibility(View.VISIBLE);
                                            tv_pop_class_record_add_record_cancel.setText("重新录音");
                                            tv_pop_class_record_add_record_cancel.setCtvBackgroundColor(Color.parseColor("#F3F3F3"));
                                            tv_pop_class_record_add_record_cancel.setTextColor(Color.parseColor("#232A35"));
                                        }
                                    });
                                    stopRecord();
                                    if (handler.hasMessages(MSG_WHAT_UPDATE_RECORD_TIME)) {
                                        handler.removeMessages(MSG_WHAT_UPDATE_RECORD_TIME);
                                    }
                                } else if (tv_pop_class_record_add_record_confirm.getText().equals("确定")) {
                                    recordDialog.dismissAllowingStateLoss();
                                    if (filePath != null) {
                                        startProgressBar("文件上传中...");
                                        uploadAudio(new File(filePath), tv_pop_class_record_add_record_time.getTag(R.id.tv_pop_class_record_add_record_time) + "");
                                    } else {
                                        toast("录音文件异常，请重试");
                                    }
                                }

                            }
                        });
                        // The big icon plays back the finished recording, only once the button
                        // reads "确定"; a second tap stops playback.
                        iv_pop_class_record_add_record.setOnClickListener(new NoDoubleClickListener() {
                            @Override
                            public void onNoDoubleClick(View v) {
                                if (tv_pop_class_record_add_record_confirm.getText().equals("确定")) {
                                    if (mMediaPlayer != null) {
                                        if (mMediaPlayer.isPlaying()) {
                                            mMediaPlayer.reset();
                                            if (handler.hasMessages(MSG_WHAT_UPDATE_PLAY_TIME)) {
                                                handler.removeMessages(MSG_WHAT_UPDATE_PLAY_TIME);
                                            }
                                            iv_pop_class_record_add_record.setImageResource(R.mipmap.img_class_record_play);
                                            // Stopping restores the recording length from the tag:
                                            // 7 shows "0:07" and 60 shows "1:00".
                                            int time = (int) tv_pop_class_record_add_record_time.getTag(R.id.tv_pop_class_record_add_record_time);
                                            tv_pop_class_record_add_record_time.setText(time >= 60 ? "1:00" : ("0:" + (time < 10 ? "0" + time : time)));
                                        } else {
                                            try {
                                                mMediaPlayer.setDataSource(filePath);
                                                mMediaPlayer.setLooping(false);
                                                mMediaPlayer.prepare();
                                                mMediaPlayer.setOnPreparedListener(mediaPlayer -> {
                                                    mMediaPlayer.start();
                                                    int duration = mMediaPlayer.getDuration() / 1000;
                                                    if (tv_pop_class_record_add_record_time != null) {
                                                        // While playing, the text shows the file's own
                                                        // length in whole seconds, formatted the same way.
                                                        tv_pop_class_record_add_record_time.setText(duration >= 60 ? "1:00" : ("0:" + (duration < 10 ? "0" + duration : duration)));
                                                    }
                                                    Message tempMsg = new Message();
                                                    tempMsg.what = MSG_WHAT_UPDATE_PLAY_TIME;
                                                    tempMsg.arg1 = 0;
                                                    handler.sendMessage(tempMsg);
                                                });
                                                mMediaPlayer.setOnCompletionListener(mediaPlayer -> {
                                                    if (mMediaPlayer != null) {
                                                        mMediaPlayer.reset();
                                                    }
                                                    if (handler.hasMessages(MSG_WHAT_UPDATE_PLAY_TIME)) {
                                                        handler.removeMessages(MSG_WHAT_UPDATE_PLAY_TIME);
                                                    }
                                                    iv_pop_class_record_add_record.setImageResource(R.mipmap.img_class_record_play);
                                                });
                                                iv_pop_class_record_add_record.setImageResource(R.mipmap.img_class_record_playing);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                        });
                    }
                }).setGravity(Gravity.CENTER)
                        .setWidth((int) DensityUtil.px2dp(ClassRecordAddActivity.this, dm.widthPixels * 9 / 25))
                        .setHeight((int) DensityUtil.px2dp(ClassRecordAddActivity.this, dm.heightPixels * 3 / 5))
                        .setOutCancel(false)
                        .show(getSupportFragmentManager())
                        .setOnDismissListener(dialogInterface -> {
                            // Dismissal stops recording and playback and removes both clock
                            // messages, so no pending tick writes into the closed dialog's views.
                            if (mMediaPlayer != null) {
                                mMediaPlayer.reset();
                            }
                            if (player != null && player.isPlaying()) {
                                player.stop();
                                player.release();
                            }
                            stopRecord();
                            if (handler.hasMessages(MSG_WHAT_UPDATE_PLAY_TIME)) {
                                handler.removeMessages(MSG_WHAT_UPDATE_PLAY_TIME);
                            }
                            if (handler.hasMessages(MSG_WHAT_UPDATE_RECORD_TIME)) {
                                handler.removeMessages(MSG_WHAT_UPDATE_RECORD_TIME);
                            }
                        });

            }
        });
        // Opens the handwriting screen; it returns the saved image path under "saveTo", handled by
        // the REQUEST_CODE_HAND_WRITE branch.
        ll_activity_class_record_add_hand_write.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                new WriteToSubmitActivity.Builder(ClassRecordAddActivity.this)
                        .setTitle("手写上传")//标题
                        .isSubmit(false)
                        .setCode(REQUEST_CODE_HAND_WRITE)
                        .start();
            }
        });
        // Videos share the image cap; recording is limited to 1 to 15 seconds and the gallery
        // lists only videos of 1 to 16 seconds.
        ll_activity_class_record_add_video.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                PictureSelector.create(ClassRecordAddActivity.this)
                        .openGallery(SelectMimeType.ofVideo())
                        .setImageEngine(GlideEngine.createGlideEngine())
                        .setMaxSelectNum(9 - urlList.size())
                        .setMinSelectNum(1)
                        .setImageSpanCount(9)
                        .setSelectionMode(SelectModeConfig.MULTIPLE)
                        .isPreviewVideo(true)
                        .isDisplayCamera(true)
                        .setRecordVideoMaxSecond(15)
                        .setFilterVideoMaxSecond(16)
                        .setFilterVideoMinSecond(1)
                        .setRecordVideoMinSecond(1)
                        .forResult(REQUEST_CODE_VIDEO);
            }
        });
        // Edit mode fills both editors with the stored text; the watchers then keep them in step.
        if (editBean != null) {
            et_activity_class_record_add.setText(editBean.getText());
            etv_activity_class_record_add.setText(editBean.getText());
        }
        // Applies the initial enabled and visibility state for the current lists.
        setupAddAction();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {
            // The progress dialog is shown only while the activity is not finishing.
            if (!isFinishing()) {
                startProgressBar("文件上传中...");
            }
            List<LocalMedia> fileList = PictureSelector.obtainSelectorList(data);
            if (fileList != null && fileList.size() > 0) {
                List<String> captureList = new ArrayList<>();
                for (int i = 0; i < fileList.size(); i++) {
                    // Real filesystem paths are collected because the upload chain opens each one
                    // as a File.
                    captureList.add(fileList.get(i).getRealPath());
                }
                uploadPhotoFile(captureList);
            } else {
                closePrograssBar();
                toast("文件异常，请重新选择");
            }
        } else if (requestCode == REQUEST_CODE_VIDEO && resultCode == Activity.RESULT_OK) {
            if (!isFinishing()) {
                startProgressBar("文件上传中...");
            }
            // Thumbnail extraction and PNG encoding run off the main thread. Each cover is written
            // under the compress dir as record_png_<hex millis>.png. A video whose frame cannot be
            // read or saved gets an empty entry in coverList and is uploaded without a cover.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<LocalMedia> fileList = PictureSelector.obtainSelectorList(data);
                    if (fileList != null && fileList.size() > 0) {
                        List<String> captureList = new ArrayList<>();
                        List<String> coverList = new ArrayList<>();
                        for (int i = 0; i < fileList.size(); i++) {
                            captureList.add(fileList.get(i).getRealPath());
                            File file = new File(FileManager.getInstance().getCompressDir(), "record_png_" + Long.toHexString(System.currentTimeMillis()) + ".png");
                            String coverPath = "";
                            try (FileOutputStream fos = new FileOutputStream(file)) {
                                // getVideoThumb can return null; compress then throws, the catch
                                // keeps coverPath empty, and that video is uploaded without a
                                // cover.
                                getVideoThumb(fileList.get(i).getRealPath())
                                        .compress(Bitmap.CompressFormat.PNG, 100, fos);
                                coverPath = file.getAbsolutePath();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            coverList.add(coverPath);
                        }
                        // Called from this worker thread; uploadVideoFile only queues pool tasks
                        // and posts its list and view changes through runOnUiThread.
                        uploadVideoFile(captureList, coverList);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                closePrograssBar();
                                toast("文件异常，请重新选择");
                            }
                        });
                    }
                }
            }).start();
        } else if (requestCode == REQUEST_CODE_HAND_WRITE && resultCode == WriteToSubmitActivity.RESULT_OK) {
            if (!isFinishing()) {
                startProgressBar("文件上传中...");
            }
            // The handwriting image goes through the same single-file photo chain.
            String filePath = data.getStringExtra("saveTo");
            List<String> fileList = new ArrayList<>();
            fileList.add(filePath);
            uploadPhotoFile(fileList);
        }
    }

    /**
     * Uploads a queue of local paths one at a time. It removes the head, uploads it on the pool,
     * appends the result to urlList on the UI thread, then calls itself from the pool thread for
     * the next path; the step that finds the queue empty closes progress and refreshes. For [a,
     * missing b, c], a is uploaded, b is skipped inside a's task, then c is uploaded.
     */
    private void uploadPhotoFile(List<String> fileList) {
        if (fileList.size() <= 0) {
            return;
        }
        try {
            File file = new File(fileList.get(0));
            fileList.remove(0);
            if (file.exists()) {
                App.getInstance().fileUploadMan.threadPoolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The remote folder is Constants.CLASS_RECORD plus year/month/day;
                        // Calendar months start at 0, hence the +1, and neither month nor day is
                        // zero-padded.
                        FileInfoBean fileInfoBean = App.getInstance().fileUploadMan.uploadFile(file, Constants.CLASS_RECORD
                                + Calendar.getInstance().get(Calendar.YEAR) + "/" + (Calendar.getInstance().get(Calendar.MONTH) + 1)
                                + "/" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                        // A null result means the upload failed; the file is dropped from the note
                        // and the chain carries on.
                        if (fileInfoBean != null) {
                            getHostActivity().runOnUiThread(() -> {
                                urlList.add(fileInfoBean);
                                myAdapter.notifyDataSetChanged();
                            });
                        }
                        if (fileList.size() > 0) {
                            uploadPhotoFile(fileList);
                        } else {
                            getHostActivity().runOnUiThread(() -> {
                                closePrograssBar();
                                setupAddAction();
                                myAdapter.notifyDataSetChanged();
                            });
                        }
                    }
                });
            } else {
                if (fileList.size() > 0) {
                    uploadPhotoFile(fileList);
                } else {
                    getHostActivity().runOnUiThread(() -> {
                        closePrograssBar();
                        setupAddAction();
                        myAdapter.notifyDataSetChanged();
                    });
                }
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
            toast("文件异常");
            fileList.remove(0);
            if (fileList.size() > 0) {
                uploadPhotoFile(fileList);
            } else {
                getHostActivity().runOnUiThread(() -> {
                    closePrograssBar();
                    setupAddAction();
                    myAdapter.notifyDataSetChanged();
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (fileList.size() > 0) {
                uploadPhotoFile(fileList);
            } else {
                getHostActivity().runOnUiThread(() -> {
                    closePrograssBar();
                    setupAddAction();
                    myAdapter.notifyDataSetChanged();
                });
            }
        }
    }

    /**
     * Same one-at-a-time chain as uploadPhotoFile, but coverList is consumed in step with fileList
     * so each video keeps the cover made for it.
     */
    private void uploadVideoFile(List<String> fileList, List<String> coverList) {
        if (fileList.size() <= 0) {
            return;
        }
        try {
            File file = new File(fileList.get(0));
            // A missing or empty cover entry is treated as no cover.
            String cover = coverList.size() > 0 ? coverList.get(0) : "";
            if (coverList.size() > 0) {
                coverList.remove(0);
            }
            fileList.remove(0);
            if (file.exists()) {
                App.getInstance().fileUploadMan.threadPoolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        FileInfoBean coverInfoBean = null;
                        if (!TextUtils.isEmpty(cover)) {
                            coverInfoBean = App.getInstance().fileUploadMan.uploadFile(new File(cover), Constants.CLASS_RECORD
                                    + Calendar.getInstance().get(Calendar.YEAR) + "/" + (Calendar.getInstance().get(Calendar.MONTH) + 1)
                                    + "/" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                        }
                        // The video is uploaded with its cover's URL, or an empty string when
                        // there was no cover or its upload failed.
                        FileInfoBean fileInfoBean = App.getInstance().fileUploadMan.uploadVideoFile(file, coverInfoBean == null ? "" : coverInfoBean.getFileUrl(), Constants.CLASS_RECORD
                                + Calendar.getInstance().get(Calendar.YEAR) + "/" + (Calendar.getInstance().get(Calendar.MONTH) + 1)
                                + "/" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                        if (fileInfoBean != null) {
                            getHostActivity().runOnUiThread(() -> {
                                urlList.add(fileInfoBean);
                                myAdapter.notifyDataSetChanged();
                            });
                        }
                        if (fileList.size() > 0) {
                            uploadVideoFile(fileList, coverList);
                        } else {
                            getHostActivity().runOnUiThread(() -> {
                                closePrograssBar();
                                setupAddAction();
                                myAdapter.notifyDataSetChanged();
                            });
                        }
                    }
                });
            } else {
                if (fileList.size() > 0) {
                    uploadVideoFile(fileList, coverList);
                } else {
                    getHostActivity().runOnUiThread(() -> {
                        closePrograssBar();
                        setupAddAction();
                        myAdapter.notifyDataSetChanged();
                    });
                }
            }
        } catch (NullPointerException e1) {
            e1.printStackTrace();
            toast("文件异常");
            fileList.remove(0);
            if (coverList.size() > 0) {
                coverList.remove(0);
            }
            if (fileList.size() > 0) {
                uploadVideoFile(fileList, coverList);
            } else {
                getHostActivity().runOnUiThread(() -> {
                    closePrograssBar();
                    setupAddAction();
                    myAdapter.notifyDataSetChanged();
                });
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            if (fileList.size() > 0) {
                uploadVideoFile(fileList, coverList);
            } else {
                getHostActivity().runOnUiThread(() -> {
                    closePrograssBar();
                    setupAddAction();
                    myAdapter.notifyDataSetChanged();
                });
            }
        }
    }

    /**
     * Derives all controls from the list sizes. With nine images or videos and two recordings, the
     * photo, video and handwriting buttons are disabled at half opacity, audio stays enabled, the
     * scroll view replaces the lone editor and both grids show.
     */
    private void setupAddAction() {
        if (urlList.size() >= 9) {
            ll_activity_class_record_add_photo.setEnabled(false);
            ll_activity_class_record_add_photo.setAlpha(0.5F);
            ll_activity_class_record_add_video.setEnabled(false);
            ll_activity_class_record_add_video.setAlpha(0.5F);
            ll_activity_class_record_add_hand_write.setEnabled(false);
            ll_activity_class_record_add_hand_write.setAlpha(0.5F);
        } else {
            ll_activity_class_record_add_photo.setEnabled(true);
            ll_activity_class_record_add_photo.setAlpha(1F);
            ll_activity_class_record_add_video.setEnabled(true);
            ll_activity_class_record_add_video.setAlpha(1F);
            ll_activity_class_record_add_hand_write.setEnabled(true);
            ll_activity_class_record_add_hand_write.setAlpha(1F);
        }
        if (audioList.size() >= 9) {
            ll_activity_class_record_add_audio.setEnabled(false);
            ll_activity_class_record_add_audio.setAlpha(0.5F);
        } else {
            ll_activity_class_record_add_audio.setEnabled(true);
            ll_activity_class_record_add_audio.setAlpha(1F);
        }
        // With any attachment the text is edited inside the scroll view next to the grids; the
        // standalone editor is used only while there are none.
        if (urlList.size() + audioList.size() > 0) {
            etv_activity_class_record_add.setVisibility(View.GONE);
            sv_activity_class_record_add.setVisibility(View.VISIBLE);
        } else {
            etv_activity_class_record_add.setVisibility(View.VISIBLE);
            sv_activity_class_record_add.setVisibility(View.GONE);
        }
        if (urlList.size() <= 0) {
            rv_activity_class_record_add_photo.setVisibility(View.GONE);
        } else {
            rv_activity_class_record_add_photo.setVisibility(View.VISIBLE);
        }
        if (audioList.size() <= 0) {
            rv_activity_class_record_add_audio.setVisibility(View.GONE);
        } else {
            rv_activity_class_record_add_audio.setVisibility(View.VISIBLE);
        }
        // Same empty rule as the confirm click; the lighter text colour marks the disabled state.
        if (TextUtils.isEmpty(et_activity_class_record_add.getText().toString()) && urlList.size() <= 0 && audioList.size() <= 0) {
            ctv_activity_class_record_confirm.setEnabled(false);
            ctv_activity_class_record_confirm.setTextColor(Color.parseColor("#B5C7FF"));
        } else {
            ctv_activity_class_record_confirm.setEnabled(true);
            ctv_activity_class_record_confirm.setTextColor(Color.parseColor("#0357E2"));
        }
    }

    /**
     * Uploads one recording with its duration string on the pool, then closes progress and
     * refreshes the grid on the UI thread whether or not the upload returned a result.
     */
    private void uploadAudio(File file, String time) {
        try {
            if (file.exists()) {
                App.getInstance().fileUploadMan.threadPoolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        FileInfoBean fileInfoBean = App.getInstance().fileUploadMan.uploadAudioFile(file, time, Constants.CLASS_RECORD
                                + Calendar.getInstance().get(Calendar.YEAR) + "/" + (Calendar.getInstance().get(Calendar.MONTH) + 1)
                                + "/" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                        if (fileInfoBean != null) {
                            // The result is appended on the pool thread; the refresh that follows
                            // runs on the UI thread.
                            audioList.add(fileInfoBean);
                        }
                        getHostActivity().runOnUiThread(() -> {
                            closePrograssBar();
                            setupAddAction();
                            myAudioAdapter.notifyDataSetChanged();
                        });
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            getHostActivity().runOnUiThread(() -> {
                closePrograssBar();
                setupAddAction();
                myAudioAdapter.notifyDataSetChanged();
            });
        }
    }

    /**
     * Grid over urlList: videos get a play badge and a cover or extracted frame, images are loaded
     * with their stored rotation, and tapping an item opens the preview.
     */
    private class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ContentHolder(LayoutInflater.from(ClassRecordAddActivity.this).inflate(R.layout.item_fragment_dialog_target_main, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            //加载图片
            if (FileUtil.isVideo(urlList.get(position).getFileUrl())) {
                ((ContentHolder) holder).iv_item_fragment_dialog_target_main.setRotation(0);
                ((ContentHolder) holder).cll_item_fragment_dialog_target_main_delete.setVisibility(View.VISIBLE);
                ((ContentHolder) holder).iv_item_video_play.setVisibility(View.VISIBLE);
                ((ContentHolder) holder).cll_item_fragment_dialog_target_main_delete.setOnClickListener(new NoDoubleClickListener() {
                    // Deletion uses the holder's binding position at click time, not the bind-time
                    // position, because earlier deletions shift later items.
                    @Override
                    protected void onNoDoubleClick(View v) {
                        urlList.remove(holder.getBindingAdapterPosition());
                        myAdapter.notifyDataSetChanged();
                        setupAddAction();
                    }
                });
                // With no stored cover, a frame is pulled from the remote video on a new thread
                // for each bind and set on the UI thread.
                if (TextUtils.isEmpty(urlList.get(position).getCover())) {
                    new Thread(() -> {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        try {
                            // The empty header map selects the URL-with-headers overload of
                            // setDataSource needed for a remote address.
                            retriever.setDataSource(urlList.get(holder.getBindingAdapterPosition()).getFileUrl(), new HashMap<String, String>());
                            final Bitmap bitmap = retriever.getFrameAtTime();
                            runOnUiThread(() -> ((ContentHolder) holder).iv_item_fragment_dialog_target_main.setImageBitmap(bitmap));
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                retriever.release();
                            } catch (IOException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    }).start();
                } else {
                    // A stored cover is loaded with Glide, falling back to a placeholder image on
                    // error.
                    Glide.with(App.getInstance()).load(urlList.get(position).getCover())
                            .error(R.mipmap.img_activity_class_receive_file_cover)
                            .into(((ContentHolder) holder).iv_item_fragment_dialog_target_main);
                }
            } else {
                ((ContentHolder) holder).iv_item_fragment_dialog_target_main.setRotation(urlList.get(position).getRotate());
                ((ContentHolder) holder).iv_item_video_play.setVisibility(View.GONE);
                ((ContentHolder) holder).cll_item_fragment_dialog_target_main_delete.setVisibility(View.VISIBLE);
                ((ContentHolder) holder).cll_item_fragment_dialog_target_main_delete.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        urlList.remove(holder.getBindingAdapterPosition());
                        myAdapter.notifyDataSetChanged();
                        setupAddAction();
                    }
                });
                // Images load straight from their URL; the rotation set just above comes from the
                // bean, so rotations saved in the preview show here after a refresh.
                Glide.with(App.getInstance()).load(urlList.get(position).getFileUrl())
                        .error(R.mipmap.img_activity_class_receive_file_cover)
                        .into(((ContentHolder) holder).iv_item_fragment_dialog_target_main);
            }
            ((ContentHolder) holder).iv_item_fragment_dialog_target_main.setOnClickListener(new NoDoubleClickListener() {
                // The preview index is shifted by the recording count because mediaList lists
                // recordings first: with two recordings, tapping grid position 3 opens index 5.
                @Override
                protected void onNoDoubleClick(View v) {
                    mediaList.clear();
                    mediaList.addAll(audioList);
                    mediaList.addAll(urlList);
                    showPreviewDialog(holder.getBindingAdapterPosition() + audioList.size());
                }
            });
            ViewGroup.LayoutParams parm = ((ContentHolder) holder).ll_item_fragment_dialog_target_main.getLayoutParams();
            // Square-ish sizing: height is the grid width divided by the nine spans, less twice
            // the padding and twice the margin, so 990 px with padding 6 and margin 4 gives 110 -
            // 12 - 8 = 90.
            parm.height = photoGrid.getWidth() / photoGrid.getSpanCount() - ((ContentHolder) holder).ll_item_fragment_dialog_target_main.getPaddingLeft() * 2
                    - ((ViewGroup.MarginLayoutParams) parm).leftMargin * 2;
        }

        @Override
        public int getItemCount() {
            return urlList.size();
        }

        private class ContentHolder extends RecyclerView.ViewHolder {
            LinearLayout ll_item_fragment_dialog_target_main;
            RoundImageView iv_item_fragment_dialog_target_main;
            ColorLinearLayout cll_item_fragment_dialog_target_main_delete;
            ImageView iv_item_video_play;

            public ContentHolder(View itemView) {
                super(itemView);
                ll_item_fragment_dialog_target_main = itemView.findViewById(R.id.ll_item_fragment_dialog_target_main);
                iv_item_fragment_dialog_target_main = itemView.findViewById(R.id.iv_item_fragment_dialog_target_main);
                cll_item_fragment_dialog_target_main_delete = itemView.findViewById(R.id.cll_item_fragment_dialog_target_main_delete);
                iv_item_video_play = itemView.findViewById(R.id.iv_item_video_play);
            }
        }
    }

    /**
     * Grid over audioList: each item shows its length, can be deleted, and opens the preview at
     * its own position, since recordings come first in mediaList.
     */
    private class MyAudioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ContentHolder(LayoutInflater.from(ClassRecordAddActivity.this).inflate(R.layout.item_fragment_class_record_add_audio, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ContentHolder) holder).cll_item_fragment_class_record_add_audio_delete.setVisibility(View.VISIBLE);
            ((ContentHolder) holder).cll_item_fragment_class_record_add_audio_delete.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    audioList.remove(holder.getBindingAdapterPosition());
                    myAudioAdapter.notifyDataSetChanged();
                    setupAddAction();
                }
            });
            ((ContentHolder) holder).crl_item_fragment_class_record_add_audio.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    mediaList.clear();
                    mediaList.addAll(audioList);
                    mediaList.addAll(urlList);
                    showPreviewDialog(holder.getBindingAdapterPosition());
                }
            });
            MediaPlayer mp = new MediaPlayer();
            try {
                // Each bind prepares a new MediaPlayer asynchronously through the caching proxy just
                // to read the length, then releases it. It is shown in whole seconds with a "
                // suffix, so 12345 ms reads 12".
                String proxyUrl = App.getProxy(ClassRecordAddActivity.this).getProxyUrl(audioList.get(position).getFileUrl());
                mp.setDataSource(proxyUrl);
                mp.setLooping(false);
                mp.setOnPreparedListener(mediaPlayer -> {
                    ((ContentHolder) holder).tv_item_fragment_class_record_add_audio.setText((mp.getDuration() / 1000) + "\"");
                    mp.release();
                });
                // Returning true marks the error as handled, so the completion callback does not
                // follow; the temporary player is released either way.
                mp.setOnErrorListener((mediaPlayer, what, extra) -> {
                    mp.release();
                    return true;
                });
                mp.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                mp.release();
            }
            ViewGroup.LayoutParams parm = ((ContentHolder) holder).ll_item_fragment_class_record_add_audio.getLayoutParams();
            // Width is the grid width divided by six spans, so a 720 px grid gives 120 px items.
            parm.width = audioGrid.getWidth() / audioGrid.getSpanCount();
        }

        @Override
        public int getItemCount() {
            return audioList.size();
        }

        private class ContentHolder extends RecyclerView.ViewHolder {
            LinearLayout ll_item_fragment_class_record_add_audio;
            ColorRelativeLayout crl_item_fragment_class_record_add_audio;
            TextView tv_item_fragment_class_record_add_audio;
            ColorLinearLayout cll_item_fragment_class_record_add_audio_delete;

            public ContentHolder(View itemView) {
                super(itemView);
                ll_item_fragment_class_record_add_audio = itemView.findViewById(R.id.ll_item_fragment_class_record_add_audio);
                crl_item_fragment_class_record_add_audio = itemView.findViewById(R.id.crl_item_fragment_class_record_add_audio);
                tv_item_fragment_class_record_add_audio = itemView.findViewById(R.id.tv_item_fragment_class_record_add_audio);
                cll_item_fragment_class_record_add_audio_delete = itemView.findViewById(R.id.cll_item_fragment_class_record_add_audio_delete);
            }
        }
    }

    /**
     * Stops any audio, its clock and any video player, then shows the mediaList item whose index
     * is stored in the preview view's tag, choosing the image, audio or video layout by URL.
     */
    private void setupPreviewData() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
        }
        if (handler.hasMessages(MSG_WHAT_UPDATE_PLAY_TIME)) {
            handler.removeMessages(MSG_WHAT_UPDATE_PLAY_TIME);
        }
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        // The tag is the single source of the current index: showPreviewDialog sets it and the
        // previous and next buttons move it.
        int i = (int) ziv_pop_static_show_preview.getTag(R.id.ziv_pop_static_show_preview);
        ziv_pop_static_show_preview.setRotation(0);
        siv_imageView.setRotation(0);
        siv_imageView.setVisibility(View.GONE);
        String path = mediaList.get(i).getFileUrl();
        if (FileUtil.isImage(path)) {
            ziv_pop_static_show_preview.setBackgroundColor(Color.TRANSPARENT);
            ziv_pop_static_show_preview.setVisibility(View.GONE);
            iv_pop_static_show_preview_play.setVisibility(View.GONE);
            siv_imageView.setVisibility(View.VISIBLE);
            siv_imageView.setMaxScale(10f);
            siv_imageView.setMinScale(0.2f);
            iv_pop_static_show_preview_left.setVisibility(View.VISIBLE);
            iv_pop_static_show_preview_right.setVisibility(View.VISIBLE);
            tv_pop_static_show_preview_play.setVisibility(View.GONE);
            spv_player.setVisibility(View.GONE);
            // downloadOnly fetches the image to a local file because the subsampling view is given
            // a file path; the saved rotation is applied once the file is ready.
            Glide.with(App.getInstance()).downloadOnly().load(mediaList.get(i).getFileUrl())
                    .listener(new RequestListener<File>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                            siv_imageView.setVisibility(View.VISIBLE);
                            siv_imageView.resetScaleAndCenter();
                            siv_imageView.setRotation(mediaList.get(i).getRotate());
                            siv_imageView.setImage(ImageSource.uri(resource.getAbsolutePath()));
                            return false;
                        }
                    }).preload();

        } else if (FileUtil.isAudio(path)) {
            // Audio shows a placeholder background and a play button; playback starts only when
            // the placeholder is tapped.
            ziv_pop_static_show_preview.setVisibility(View.VISIBLE);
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

            // A new player is built for each video item. The previous one is released before it.
            player = new ExoPlayer.Builder(ClassRecordAddActivity.this).build();
// Set the media item to be played.
            player.setMediaItem(MediaItem.fromUri(path));
// Bind the player to the view.
            spv_player.setPlayer(player);

// Prepare the player.
            player.prepare();
        }
    }

    /**
     * 显示预览dialog
     *
     * @param index
     */
    private void showPreviewDialog(int index) {
        // Builds a full-screen preview over mediaList starting at index, with rotate buttons for
        // images, previous and next navigation, and tap-to-play for audio; rotations are written
        // back to the beans when moving or closing.
        DisplayMetrics dm = new DisplayMetrics();
        getHostActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        //先把上个弹窗关掉
        if (previewDialog != null && previewDialog.isVisible()) {
            previewDialog.dismissAllowingStateLoss();
        }
        previewDialog = CommonDialog.init().setLayoutId(R.layout.pop_static_show_preview);
        previewDialog.setConvertListener(new ViewConvertListener() {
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
                spv_player = holder.getView(R.id.spv_player);
                siv_imageView = holder.getView(R.id.siv_imageView);
                // The start index is stored in the tag before setupPreviewData, which reads it.
                ziv_pop_static_show_preview.setTag(R.id.ziv_pop_static_show_preview, index);
                setupPreviewData();
                tv_pop_static_show_preview_close.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        previewDialog.dismissAllowingStateLoss();
                    }
                });
                siv_imageView.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        previewDialog.dismissAllowingStateLoss();
                    }
                });
                // Rotation buttons turn only the view by 90 degrees; the value reaches the bean on
                // navigation or dismissal.
                iv_pop_static_show_preview_left.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        siv_imageView.setRotation(siv_imageView.getRotation() - 90f);
                    }
                });
                iv_pop_static_show_preview_right.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        siv_imageView.setRotation(siv_imageView.getRotation() + 90f);
                    }
                });
                iv_pop_static_show_preview_last.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        int index = (int) ziv_pop_static_show_preview.getTag(R.id.ziv_pop_static_show_preview);
                        // The view rotation modulo 360 is written back when it differs; Java keeps
                        // the sign, so -90 stays -90 and 450 becomes 90. The grid is refreshed so
                        // the thumbnail turns too.
                        if (mediaList.get((Integer) ziv_pop_static_show_preview.getTag(R.id.ziv_pop_static_show_preview)).getRotate() != siv_imageView.getRotation() % 360) {
                            mediaList.get((Integer) ziv_pop_static_show_preview.getTag(R.id.ziv_pop_static_show_preview)).setRotate(((int) (siv_imageView.getRotation() % 360)));
                            myAdapter.notifyDataSetChanged();
                        }
                        if (index > 0) {
                            ziv_pop_static_show_preview.setTag(R.id.ziv_pop_static_show_preview, --index);
                        } else {
                            toast("已经是第一张了");
                            return;
                        }
                        String path = mediaList.get(index).getFileUrl();
                        if (TextUtils.isEmpty(path)) {
                            // An item with an empty URL is skipped by clicking again, which moves
                            // one more step from the already updated index.
                            v.callOnClick();
                        } else {
                            setupPreviewData();
                        }
                    }
                });
                iv_pop_static_show_preview_next.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        int index = (int) ziv_pop_static_show_preview.getTag(R.id.ziv_pop_static_show_preview);
                        if (mediaList.get((Integer) ziv_pop_static_show_preview.getTag(R.id.ziv_pop_static_show_preview)).getRotate() != siv_imageView.getRotation() % 360) {
                            mediaList.get((Integer) ziv_pop_static_show_preview.getTag(R.id.ziv_pop_static_show_preview)).setRotate(((int) (siv_imageView.getRotation() % 360)));
                            myAdapter.notifyDataSetChanged();
                        }
                        // The index stops at the last item and shows a toast instead of wrapping.
                        if (index < mediaList.size() - 1) {
                            ziv_pop_static_show_preview.setTag(R.id.ziv_pop_static_show_preview, ++index);
                        } else {
                            toast("已经是最后一张了");
                            return;
                        }
                        String path = mediaList.get(index).getFileUrl();
                        if (TextUtils.isEmpty(path)) {
                            v.callOnClick();
                        } else {
                            setupPreviewData();
                        }
                    }
                });
                // Tapping the main view closes the dialog for images; for audio it toggles
                // playback of the item through the caching proxy.
                ziv_pop_static_show_preview.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        int index = (int) ziv_pop_static_show_preview.getTag(R.id.ziv_pop_static_show_preview);
                        ziv_pop_static_show_preview.setRotation(0);
                        String path = mediaList.get(index).getFileUrl();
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
                                    String proxyUrl = App.getProxy(ClassRecordAddActivity.this).getProxyUrl(path);
                                    mMediaPlayer.setDataSource(proxyUrl);
                                    mMediaPlayer.setLooping(false);
                                    mMediaPlayer.prepare();
                                    mMediaPlayer.setOnPreparedListener(mediaPlayer -> {
                                        mMediaPlayer.start();
                                        int duration = mMediaPlayer.getDuration() / 1000;
                                        // Length is shown as minutes and zero-padded seconds, so
                                        // 75 seconds reads "1:15".
                                        tv_pop_static_show_preview_play.setText(duration / 60 + ":" + (duration % 60 < 10 ? "0" : "") + duration % 60);
                                        Message tempMsg = new Message();
                                        tempMsg.what = MSG_WHAT_UPDATE_PLAY_TIME;
                                        tempMsg.arg1 = 0;
                                        handler.sendMessage(tempMsg);
                                    });
                                    mMediaPlayer.setOnCompletionListener(mediaPlayer -> {
                                        if (mMediaPlayer != null) {
                                            mMediaPlayer.reset();
                                        }
                                        if (handler.hasMessages(MSG_WHAT_UPDATE_PLAY_TIME)) {
                                            handler.removeMessages(MSG_WHAT_UPDATE_PLAY_TIME);
                                        }
                                        iv_pop_static_show_preview_play.setImageResource(R.mipmap.img_audio_play);
                                    });
                                    iv_pop_static_show_preview_play.setImageResource(R.mipmap.img_audio_pause);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });

            }
        }).setDimAmount(0.5f)
                .setGravity(Gravity.CENTER)
                .setWidth((int) DensityUtil.px2dp(this, dm.widthPixels))
                .setHeight((int) DensityUtil.px2dp(this, dm.heightPixels))
                .setOutCancel(true)
                .show(getSupportFragmentManager())
                .setOnDismissListener(dialogInterface -> {
                    // On close, the current item's rotation is saved, both players are stopped and
                    // the playback clock is removed.
                    if (mediaList.get((Integer) ziv_pop_static_show_preview.getTag(R.id.ziv_pop_static_show_preview)).getRotate() != siv_imageView.getRotation() % 360) {
                        mediaList.get((Integer) ziv_pop_static_show_preview.getTag(R.id.ziv_pop_static_show_preview)).setRotate(((int) (siv_imageView.getRotation() % 360)));
                        myAdapter.notifyDataSetChanged();
                    }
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
     * Stops a session already in progress before starting, and disables the audio button until
     * stopRecord enables it again.
     */
    public void startRecord() {
        if (RecordManager.getInstance().getState() == RecordHelper.RecordState.RECORDING) {
            RecordManager.getInstance().stop();
        }
        try {
            ll_activity_class_record_add_audio.setEnabled(false);
            RecordManager.getInstance().start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the record clock first so no tick follows, and stops the recorder only when it is
     * recording, so the repeated calls from re-record, dismissal and onStop add nothing extra.
     */
    public void stopRecord() {
        if (handler.hasMessages(MSG_WHAT_UPDATE_RECORD_TIME)) {
            handler.removeMessages(MSG_WHAT_UPDATE_RECORD_TIME);
        }
        ll_activity_class_record_add_audio.setEnabled(true);
        if (RecordManager.getInstance().getState() == RecordHelper.RecordState.RECORDING) {
            RecordManager.getInstance().stop();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
        }
        if (player != null && player.isPlaying()) {
            player.stop();
            player.release();
        }
        stopRecord();
        if (handler.hasMessages(MSG_WHAT_UPDATE_PLAY_TIME)) {
            handler.removeMessages(MSG_WHAT_UPDATE_PLAY_TIME);
        }
        if (handler.hasMessages(MSG_WHAT_UPDATE_RECORD_TIME)) {
            handler.removeMessages(MSG_WHAT_UPDATE_RECORD_TIME);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closePrograssBar();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_record_add);
        findView();
        getParam();
        initView();
        // Bound to the main looper, so every tick updates views on the UI thread.
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_WHAT_UPDATE_RECORD_TIME:
                        // At 7 seconds the text reads "0:07" and the tag holds 7; at 60 it reads
                        // "1:00", the tag holds 60 and clicking the button runs its stop branch
                        // instead of scheduling another tick one second later.
                        tv_pop_class_record_add_record_time.setText(msg.arg1 < 60 ? ("0:" + ((msg.arg1 % 60) < 10 ? "0" + (msg.arg1 % 60) : (msg.arg1 % 60))) : "1:00");
                        tv_pop_class_record_add_record_time.setTag(R.id.tv_pop_class_record_add_record_time, msg.arg1 >= 60 ? 60 : msg.arg1 % 60);
                        Message tempMsg = new Message();
                        if (msg.arg1 == 60) {
                            tv_pop_class_record_add_record_confirm.callOnClick();
                        } else {
                            tempMsg.what = MSG_WHAT_UPDATE_RECORD_TIME;
                            tempMsg.arg1 = msg.arg1 + 1;
                            handler.sendMessageDelayed(tempMsg, 1000L);
                        }
                        break;
                    case MSG_WHAT_UPDATE_PLAY_TIME:
                        if (tv_pop_static_show_preview_play != null) {
                            // Preview text shows position and length as "0:ss / 0:ss", so 8500 ms
                            // into a 42000 ms clip reads "0:08 / 0:42"; each dialog's view is
                            // written only once it has been set.
                            tv_pop_static_show_preview_play.setText("0:" + (mMediaPlayer.getCurrentPosition() / 1000 < 10 ? ("0" + (mMediaPlayer.getCurrentPosition() / 1000)) : (mMediaPlayer.getCurrentPosition() / 1000)) + " / 0:" + (mMediaPlayer.getDuration() / 1000 < 10 ? ("0" + (mMediaPlayer.getDuration() / 1000)) : (mMediaPlayer.getDuration() / 1000)));
                        }
                        if (tv_pop_class_record_add_record_time != null) {
                            tv_pop_class_record_add_record_time.setText(mMediaPlayer.getCurrentPosition() / 1000 < 60 ? ("0:" + ((mMediaPlayer.getCurrentPosition() / 1000 % 60) < 10 ? "0" + (mMediaPlayer.getCurrentPosition() / 1000 % 60) : (mMediaPlayer.getCurrentPosition() / 1000 % 60))) : "1:00");
                        }
                        Message tempMsg2 = new Message();
                        tempMsg2.what = MSG_WHAT_UPDATE_PLAY_TIME;
                        tempMsg2.arg1 = msg.arg1 + 1;
                        // Reschedules itself every 200 ms until completion, re-record, a new
                        // preview item, dismissal or onStop removes the message.
                        handler.sendMessageDelayed(tempMsg2, 200);
                        break;
                }
            }
        };
    }


    /**
     * Blocking frame grab used off the main thread by the video branch; it returns the retriever's
     * chosen frame, which may be null, and always releases the retriever.
     */
    public static Bitmap getVideoThumb(String path) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(path);
            return media.getFrameAtTime();
        } finally {
            try {
                media.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
