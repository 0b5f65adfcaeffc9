/*
 * Shows the not-started placeholder for an exam board item, using the fragment_test_board_unstart
 * layout through BaseFragment. newInstance stores the bean under DATA1, the same argument key its
 * host fragment uses.
 */
package edu.jalnevan.student.fragment.test;

import android.os.Bundle;

import edu.jalnevan.student.R;
import edu.jalnevan.student.core.BaseFragment;

import the.flash.bean.exam.ExamBoardBean;

public class TestBoardItemStateUnStartFragment extends BaseFragment {

    public static TestBoardItemStateUnStartFragment newInstance(ExamBoardBean boardBean) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("DATA1", boardBean);

        TestBoardItemStateUnStartFragment fragment = new TestBoardItemStateUnStartFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_test_board_unstart;
    }
}
