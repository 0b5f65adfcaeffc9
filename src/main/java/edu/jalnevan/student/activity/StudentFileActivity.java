/*
 * Hosts three file-related fragments in one container and switches between them with three text
 * tabs, starting on the class capture fragment. All three are added once and afterwards only
 * hidden or shown, so each keeps its state while another is visible. After recreation the
 * fragments are looked up by tag instead of being added again. current tracks which fragment is
 * showing, so changeFragment knows what to hide.
 */
package edu.jalnevan.student.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import edu.jalnevan.student.R;
import edu.jalnevan.student.core.BaseActivity;
import edu.jalnevan.student.fragment.file.FileClassCaptureFragment;
import edu.jalnevan.student.fragment.file.LocalFileFragment;
import edu.jalnevan.student.fragment.file.ResourceFragment;
import edu.jalnevan.student.util.NoDoubleClickListener;

public class StudentFileActivity extends BaseActivity {

    private ImageView ivActivityFileBack;
    private TextView tvActivityFileCapture;
    private TextView tvActivityFileResource;
    private TextView tvActivityFileLocal;
    private FrameLayout flActivityFile;

    /**
     * initView swaps these fresh instances for any fragments the FragmentManager restored, so the
     * tab handlers act on the attached ones.
     */
    FileClassCaptureFragment fileClassCaptureFragment = new FileClassCaptureFragment();
    ResourceFragment resourceFragment = new ResourceFragment();
    LocalFileFragment localFileFragment = new LocalFileFragment();
    /**
     * The fragment now visible; it starts as the capture fragment and only changeFragment updates
     * it.
     */
    private Fragment current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_file);
        findView();
        initView();
    }

    private void findView() {
        ivActivityFileBack = findViewById(R.id.iv_activity_file_back);
        tvActivityFileCapture = findViewById(R.id.tv_activity_file_capture);
        tvActivityFileResource = findViewById(R.id.tv_activity_file_resource);
        tvActivityFileLocal = findViewById(R.id.tv_activity_file_local);
        flActivityFile = findViewById(R.id.fl_activity_file);

    }

    private void initView() {
        ivActivityFileBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });


        // Each tab gives its own label the highlight colour and the other two the default colour,
        // then shows its fragment.
        tvActivityFileCapture.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                tvActivityFileCapture.setTextColor(Color.parseColor("#0357E2"));
                tvActivityFileResource.setTextColor(Color.parseColor("#232A35"));
                tvActivityFileLocal.setTextColor(Color.parseColor("#232A35"));
                changeFragment(fileClassCaptureFragment);
            }
        });
        tvActivityFileResource.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                tvActivityFileCapture.setTextColor(Color.parseColor("#232A35"));
                tvActivityFileResource.setTextColor(Color.parseColor("#0357E2"));
                tvActivityFileLocal.setTextColor(Color.parseColor("#232A35"));
                changeFragment(resourceFragment);
            }
        });
        tvActivityFileLocal.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                tvActivityFileCapture.setTextColor(Color.parseColor("#232A35"));
                tvActivityFileResource.setTextColor(Color.parseColor("#232A35"));
                tvActivityFileLocal.setTextColor(Color.parseColor("#0357E2"));
                changeFragment(localFileFragment);
            }
        });


        // A restored capture fragment means the FragmentManager recreated all three; they are
        // fetched with exactly the tags used in the add calls below, and the first tab is shown
        // again.
        Fragment restoredCapture = getSupportFragmentManager().findFragmentByTag("fileClassCaptureFragment");
        if (restoredCapture != null) {
            fileClassCaptureFragment = (FileClassCaptureFragment) restoredCapture;
            resourceFragment = (ResourceFragment) getSupportFragmentManager().findFragmentByTag("resourceFragment");
            localFileFragment = (LocalFileFragment) getSupportFragmentManager().findFragmentByTag("LocalFileFragment");
            getSupportFragmentManager().beginTransaction()
                    .hide(resourceFragment)
                    .hide(localFileFragment)
                    .show(fileClassCaptureFragment)
                    .commitAllowingStateLoss();
        } else {
        // First creation: all three fragments go into the same container, and only the capture
        // fragment is left visible.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_activity_file, fileClassCaptureFragment, "fileClassCaptureFragment")
                .add(R.id.fl_activity_file, resourceFragment, "resourceFragment")
                .add(R.id.fl_activity_file, localFileFragment, "LocalFileFragment")

                .hide(resourceFragment)
                .hide(localFileFragment)
                .show(fileClassCaptureFragment)
                .commitAllowingStateLoss();
        }
        // Both paths end with the capture fragment visible, so current is set to match.
        current = fileClassCaptureFragment;
    }

    /**
     * Returns early when the chosen tab is already showing; otherwise it hides the previous
     * fragment, shows the next and records it. commitAllowingStateLoss lets the switch go through
     * even after state has been saved.
     */
    private void changeFragment(Fragment next) {
        if (current == next) {
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .hide(current)
                .show(next)
                .commitAllowingStateLoss();
        current = next;
    }


}
