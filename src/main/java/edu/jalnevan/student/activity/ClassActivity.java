/*
 * Runs the in-class screen: a row of tabs, each showing one fragment in a shared container, plus a
 * menu that opens a master list dialog, leaves the lesson or shows a classroom code dialog with a
 * QR image. onCreate binds the views, adds all eleven tab fragments in one transaction with only
 * the course tab visible, and registers a main-thread Handler with the SocketClient singleton.
 * Socket messages and events switch tabs by calling a tab view's own click listener, so every
 * switch runs through setCheck and changeFragment. The field current records the visible fragment;
 * changeFragment hides it, and back presses, activity results and the app-visibility message are
 * routed by it. The code dialog is built once and reused, and its view fields stay null until it
 * is first shown, which the callbacks check before writing.
 */
package edu.jalnevan.student.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import edu.jalnevan.student.R;
import edu.jalnevan.student.core.BaseActivity;
import edu.jalnevan.student.core.EventTag;
import edu.jalnevan.student.core.MyEvent;
import edu.jalnevan.student.fragment.AppFragment;
import edu.jalnevan.student.fragment.BoardFragment;
import edu.jalnevan.student.fragment.BroadCastScreenFragment;
import edu.jalnevan.student.fragment.CourseFragment;
import edu.jalnevan.student.fragment.EvaluationFragment;
import edu.jalnevan.student.fragment.ExerciseFragment;
import edu.jalnevan.student.fragment.MasterListDialogFragment;
import edu.jalnevan.student.fragment.ShowFragmentNew;
import edu.jalnevan.student.fragment.TargetFragment;
import edu.jalnevan.student.fragment.file.StudentFileFragment;
import edu.jalnevan.student.fragment.home.ClassWebFragment;
import edu.jalnevan.student.fragment.interaction.InteractionMainFragment;
import edu.jalnevan.student.manager.BroadcastManager;
import edu.jalnevan.student.netty.client.SocketApi;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.student.pops.ClassMenuPopWindow;
import edu.jalnevan.student.util.DialogUtil;
import edu.jalnevan.student.util.NoDoubleClickListener;
import edu.jalnevan.student.util.SubjectUtil;
import edu.jalnevan.student.weiget.ColorTextView;
import edu.jalnevan.view_lib.util.MyLogger;

import java.util.HashMap;

import the.flash.bean.interactive.ChooseAnswerDataBean;
import the.flash.protocol.command.SocketCallBack;
import the.flash.protocol.command.broad.interactive.ChooseAnswerBroad;
import the.flash.protocol.command.broad.other.OtherSetChangeBoard;
import the.flash.protocol.command.response.other.OtherSetTeacherGetResponse;
import the.flash.protocol.command.response.other.TeacherGetOnlineStudentsResponse;

/**
 * 班级页面
 */
public class ClassActivity extends BaseActivity {
    /**
     * Top bar row that setOrientation shows in landscape and hides in portrait.
     */
    private LinearLayout ll_activity_class_top_horizontal;

    private ImageView iv_activity_class_exit;
    private ImageView iv_activity_class_record;
    /**
     * These three are looked up again from codeDialog on every showCodeDialog call and are null
     * before the first one, so callbacks null-check them.
     */
    ImageView ivClose;
    ImageView ivCode;
    TextView tvCode;

    private ColorTextView ctvTarget;
    private ColorTextView ctvCourse;
    private ColorTextView ctvEvaluation;
    private ColorTextView ctvScreen;
    private ColorTextView ctvShow;
    private ColorTextView ctvBoard;
    private ColorTextView ctvInteraction;
    private ColorTextView ctvPush;
    private ColorTextView ctvApp;
    private ColorTextView ctvExercise;
    private ColorTextView ctvWeb;
    private ColorTextView tvClassName;    //班级名
    private ImageView iv_subject;
    /**
     * Built on the first tap of the exit icon and reused for every later tap; onDestroy dismisses
     * it and clears the field.
     */
    ClassMenuPopWindow classMenuPopWindow;

    private ImageView ivActivityClassTarget;
    private ImageView ivActivityClassCourse;
    private ImageView ivActivityClassEvaluation;
    private ImageView ivActivityClassScreen;
    private ImageView ivActivityClassShow;
    private ImageView ivActivityClassBoard;
    private ImageView ivActivityClassInteraction;
    private ImageView ivActivityClassPush;
    private ImageView ivActivityClassApp;
    private ImageView ivActivityClassExercise;
    private ImageView ivActivityClassWeb;
    /**
     * The web tab is driven by this container's click listener rather than by ctvWeb; its
     * visibility follows SocketClient.isShowWeb().
     */
    private LinearLayout llWeb;

