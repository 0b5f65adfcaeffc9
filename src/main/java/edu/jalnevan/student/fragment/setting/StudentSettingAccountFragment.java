/*
 * Shows the signed-in student's account and a combined school/class/name line, both read from the
 * SocketClient singleton's cached student info. The back icon is wired before the student info is
 * checked, so leaving the page still works when no info is cached.
 */
package edu.jalnevan.student.fragment.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import edu.jalnevan.student.R;
import edu.jalnevan.student.core.BaseFragment;
import edu.jalnevan.student.netty.client.SocketClient;
import edu.jalnevan.student.network.result.StudentInfoResult;
import edu.jalnevan.student.util.NoDoubleClickListener;

public class StudentSettingAccountFragment extends BaseFragment {
    private ImageView iv_fragment_teacher_setting_about_back;
    private TextView tvFragmentStudentSettingAccountAccount;
    private TextView tvFragmentStudentSettingAccountUser;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_student_setting_account;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView();
        initView();
    }

    private void findView() {
        iv_fragment_teacher_setting_about_back = (ImageView) findViewById(R.id.iv_fragment_teacher_setting_about_back);
        tvFragmentStudentSettingAccountAccount = (TextView) findViewById(R.id.tv_fragment_student_setting_account_account);
        tvFragmentStudentSettingAccountUser = (TextView) findViewById(R.id.tv_fragment_student_setting_account_user);
    }

    private void initView() {
        // The student info is fetched once, up front, and reused for both labels below.
        StudentInfoResult student = SocketClient.getInstance().getStudentInfo();
        iv_fragment_teacher_setting_about_back.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                getHostActivity().onBackPressed();
            }
        });
        // With no cached student, both labels keep whatever the layout defines; the back listener
        // above is already set.
        if (student == null) {
            return;
        }
        tvFragmentStudentSettingAccountAccount.setText(student.getAccount());
        // The two two-space literals join into four spaces between parts, so school "A", class
        // "B", name "C" renders as "A    B    C".
        tvFragmentStudentSettingAccountUser.setText(student.getSchoolName() + "  " + "  " + student.formartClassName() + "  " + "  " + student.getStudentName());
    }

}
