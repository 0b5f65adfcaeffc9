package edu.jalnevan.student.activity;

import android.os.Bundle;
import android.view.View;

import edu.jalnevan.student.R;
import edu.jalnevan.student.core.BaseActivity;
import edu.jalnevan.student.fragment.AppFragment;
import edu.jalnevan.student.util.NoDoubleClickListener;

/**
 * The app list outside class, opened from the H5 home (JS jumpToAppList): hosts AppFragment, the
 * same list the class screen shows in its app tab.
 */
public class AppListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_list);
        findViewById(R.id.iv_activity_app_list_back).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_activity_app_list, AppFragment.newInstance(), AppFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }
}