    private ShowFragmentNew showFragment;
    /**
     * Created once by showCodeDialog and kept after being dismissed, so later calls reuse the same
     * window and views; isShowing() on it gates every write from socket callbacks.
     */
    private Dialog codeDialog;
    private CourseFragment courseFragment;
    private ExerciseFragment exerciseFragment;
    private EvaluationFragment evaluationFragment;
    private TargetFragment targetFragment;
    private StudentFileFragment studentFileFragment;
    private BoardFragment boardFragment;
    private BroadCastScreenFragment broadCastScreenFragment;
    private AppFragment appFragment;
    /**
     * The fragment now shown in R.id.holder; changeFragment hides this one, so it must be set (by
     * initFragment) before any tab switch.
     */
    private Fragment current;
    /**
     * Time of the last course tap that switched tabs; starting at 0 makes the first tap always
     * switch.
     */
    private long courseDoubleTime = 0;
    /**
     * Same role as courseDoubleTime, for the web tab.
     */
    private long webDoubleTime = 0;
    private ClassWebFragment classWebFragment;
    private InteractionMainFragment interactionMainFragment;
    /**
     * Container of the app tab, shown or hidden from SocketClient.isShowStuApp().
     */
    private LinearLayout ll_app;
    private TextView tv_dialog_activity_class_record_subject;
    private TextView tv_dialog_activity_class_record_name;
    private TextView tv_dialog_activity_class_record_class;
    /**
     * Null until the code dialog is first shown; the STUDENT_CONNECT_CHANGE branch uses that null
     * as its signal to do nothing.
     */
    private TextView tv_dialog_activity_class_record_online;
    /**
     * Registered with SocketClient in onCreate and unregistered in onDestroy.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class);
        iv_subject = findViewById(R.id.iv_subject);
        tvClassName = findViewById(R.id.tv_class_name);
        ctvTarget = findViewById(R.id.ctv_target);
        ivActivityClassTarget = findViewById(R.id.iv_activity_class_target);

        ctvCourse = findViewById(R.id.ctv_course);
        ivActivityClassCourse = findViewById(R.id.iv_activity_class_course);
        ctvExercise = findViewById(R.id.ctv_exercise);
        ivActivityClassExercise = findViewById(R.id.iv_activity_class_exercise);
        ctvScreen = findViewById(R.id.ctv_screen);
        ivActivityClassScreen = findViewById(R.id.iv_activity_class_screen);
        ctvShow = findViewById(R.id.ctv_show);
        ivActivityClassShow = findViewById(R.id.iv_activity_class_show);
        ctvBoard = findViewById(R.id.ctv_board);
        ivActivityClassBoard = findViewById(R.id.iv_activity_class_board);
        ctvInteraction = findViewById(R.id.ctv_interaction);
        ivActivityClassInteraction = findViewById(R.id.iv_activity_class_interaction);
        ctvEvaluation = findViewById(R.id.ctv_evaluation);
        ivActivityClassEvaluation = findViewById(R.id.iv_activity_class_evaluation);
        ctvPush = findViewById(R.id.ctv_push);
        ivActivityClassPush = findViewById(R.id.iv_activity_class_push);
        ctvApp = findViewById(R.id.ctv_app);
        ivActivityClassApp = findViewById(R.id.iv_activity_class_app);

        llWeb = findViewById(R.id.ll_web);
        ctvWeb = findViewById(R.id.ctv_web);
        ivActivityClassWeb = findViewById(R.id.iv_activity_class_web);
        iv_activity_class_record = findViewById(R.id.iv_activity_class_record);
        iv_activity_class_exit = findViewById(R.id.iv_activity_class_exit);
        ll_activity_class_top_horizontal = findViewById(R.id.ll_activity_class_top_horizontal);
        ll_app = findViewById(R.id.ll_app);
        initClick();
        // Runs before the handler is registered, so current is already set when a message triggers
        // callOnClick on a tab.
        initFragment();
        // 首次进入出现课程列表
        setCheck(ctvCourse);

        // Looper.myLooper() inside onCreate is the main thread's looper, so handleMessage runs on
        // the UI thread and can touch views directly.
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case SocketClient.STUDENT_CONNECT_CHANGE:// 刷新在线学生数
                        try {
                            // The count is fetched only when the dialog exists and is showing;
                            // otherwise the message is ignored and showCodeDialog fetches a fresh
                            // count when it next opens.
                            if (null != tv_dialog_activity_class_record_online) {
                                if (null != codeDialog) {
                                    if (codeDialog.isShowing()) {
                                        SocketApi.getOnlineStudents(new SocketCallBack<TeacherGetOnlineStudentsResponse>() {
                                            @Override
                                            public void onSuccess(TeacherGetOnlineStudentsResponse response) {
                                                // The text is the size of the returned id list, e.g.
                                                // three ids give "已连接  3".
                                                tv_dialog_activity_class_record_online.setText("已连接  " + response.getIds().size());
                                            }

                                            @Override
                                            public void onFail(String msg) {
                                            }
                                        });
                                    }
                                }
                            } else {
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // These six message kinds all fall through to one event whose tag
                    // onMainTheadEvent maps to a click on the interaction tab, with msg.obj
                    // attached.
                    case SocketClient.EXAM_BOARD_START:
                    case SocketClient.EXAM_BOARD_ADD:
                    case SocketClient.VOTE_ADD:
                    case SocketClient.RUSH_CREATE:
                    case SocketClient.RUSH_START:
                    case SocketClient.CHOOSE_ANSWER_ADD:
                        postEvent(new MyEvent(EventTag.switchToInteractionMain, msg.obj));
                        break;
                    case SocketClient.OTHERSET_CHANGE:
                        // The cast assumes a message with this what always carries an
                        // OtherSetChangeBoard; any other payload throws ClassCastException here.
                        OtherSetChangeBoard otherSetChangeBoard = (OtherSetChangeBoard) msg.obj;
                        dealWithCodeChange(otherSetChangeBoard);
                        break;
                    case SocketClient.CHOOSE_ANSWER_STATE_CHANGE:
                        ChooseAnswerBroad.ChooseAnswerChangeBoard choose = (ChooseAnswerBroad.ChooseAnswerChangeBoard) msg.obj;
                        // Only states at or past StateChooseEnd switch tabs; earlier state changes
                        // are dropped.
                        if (choose.getChooseAnswerDataBean().getState() >= ChooseAnswerDataBean.StateChooseEnd) {
                            postEvent(new MyEvent(EventTag.switchToInteractionMain, msg.obj));
                        }
                        break;
                    case SocketClient.SHOW_STU_APP:
                        ll_app.setVisibility(SocketClient.getInstance().isShowStuApp() ? View.VISIBLE : View.GONE);
                        // If the app tab is on screen when this message arrives, the course tab is
                        // clicked so the user is moved off it, whether or not the app tab stayed
                        // visible.
                        if (current == appFragment)
                            ctvCourse.callOnClick();
                        break;
                    case SocketClient.SHOW_STU_WEB:
                        // Unlike the app case, the current tab is left as it is even when the web
                        // tab is hidden.
                        llWeb.setVisibility(SocketClient.getInstance().isShowWeb() ? View.VISIBLE : View.GONE);
                        break;
                    default:
                        break;
                }
            }
        };
        // Must be paired with unRegHandler in onDestroy so SocketClient stops being handed this
        // handler.
        SocketClient.getInstance().regHandler(handler);

        // 根据设置显示应用和网页入口
        ll_app.setVisibility(SocketClient.getInstance().isShowStuApp() ? View.VISIBLE : View.GONE);
        llWeb.setVisibility(SocketClient.getInstance().isShowWeb() ? View.VISIBLE : View.GONE);
    }

    /**
     * 处理课堂码变更广播，弹框正在显示时更新课堂码
     */
    private void dealWithCodeChange(OtherSetChangeBoard otherSetChangeBoard) {
        // The outer check avoids posting at all when no dialog is up; the inner check repeats it
        // because the dialog can be dismissed before the runnable runs.
        if (null != codeDialog && codeDialog.isShowing()) {
            runOnUiThread(() -> {
                if (null != codeDialog && codeDialog.isShowing()) {
                    if (null != tvCode) {
                        tvCode.setText(otherSetChangeBoard.getOtherSet().getCode());
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on each resume, so the class name and subject icon are re-read from SocketClient
        // whenever the screen returns to the foreground.
        setUserInfo();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so the handler is detached from SocketClient first.
        SocketClient.getInstance().unRegHandler(handler);
        super.onDestroy();
        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // dismissed here; a hidden one is left referenced.
        if (codeDialog != null && codeDialog.isShowing()) {
            codeDialog.dismiss();
            codeDialog = null;
        }
        if (null != classMenuPopWindow) {
            classMenuPopWindow.dismiss();
            classMenuPopWindow = null;
        }
    }

    private void setUserInfo() {
        // getClassInfo() is expected to be non-null here; unlike the subject list result it is not
        // checked.
        tvClassName.setText(SocketClient.getInstance().getClassInfo().getClassName());

        // Without a subject list result, an empty subject name goes to SubjectUtil, which then
        // picks the icon.
        if (null != SocketClient.getInstance().getSubjectListResult()) {
            iv_subject.setImageResource(SubjectUtil.getSubjectImg(SocketClient.getInstance().getSubjectListResult().getSubjectName()));
        } else
            iv_subject.setImageResource(SubjectUtil.getSubjectImg(""));
    }

    private void initClick() {
        // Each tab listener follows the same two steps: setCheck restyles the tab row, then
        // changeFragment swaps the visible fragment.
        ctvScreen.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                setCheck(ctvScreen);
                changeFragment(broadCastScreenFragment);
            }
        });

        ctvShow.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                setCheck(ctvShow);
                changeFragment(showFragment);
            }
        });

