/*
 * Hosts the main settings fragment, passing it the boolean DATA1 extra read from the launch
 * intent.
 */
package edu.jalnevan.student.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import edu.jalnevan.student.R;
import edu.jalnevan.student.core.BaseActivity;
import edu.jalnevan.student.fragment.setting.StudentSettingMainFragment;

/**
 * 设置页面加载
 */

public class StudentSettingActivity extends BaseActivity {
    private FrameLayout flActivityStudentSetting;

    /**
     * Read from the DATA1 extra, false when absent, and handed to
     * StudentSettingMainFragment.newInstance.
     */
    private boolean inClass=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.inClass=getIntent().getBooleanExtra("DATA1",false);
        setContentView(R.layout.activity_student_setting);
        findView();
        initView();
    }

    private void findView() {
        flActivityStudentSetting = findViewById(R.id.fl_activity_student_setting);
    }

    private void initView() {
        // After recreation the FragmentManager restores the fragment in this container, so adding
        // another one here would stack a duplicate.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_activity_student_setting) != null) {
            return;
        }
        StudentSettingMainFragment studentSettingMainFragment=StudentSettingMainFragment.newInstance(inClass);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_activity_student_setting, studentSettingMainFragment, studentSettingMainFragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }


}
