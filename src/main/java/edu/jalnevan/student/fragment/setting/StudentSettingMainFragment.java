/*
 * Acts as the root settings page inside the host's fl_activity_student_setting container. An
 * inClass flag, passed through arguments, decides whether the page offers "exit class" or "log
 * out". Tapping the account, storage or about rows adds that sub-page to the same container, hides
 * this page and records a back-stack entry, so back restores this page. Exit-class either leaves
 * the lesson through SocketClient or shows a notice dialog. Log-out confirms in a dialog,
 * de-initialises the app, clears the stored tokens and restarts at LoginActivity.
 */
package edu.jalnevan.student.fragment.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import edu.jalnevan.student.App;
import edu.jalnevan.student.R;
import edu.jalnevan.student.activity.LoginActivity;
import edu.jalnevan.student.core.BaseActivity;
import edu.jalnevan.student.core.BaseFragment;
import edu.jalnevan.student.core.SPUtils;
import edu.jalnevan.student.core.SpConstant;
import edu.jalnevan.student.manager.ActivityManager;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.student.util.DialogUtil;
import edu.jalnevan.student.util.NoDoubleClickListener;
import edu.jalnevan.student.weiget.ColorTextView;

public class StudentSettingMainFragment extends BaseFragment {
    private ImageView iv_fragment_teacher_setting_about_back;
    private ConstraintLayout clFragmentStudentSettingMainAccount;
    private TextView tvFragmentStudentSettingMainAccount;
    private ConstraintLayout clFragmentStudentSettingMainStorage;
    private TextView tvFragmentStudentSettingMainStorage;
    private ConstraintLayout clFragmentStudentSettingMainAbout;
    private TextView tvFragmentStudentSettingMainAbout;
    private ColorTextView ctvFragmentStudentSettingMainExitClass;
    private ColorTextView ctvFragmentStudentSettingMainLogout;
    private boolean inClass;

    /**
     * Use this factory rather than the bare constructor: onCreate reads getArguments()
     * unconditionally, so a fragment built without arguments would crash there.
     */
    public static StudentSettingMainFragment newInstance(boolean inClass) {
        Bundle args = new Bundle();
        args.putBoolean("DATA1", inClass);
        StudentSettingMainFragment fragment = new StudentSettingMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The false default only covers a bundle missing the key; the bundle itself must exist.
        inClass = getArguments().getBoolean("DATA1", false);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_student_setting_main;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView();
        initView();
    }

    private void findView() {
        iv_fragment_teacher_setting_about_back = (ImageView) findViewById(R.id.iv_fragment_teacher_setting_about_back);
        clFragmentStudentSettingMainAccount = (ConstraintLayout) findViewById(R.id.cl_fragment_student_setting_main_account);
        tvFragmentStudentSettingMainAccount = (TextView) findViewById(R.id.tv_fragment_student_setting_main_account);
        clFragmentStudentSettingMainStorage = (ConstraintLayout) findViewById(R.id.cl_fragment_student_setting_main_storage);
        tvFragmentStudentSettingMainStorage = (TextView) findViewById(R.id.tv_fragment_student_setting_main_storage);
        clFragmentStudentSettingMainAbout = (ConstraintLayout) findViewById(R.id.cl_fragment_student_setting_main_about);
        tvFragmentStudentSettingMainAbout = (TextView) findViewById(R.id.tv_fragment_student_setting_main_about);
        ctvFragmentStudentSettingMainExitClass = (ColorTextView) findViewById(R.id.ctv_fragment_student_setting_main_exit_class);
        ctvFragmentStudentSettingMainLogout = (ColorTextView) findViewById(R.id.ctv_fragment_student_setting_main_logout);
    }

