/*
 * Hosts four child fragments in one frame and switches among them with four text tabs. Once the
 * view is created, all children are put into the child fragment manager a single time and are only
 * shown or hidden afterwards, so each keeps its state while another tab is active. Clicking a tab
 * gives it the highlight colour, resets the other three to the default colour and shows its
 * fragment. The field current names the visible child, so the next switch knows what to hide.
 */
package edu.jalnevan.student.fragment.file;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import edu.jalnevan.student.R;
import edu.jalnevan.student.core.BaseFragment;
import edu.jalnevan.student.util.NoDoubleClickListener;

public class StudentFileFragment extends BaseFragment {
    private TextView tvFragmentStudentFilePush;
    private TextView tvFragmentStudentFileCapture;
    private TextView tvFragmentStudentFileResource;
    private TextView tvFragmentStudentFileLocal;
    private FrameLayout flFragmentStudentFile;
    /**
     * These initializers create fresh children; when the child manager already holds children
     * after recreation, initView swaps them for the restored instances.
     */
    private FileClassCaptureFragment fileClassCaptureFragment = new FileClassCaptureFragment();
    private ResourceFragment resourceFragment = new ResourceFragment();
    private LocalFileFragment localFileFragment = new LocalFileFragment();
    private FileReceiveListFragment fileReceiveFragment = new FileReceiveListFragment();
    /**
     * Null until initView runs, so changeFragment relies on initView having set it first.
     */
    private Fragment current;


    public StudentFileFragment() {

    }


    public static StudentFileFragment newInstance() {
        // Empty arguments bundle; the shown code reads no arguments.
        Bundle args = new Bundle();

        StudentFileFragment fragment = new StudentFileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_student_file;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up first because initView attaches listeners to them.
        findView(view);
        initView(view);
    }

    private void findView(View view) {
        tvFragmentStudentFilePush = (TextView) findViewById(R.id.tv_fragment_student_file_push);
        tvFragmentStudentFileCapture = (TextView) findViewById(R.id.tv_fragment_student_file_capture);
        tvFragmentStudentFileResource = (TextView) findViewById(R.id.tv_fragment_student_file_resource);
        tvFragmentStudentFileLocal = (TextView) findViewById(R.id.tv_fragment_student_file_local);
        flFragmentStudentFile = (FrameLayout) findViewById(R.id.fl_fragment_student_file);
    }


    private void initView(View view) {
        // The four tab handlers differ only in which tab gets the highlight colour and which child
        // is shown.
        tvFragmentStudentFilePush.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                tvFragmentStudentFilePush.setTextColor(Color.parseColor("#0357E2"));
                tvFragmentStudentFileCapture.setTextColor(Color.parseColor("#232A35"));
                tvFragmentStudentFileResource.setTextColor(Color.parseColor("#232A35"));
                tvFragmentStudentFileLocal.setTextColor(Color.parseColor("#232A35"));
                changeFragment(fileReceiveFragment);
            }
        });


        tvFragmentStudentFileCapture.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                tvFragmentStudentFilePush.setTextColor(Color.parseColor("#232A35"));
                tvFragmentStudentFileCapture.setTextColor(Color.parseColor("#0357E2"));
                tvFragmentStudentFileResource.setTextColor(Color.parseColor("#232A35"));
                tvFragmentStudentFileLocal.setTextColor(Color.parseColor("#232A35"));
                changeFragment(fileClassCaptureFragment);
            }
        });
        tvFragmentStudentFileResource.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                tvFragmentStudentFilePush.setTextColor(Color.parseColor("#232A35"));
                tvFragmentStudentFileCapture.setTextColor(Color.parseColor("#232A35"));
                tvFragmentStudentFileResource.setTextColor(Color.parseColor("#0357E2"));
                tvFragmentStudentFileLocal.setTextColor(Color.parseColor("#232A35"));
                changeFragment(resourceFragment);
            }
        });
        tvFragmentStudentFileLocal.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                tvFragmentStudentFilePush.setTextColor(Color.parseColor("#232A35"));
                tvFragmentStudentFileCapture.setTextColor(Color.parseColor("#232A35"));
                tvFragmentStudentFileResource.setTextColor(Color.parseColor("#232A35"));
                tvFragmentStudentFileLocal.setTextColor(Color.parseColor("#0357E2"));
                changeFragment(localFileFragment);
            }
        });

        // All four children are added at once, or reused if the child manager already holds them,
        // and only the receive list is visible. Allowing state
        // loss keeps the commit from throwing after the state is saved, but the transaction may
        // then be lost on restore.
        FragmentManager fm = getChildFragmentManager();
        // Only the receive list's tag is checked; if it is found, the other three children are
        // looked up by their own tags.
        Fragment existing = fm.findFragmentByTag("fileReceiveFragment");
        FragmentTransaction transaction = fm.beginTransaction();
        if (existing == null) {
            transaction
                .add(R.id.fl_fragment_student_file, fileReceiveFragment, "fileReceiveFragment")
                .add(R.id.fl_fragment_student_file, fileClassCaptureFragment, "fileClassCaptureFragment")
                .add(R.id.fl_fragment_student_file, resourceFragment, "resourceFragment")
                .add(R.id.fl_fragment_student_file, localFileFragment, "LocalFileFragment");
        } else {
            // Reusing the restored instances keeps the fields pointing at fragments the manager
            // actually holds, so hide and show act on those and not on copies that were never
            // added.
            fileReceiveFragment = (FileReceiveListFragment) existing;
            fileClassCaptureFragment = (FileClassCaptureFragment) fm.findFragmentByTag("fileClassCaptureFragment");
            resourceFragment = (ResourceFragment) fm.findFragmentByTag("resourceFragment");
            localFileFragment = (LocalFileFragment) fm.findFragmentByTag("LocalFileFragment");
        }
        // This runs in both branches, so after recreation the receive list is shown again
        // whichever tab was visible before.
        transaction
                .hide(resourceFragment)
                .hide(localFileFragment)
                .hide(fileClassCaptureFragment)
                .show(fileReceiveFragment)
                .commitAllowingStateLoss();
        current = fileReceiveFragment;
    }

    private void changeFragment(Fragment target) {
        // Clicking the active tab does nothing, which also avoids a hide and show of the same
        // fragment.
        if (current == target) return;

        getChildFragmentManager().beginTransaction()
                .hide(current)
                .show(target)
                .commitAllowingStateLoss();
        // Updated as soon as the commit is scheduled, not when it executes, so a quick second
        // switch hides the fragment that was just requested.
        current = target;
    }

}