        ctvBoard.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                setCheck(ctvBoard);
                changeFragment(boardFragment);
            }
        });

        ctvCourse.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Taps more than 500 ms apart switch tabs; closer ones post a refresh instead.
                // E.g. taps at 1000 and 1300 ms: the second (300 ms) refreshes and leaves
                // courseDoubleTime at 1000, so a third at 1450 also refreshes, while one at 1600
                // switches again.
                if ((System.currentTimeMillis() - courseDoubleTime) > 500) {
                    courseDoubleTime = System.currentTimeMillis();
                    setCheck(ctvCourse);
                    changeFragment(courseFragment);
                } else {
                    postEvent(new MyEvent(EventTag.EventCourseRefresh));
                }
            }
        });

        ctvExercise.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                setCheck(ctvExercise);
                changeFragment(exerciseFragment);
            }
        });

        ctvInteraction.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                setCheck(ctvInteraction);
                changeFragment(interactionMainFragment);
            }
        });

        ctvTarget.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                setCheck(ctvTarget);
                changeFragment(targetFragment);
            }
        });

        ctvEvaluation.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                setCheck(ctvEvaluation);
                changeFragment(evaluationFragment);
            }
        });

        ctvPush.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                setCheck(ctvPush);
                changeFragment(studentFileFragment);
            }
        });

        ctvApp.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                setCheck(ctvApp);
                changeFragment(appFragment);
            }
        });

        // A plain OnClickListener, so this tab relies only on webDoubleTime for its 500 ms window.
        llWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Same window as the course tab: a second tap within 500 ms of the last switching
                // tap posts EventWebTabRefresh instead of switching.
                if ((System.currentTimeMillis() - webDoubleTime) > 500) {
                    webDoubleTime = System.currentTimeMillis();
                    setCheck(ctvWeb);
                    changeFragment(classWebFragment);
                } else {
                    postEvent(new MyEvent(EventTag.EventWebTabRefresh));
                }
            }
        });

        iv_activity_class_record.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                startActivity(new Intent(ClassActivity.this, ClassRecordActivity.class));
            }
        });

        iv_activity_class_exit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(final View view) {
                // The popup and its item handler are built once; every later tap reuses this
                // instance.
                if (null == classMenuPopWindow) {
                    classMenuPopWindow = new ClassMenuPopWindow(ClassActivity.this) {
                        @Override
                        protected void onItemClick(View v) {
                            // Three item ids are handled: tv_toggle opens the master list dialog,
                            // tv_back tries to leave the lesson, tv_code opens the code dialog;
                            // any other id does nothing.
                            if (v.getId() == R.id.tv_toggle) {
                                MasterListDialogFragment.newInstance(true, false).show(getSupportFragmentManager(), "MasterListDialogFragment");
                            } else if (v.getId() == R.id.tv_back) {
                                if (!SocketClient.getInstance().isLessonCanLeave()) {   //不能退出课堂
                                    // When leaving is blocked, a centred notice is shown and the
                                    // popup stays open; the notice's confirm button only dismisses
                                    // the notice.
                                    DialogUtil.showInCenter(getSupportFragmentManager(), R.layout.pop_leave_class_notice, (mHolder, dialog) -> {
                                        TextView tv_cleave_class_notice_content = mHolder.getView(R.id.tv_cleave_class_notice_content);
                                        ColorTextView tv_confirm = mHolder.getView(R.id.tv_confirm);
                                        tv_cleave_class_notice_content.setText("当前课堂不允许退出，请认真听讲");

                                        tv_confirm.setOnClickListener(new NoDoubleClickListener() {
                                            @Override
                                            protected void onNoDoubleClick(View v) {
                                                dialog.dismissAllowingStateLoss();
                                            }
                                        });
                                    }, dialog -> dialog.setContainerCancelable(true));
                                } else {
                                    // Inside this anonymous subclass, dismiss() is the popup's own
                                    // method, so the menu closes before leaveLesson() is called.
                                    dismiss();
                                    SocketClient.getInstance().leaveLesson();
                                }
                            } else if (v.getId() == R.id.tv_code) {
                                showCodeDialog();
                            }
                        }
                    };
                }
                classMenuPopWindow.show(view);
            }
        });
    }

    /**
     * 弹出二维码
     */
    final void showCodeDialog() {
        // Built only on the first call; the layout is inflated once and reused for the activity's
        // lifetime.
        if (codeDialog == null) {
            codeDialog = new Dialog(getHostActivity(), R.style.dialog);
            ViewGroup layout_mainLayout = (ViewGroup) LayoutInflater.from(getHostActivity()).inflate(R.layout.dialog_activity_class_code, null);
            codeDialog.setContentView(layout_mainLayout);
        }

        // Looked up from the same dialog each call, so these return the same views as before and
        // only fill the fields on the first call.
        ivClose = codeDialog.findViewById(R.id.iv_close);
        ivCode = codeDialog.findViewById(R.id.iv_code);
        tvCode = codeDialog.findViewById(R.id.tv_code);
        tv_dialog_activity_class_record_subject = codeDialog.findViewById(R.id.tv_dialog_activity_class_record_subject);
        tv_dialog_activity_class_record_name = codeDialog.findViewById(R.id.tv_dialog_activity_class_record_name);
        tv_dialog_activity_class_record_class = codeDialog.findViewById(R.id.tv_dialog_activity_class_record_class);
        tv_dialog_activity_class_record_online = codeDialog.findViewById(R.id.tv_dialog_activity_class_record_online);

        // Placeholder with no count until the online-students callback replaces it.
        tv_dialog_activity_class_record_online.setText("已连接    ");

        ivClose.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (null != codeDialog && codeDialog.isShowing()) {
                    codeDialog.dismiss();
                }
            }
        });
        // The two requests are sent before the dialog is shown below; the code callback writes
        // only while the dialog is showing.
        getCodeFromMaster();
        codeDialog.setCancelable(true);
        codeDialog.setCanceledOnTouchOutside(true);
        codeDialog.getWindow().setGravity(Gravity.CENTER);
        // A second call while the dialog is up refetches data but does not show it twice.
        if (!codeDialog.isShowing()) {
            codeDialog.show();
        }
    }

    private Bitmap createQRCode(String str) {
        // Requested width and height in pixels; the matrix returned is at least this size.
        final int ImgSize = 480;
        HashMap<EncodeHintType, Object> option = new HashMap<>();
        option.put(EncodeHintType.CHARACTER_SET, "UTF-8"); //设置编码
        option.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);//设置容错等级
        option.put(EncodeHintType.MARGIN, 1);   //控制二维码的空白边距
        try {
            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            BitMatrix bitMatrix = multiFormatWriter.encode(str, BarcodeFormat.QR_CODE, ImgSize, ImgSize, option); //设置二维码内容、编码样式、图片尺寸、设置参数
            // The loop bounds come from the matrix rather than ImgSize, so the bitmap always
            // matches the encoded matrix.
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) {
                    // Each set module becomes a black pixel, everything else white; 480 by 480
                    // means 230,400 setPixel calls on the calling thread.
                    bitmap.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK : Color.WHITE);
                }
            }
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // Reached only when encoding throws; the caller then passes this null straight to
        // setImageBitmap.
        return null;
    }


    /**
     * 显示主讲信息，并获取课堂码和在线人数
     */
    private void getCodeFromMaster() {
        // Teacher, subject and class labels are filled only when master info is present; otherwise
        // they keep their previous text.
        if (null != SocketClient.getInstance() && null != SocketClient.getInstance().getCurrentMasterInfo()) {
            tv_dialog_activity_class_record_subject.setText(SocketClient.getInstance().getCurrentMasterInfo().getSubjectName());
            tv_dialog_activity_class_record_name.setText(SocketClient.getInstance().getCurrentMasterInfo().getTeacherName());
            tv_dialog_activity_class_record_class.setText(SocketClient.getInstance().getCurrentMasterInfo().getClassName());
        }
        // Fetches the current classroom settings; the QR image is built from getQrcode() and the
        // visible code from getCode().
        SocketApi.teacherGetOtherSet(new SocketCallBack<OtherSetTeacherGetResponse>() {
            @Override
            public void onSuccess(OtherSetTeacherGetResponse response) {
                if (null != codeDialog && codeDialog.isShowing()) {
                    if (null != ivCode) {
                        ivCode.setImageBitmap(createQRCode(response.getOtherSet().getQrcode()));
                    }
                    if (null != tvCode) {
                        tvCode.setText(response.getOtherSet().getCode());
                    }
                }
            }

            @Override
            public void onFail(String msg) {
                toast("获取信息失败");
            }
        });

        SocketApi.getOnlineStudents(new SocketCallBack<TeacherGetOnlineStudentsResponse>() {
            @Override
            public void onSuccess(TeacherGetOnlineStudentsResponse response) {
                // Unlike the code callback, this one does not check that the dialog is still
                // showing before writing the count.
                tv_dialog_activity_class_record_online.setText("已连接  " + response.getIds().size());
            }

            @Override
            public void onFail(String msg) {

            }
        });
    }

    /**
     * fragment切换控制
     */
    private void changeFragment(Fragment target) {
        // Hides the old fragment and shows the new one in a single transaction;
        // commitAllowingStateLoss lets a switch go through even after state has been saved.
        getSupportFragmentManager()
                .beginTransaction()
                .hide(current)
                .show(target)
                .commitAllowingStateLoss();
        // Updated at once even though the commit runs later, so the next call already hides this
        // target.
        current = target;
    }

    /**
     * item选中状态控制
     */
    private void setCheck(ColorTextView target) {
        // Every tab is reset first, so exactly one tab ends up highlighted when target's id
        // matches one of the eleven ids; any other id leaves all reset.
        setUnCheckAll();
        if (target.getId() == R.id.ctv_target) {
            // Selected style: the highlight colour, size 15, bold, and the tab's indicator image
            // made visible.
            ctvTarget.setTextColor(Color.parseColor("#0357E2"));
            ctvTarget.setTextSize(15);
            ctvTarget.setTypeface(null, Typeface.BOLD);
            ivActivityClassTarget.setVisibility(View.VISIBLE);
        } else if (target.getId() == R.id.ctv_course) {
            ctvCourse.setTextColor(Color.parseColor("#0357E2"));
            ctvCourse.setTextSize(15);
            ctvCourse.setTypeface(null, Typeface.BOLD);
            ivActivityClassCourse.setVisibility(View.VISIBLE);
        } else if (target.getId() == R.id.ctv_screen) {
            ctvScreen.setTextColor(Color.parseColor("#0357E2"));
            ctvScreen.setTextSize(15);
            ctvScreen.setTypeface(null, Typeface.BOLD);
            ivActivityClassScreen.setVisibility(View.VISIBLE);
        } else if (target.getId() == R.id.ctv_show) {
            ctvShow.setTextColor(Color.parseColor("#0357E2"));
            ctvShow.setTextSize(15);
            ctvShow.setTypeface(null, Typeface.BOLD);
            ivActivityClassShow.setVisibility(View.VISIBLE);
        } else if (target.getId() == R.id.ctv_board) {
            ctvBoard.setTextColor(Color.parseColor("#0357E2"));
            ctvBoard.setTextSize(15);
            ctvBoard.setTypeface(null, Typeface.BOLD);
            ivActivityClassBoard.setVisibility(View.VISIBLE);
        } else if (target.getId() == R.id.ctv_interaction) {
            ctvInteraction.setTextColor(Color.parseColor("#0357E2"));
            ctvInteraction.setTextSize(15);
            ctvInteraction.setTypeface(null, Typeface.BOLD);
            ivActivityClassInteraction.setVisibility(View.VISIBLE);
        } else if (target.getId() == R.id.ctv_evaluation) {
            ctvEvaluation.setTextColor(Color.parseColor("#0357E2"));
            ctvEvaluation.setTextSize(15);
            ctvEvaluation.setTypeface(null, Typeface.BOLD);
            ivActivityClassEvaluation.setVisibility(View.VISIBLE);
        } else if (target.getId() == R.id.ctv_app) {
            ctvApp.setTextColor(Color.parseColor("#0357E2"));
            ctvApp.setTextSize(15);
            ctvApp.setTypeface(null, Typeface.BOLD);
            ivActivityClassApp.setVisibility(View.VISIBLE);
        } else if (target.getId() == R.id.ctv_push) {
            ctvPush.setTextColor(Color.parseColor("#0357E2"));
            ctvPush.setTextSize(15);
            ctvPush.setTypeface(null, Typeface.BOLD);
            ivActivityClassPush.setVisibility(View.VISIBLE);
        } else if (target.getId() == R.id.ctv_exercise) {
            ctvExercise.setTextColor(Color.parseColor("#0357E2"));
            ctvExercise.setTextSize(15);
            ctvExercise.setTypeface(null, Typeface.BOLD);
            ivActivityClassExercise.setVisibility(View.VISIBLE);
        } else if (target.getId() == R.id.ctv_web) {
            ctvWeb.setTextColor(Color.parseColor("#0357E2"));
            ctvWeb.setTextSize(15);
            ctvWeb.setTypeface(null, Typeface.BOLD);
            ivActivityClassWeb.setVisibility(View.VISIBLE);
        }

    }

    /**
     * item选中状态恢复
     */
    private void setUnCheckAll() {
        // Covers all eleven tabs, matching the branches in setCheck and setUnCheck.
        setUnCheck(ctvTarget);
        setUnCheck(ctvCourse);
        setUnCheck(ctvScreen);
        setUnCheck(ctvShow);
        setUnCheck(ctvBoard);
        setUnCheck(ctvInteraction);
        setUnCheck(ctvEvaluation);
        setUnCheck(ctvPush);
        setUnCheck(ctvApp);
        setUnCheck(ctvExercise);
        setUnCheck(ctvWeb);
    }

    @Override
    public void onMainTheadEvent(MyEvent event) {
        super.onMainTheadEvent(event);
        // Each tag is handled by calling a tab's click listener, so the switch runs the same path
        // as a user tap, including the course tab's 500 ms refresh window.
        if (event.getTag().equals(EventTag.switchToBoard)) {
            ctvBoard.callOnClick();
        } else if (event.getTag().equals(EventTag.switchToShow)) {
            ctvShow.callOnClick();
        } else if (event.getTag().equals(EventTag.EventSwitchToCourse)) {
            ctvCourse.callOnClick();
        } else if (event.getTag().equals(EventTag.switchToBroadCast)) {
            ctvScreen.callOnClick();
        } else if (event.getTag().equals(EventTag.switchToInteractionMain)) {
            ctvInteraction.callOnClick();
        } else if (event.getTag().equals(EventTag.toastNewFileArrive)) {
            MyLogger.e(TAG, "onMainTheadEvent:toastNewFileArrive ");
            toast("收到一个推送文件");
        }
    }

    /**
     * item取消选中
     */
    private void setUnCheck(ColorTextView target) {
        // Matches by id, not by instance; an id outside these eleven is ignored.
        if (target.getId() == R.id.ctv_target) {
            ctvTarget.setTextColor(Color.parseColor("#232A35"));
            ctvTarget.setTextSize(14);
            ctvTarget.setTypeface(null, Typeface.NORMAL);
            // INVISIBLE rather than GONE keeps the indicator's space, so the tab row does not
            // reflow when selection moves.
            ivActivityClassTarget.setVisibility(View.INVISIBLE);
        } else if (target.getId() == R.id.ctv_course) {
            ctvCourse.setTextColor(Color.parseColor("#232A35"));
            ctvCourse.setTextSize(14);
            ctvCourse.setTypeface(null, Typeface.NORMAL);
            ivActivityClassCourse.setVisibility(View.INVISIBLE);
        } else if (target.getId() == R.id.ctv_screen) {
            ctvScreen.setTextColor(Color.parseColor("#232A35"));
            ctvScreen.setTextSize(14);
            ctvScreen.setTypeface(null, Typeface.NORMAL);
            ivActivityClassScreen.setVisibility(View.INVISIBLE);
        } else if (target.getId() == R.id.ctv_show) {
            ctvShow.setTextColor(Color.parseColor("#232A35"));
            ctvShow.setTextSize(14);
            ctvShow.setTypeface(null, Typeface.NORMAL);
            ivActivityClassShow.setVisibility(View.INVISIBLE);
        } else if (target.getId() == R.id.ctv_board) {
            ctvBoard.setTextColor(Color.parseColor("#232A35"));
            ctvBoard.setTextSize(14);
            ctvBoard.setTypeface(null, Typeface.NORMAL);
            ivActivityClassBoard.setVisibility(View.INVISIBLE);
        } else if (target.getId() == R.id.ctv_interaction) {
            ctvInteraction.setTextColor(Color.parseColor("#232A35"));
            ctvInteraction.setTextSize(14);
            ctvInteraction.setTypeface(null, Typeface.NORMAL);
            ivActivityClassInteraction.setVisibility(View.INVISIBLE);
        } else if (target.getId() == R.id.ctv_evaluation) {
            ctvEvaluation.setTextColor(Color.parseColor("#232A35"));
            ctvEvaluation.setTextSize(14);
            ctvEvaluation.setTypeface(null, Typeface.NORMAL);
            ivActivityClassEvaluation.setVisibility(View.INVISIBLE);
        } else if (target.getId() == R.id.ctv_app) {
            ctvApp.setTextColor(Color.parseColor("#232A35"));
            ctvApp.setTextSize(14);
            ctvApp.setTypeface(null, Typeface.NORMAL);
            ivActivityClassApp.setVisibility(View.INVISIBLE);
        } else if (target.getId() == R.id.ctv_push) {
            ctvPush.setTextColor(Color.parseColor("#232A35"));
            ctvPush.setTextSize(14);
            ctvPush.setTypeface(null, Typeface.NORMAL);
            ivActivityClassPush.setVisibility(View.INVISIBLE);
        } else if (target.getId() == R.id.ctv_exercise) {
            ctvExercise.setTextColor(Color.parseColor("#232A35"));
            ctvExercise.setTextSize(14);
            ctvExercise.setTypeface(null, Typeface.NORMAL);
            ivActivityClassExercise.setVisibility(View.INVISIBLE);
        } else if (target.getId() == R.id.ctv_web) {
            ctvWeb.setTextColor(Color.parseColor("#232A35"));
            ctvWeb.setTextSize(14);
            ctvWeb.setTypeface(null, Typeface.NORMAL);
            ivActivityClassWeb.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * 初始化fragment并显示课程页
     */
    private void initFragment() {
        // Fresh instances are created on every onCreate; the loop below removes fragments restored
        // into the holder, so these are the only ones the tabs point to.
        broadCastScreenFragment = BroadCastScreenFragment.newInstance();
        showFragment = ShowFragmentNew.newInstance();
        boardFragment = BoardFragment.newInstance();
        courseFragment = CourseFragment.newInstance();
        exerciseFragment = ExerciseFragment.newInstance();
        studentFileFragment = StudentFileFragment.newInstance();
        targetFragment = TargetFragment.newInstance();
        evaluationFragment = EvaluationFragment.newInstance();
        appFragment = AppFragment.newInstance();
        interactionMainFragment = InteractionMainFragment.newInstance();
        classWebFragment = ClassWebFragment.newInstance();

        // Fragments restored into the holder from saved state are removed, so only the copies
        // added below remain there.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            if (restored.getId() == R.id.holder) {
                getSupportFragmentManager().beginTransaction().remove(restored).commitAllowingStateLoss();
            }
        }

        // All fragments are added at once and then kept in memory, only hidden or shown, so
        // switching tabs never recreates them and each keeps its state.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.holder, broadCastScreenFragment, "broadCastScreenFragment")
                .add(R.id.holder, showFragment, "showFragment")
                .add(R.id.holder, boardFragment, "boardFragment")
                .add(R.id.holder, courseFragment, "courseFragment")
                .add(R.id.holder, studentFileFragment, "studentFileFragment")
                .add(R.id.holder, targetFragment, "targetFragment")
                .add(R.id.holder, evaluationFragment, "evaluationFragment")
                .add(R.id.holder, appFragment, "appFragment")
                .add(R.id.holder, interactionMainFragment, "interactionMainFragment")
                .add(R.id.holder, exerciseFragment, "exerciseFragment")
                .add(R.id.holder, classWebFragment, "classWebFragment")
                .hide(broadCastScreenFragment)
                .hide(showFragment)
                .hide(boardFragment)
                .hide(exerciseFragment)
                .show(courseFragment)
                .hide(studentFileFragment)
                .hide(targetFragment)
                .hide(evaluationFragment)
                .hide(appFragment)
                .hide(interactionMainFragment)
                .hide(classWebFragment)
                .commitAllowingStateLoss();

        // Set to match the one fragment shown in the transaction above, keeping it consistent with
        // what changeFragment will hide next.
        current = courseFragment;
        BroadcastManager.getInstance().refreshState();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is never called, so back never closes the activity from here; only
        // the course and web tabs react, and other tabs ignore it.
        if (current instanceof CourseFragment) {
            courseFragment.goBack();
        } else if (current instanceof ClassWebFragment) {
            classWebFragment.goBack();
        }
    }

    /**
     * 设置屏幕方向，并切换顶部栏的显示
     */
    public void setOrientation(int ori) {
        // Portrait and landscape both refresh the course list; any other value is only passed to
        // setRequestedOrientation and leaves the top bar as it was.
        if (ori == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            ll_activity_class_top_horizontal.setVisibility(View.GONE);
            if (null != courseFragment) {
                courseFragment.refreshCourse();
            }
        } else if (ori == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            ll_activity_class_top_horizontal.setVisibility(View.VISIBLE);
            if (null != courseFragment) {
                courseFragment.refreshCourse();
            }
        }
        // Applied after the bar and course updates, whatever value ori holds.
        setRequestedOrientation(ori);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only to the course, exercise or web fragment, and only when that
        // one is the visible tab.
        if (null != classWebFragment && current == classWebFragment) {
            // Since current holds one fragment, at most one of these three forwards runs for a
            // given result.
            classWebFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (null != courseFragment && current == courseFragment) {
            courseFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (null != exerciseFragment && current == exerciseFragment) {
            exerciseFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