    private void initView() {
        // Exactly one of the two bottom buttons stays visible: in class, exit-class shows;
        // otherwise, log-out shows.
        if (inClass) {
            ctvFragmentStudentSettingMainLogout.setVisibility(View.GONE);
        } else {
            ctvFragmentStudentSettingMainExitClass.setVisibility(View.GONE);
        }

        // The account label keeps its layout text when no student info is cached.
        if (SocketClient.getInstance().getStudentInfo() != null) {
            tvFragmentStudentSettingMainAccount.setText(SocketClient.getInstance().getStudentInfo().getStudentName());
        }
        tvFragmentStudentSettingMainAbout.setText("版本" + App.getVersionName());
        // Unlike the other handlers, the back icon uses a plain lambda listener.
        iv_fragment_teacher_setting_about_back.setOnClickListener(view -> {
            getHostActivity().onBackPressed();
        });
        clFragmentStudentSettingMainAccount.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // add plus hide, rather than replace, keeps this page's view alive underneath. The
                // back-stack entry means a back press reverses the whole transaction, removing the
                // sub-page and showing this page again. commitAllowingStateLoss commits even after
                // the host has saved state, at the cost of the transaction being dropped if that
                // state is later restored.
                StudentSettingAccountFragment fragment = new StudentSettingAccountFragment();
                ((BaseActivity) getHostActivity())
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.fl_activity_student_setting, fragment, fragment.getClass().getSimpleName())
                        .hide(StudentSettingMainFragment.this)
                        .addToBackStack(StudentSettingMainFragment.this.getClass().getSimpleName())
                        .commitAllowingStateLoss();
            }
        });
        // Same add/hide/back-stack transaction as the account row, opening the storage page.
        clFragmentStudentSettingMainStorage.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                StudentSettingStorageFragment fragment = new StudentSettingStorageFragment();
                ((BaseActivity) getHostActivity())
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.fl_activity_student_setting, fragment, fragment.getClass().getSimpleName())
                        .hide(StudentSettingMainFragment.this)
                        .addToBackStack(StudentSettingMainFragment.this.getClass().getSimpleName())
                        .commitAllowingStateLoss();
            }
        });
        // Same transaction again, opening the about page; its own back icon then returns here
        // through the host's back handling.
        clFragmentStudentSettingMainAbout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                StudentSettingAboutFragment fragment = new StudentSettingAboutFragment();
                ((BaseActivity) getHostActivity())
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.fl_activity_student_setting, fragment, fragment.getClass().getSimpleName())
                        .hide(StudentSettingMainFragment.this)
                        .addToBackStack(StudentSettingMainFragment.this.getClass().getSimpleName())
                        .commitAllowingStateLoss();
            }
        });
        ctvFragmentStudentSettingMainExitClass.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                // When the lesson permits leaving, the host activity is finished first and only
                // then is the lesson left through SocketClient.
                if (SocketClient.getInstance().isLessonCanLeave()) {
                    getHostActivity().finish();
                    SocketClient.getInstance().leaveLesson();
                } else {
                    // The dialog is shown through the child fragment manager, so it belongs to
                    // this fragment; its only action dismisses it without leaving the lesson.
                    DialogUtil.showInCenter(getChildFragmentManager(), R.layout.pop_leave_class_notice, (mHolder, dialog) -> {
                        TextView tv_cleave_class_notice_content = (TextView) mHolder.getView(R.id.tv_cleave_class_notice_content);
                        ColorTextView tv_confirm = (ColorTextView) mHolder.getView(R.id.tv_confirm);
                        tv_cleave_class_notice_content.setText("当前课堂不允许退出，请认真听讲！");
                        tv_confirm.setOnClickListener(v -> dialog.dismissAllowingStateLoss());
                    }, dialog -> dialog.setContainerCancelable(true));
                }
            }
        });
        ctvFragmentStudentSettingMainLogout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                // Log-out is only carried out after the user confirms in this dialog; cancel just
                // dismisses it.
                DialogUtil.showInCenter(getChildFragmentManager(), R.layout.common_popu, (mHolder, dialog) -> {
                    TextView tvCommonPopuContent = (TextView) mHolder.getView(R.id.tv_common_popu_content);
                    ColorTextView tvCancel = (ColorTextView) mHolder.getView(R.id.tv_cancel);
                    ColorTextView tvConfirm = (ColorTextView) mHolder.getView(R.id.tv_confirm);
                    ImageView iv_common_popu_warning = (ImageView) mHolder.getView(R.id.iv_common_popu_warning);
                    iv_common_popu_warning.setVisibility(View.VISIBLE);
                    tvCommonPopuContent.setText("退出后，当前课堂数据可能会部分遗失，请慎重选择！");

                    tvCancel.setOnClickListener(view1 -> dialog.dismissAllowingStateLoss());
                    tvConfirm.setOnClickListener(v -> {
                        // The dialog is dismissed before the teardown so it is not left attached
                        // while activities are finished below.
                        dialog.dismissAllowingStateLoss();
                        App.getInstance().loginOutDeInit();
                        // Both the access token and the refresh token are overwritten, so no
                        // stored credential survives the log-out.
                        SPUtils.putString(SpConstant.token, "");
                        SPUtils.putString(SpConstant.refreshToken, "");
                        // Already only on the login screen: nothing to restart
                        if (ActivityManager.getInstance().getActivityStack() != null && ActivityManager.getInstance().getActivityStack().size() == 1 && ActivityManager.getInstance().getTopActivity() instanceof LoginActivity) {
                            return;
                        }
                        // Otherwise every tracked activity is finished and LoginActivity is
                        // started fresh, leaving login as the only screen.
                        ActivityManager.getInstance().finishAllActivity();
                        startActivity(new Intent(getContext(), LoginActivity.class));
                    });
                }, dialog -> dialog.setContainerCancelable(true));
            }
        });
    }
}
