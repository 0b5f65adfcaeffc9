/*
 * Shows the "About" settings page: a label with the app version prefixed by "v", a back icon that
 * hands control to the host activity's back handling, and a button that asks the App singleton to
 * check for an update for the host activity. onViewCreated looks up the views first and only then
 * wires them.
 */
package edu.jalnevan.student.fragment.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import edu.jalnevan.student.App;
import edu.jalnevan.student.R;
import edu.jalnevan.student.core.BaseActivity;
import edu.jalnevan.student.core.BaseFragment;
import edu.jalnevan.student.util.NoDoubleClickListener;
import edu.jalnevan.student.weiget.ColorTextView;

public class StudentSettingAboutFragment extends BaseFragment {
    private ImageView iv_fragment_teacher_setting_about_back;
    private TextView tvFragmentStudentSettingAboutVersion;
    private ColorTextView ctv_fragment_student_setting_about_version;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_student_setting_about;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findView must run before initView, because initView dereferences every field it fills;
        // swapping the calls would throw a NullPointerException.
        findView();
        initView();
    }

    private void findView() {
        iv_fragment_teacher_setting_about_back = (ImageView) findViewById(R.id.iv_fragment_teacher_setting_about_back);
        tvFragmentStudentSettingAboutVersion = (TextView) findViewById(R.id.tv_fragment_student_setting_about_version);
        ctv_fragment_student_setting_about_version = (ColorTextView) findViewById(R.id.ctv_fragment_student_setting_about_version);
    }

    private void initView() {
        iv_fragment_teacher_setting_about_back.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Delegating to the host's onBackPressed lets the host's back stack decide what
                // reappears, such as the settings list that added this page.
                getHostActivity().onBackPressed();
            }
        });
        tvFragmentStudentSettingAboutVersion.setText("v" + App.getVersionName());
        ctv_fragment_student_setting_about_version.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The cast assumes the host is a BaseActivity; any other host would throw
                // ClassCastException on click.
                App.getInstance().checkUpdate((BaseActivity) getHostActivity(), true);
            }
        });
    }
}
