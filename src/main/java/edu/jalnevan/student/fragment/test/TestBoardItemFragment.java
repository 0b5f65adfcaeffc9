/*
 * Hosts one exam board item and shows one of three child fragments in R.id.holder, chosen by the
 * bean's state: not started, in progress or ended. The bean comes from setExamBoardBean if that
 * was called, otherwise from the DATA1 argument written by newInstance. Later, dealWithStart and
 * dealWithStop swap in a new child for the in-progress or ended state. They run the transaction
 * only once onViewCreated has run; before that they just record the bean. onActivityResult passes
 * two request codes on to the in-progress child.
 */
package edu.jalnevan.student.fragment.test;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import edu.jalnevan.student.R;
import edu.jalnevan.student.core.BaseFragment;

import the.flash.bean.exam.ExamBoardBean;

public class TestBoardItemFragment extends BaseFragment {
    /**
     * Set by setExamBoardBean, dealWithStart or dealWithStop, or read from the DATA1 argument in
     * onViewCreated; its state picks the child.
     */
    private ExamBoardBean examBoardBean;
    private TestBoardItemStateStartFragment stateStartFragment;
    private TestBoardItemStateStopFragment stopFragment;
    private TestBoardItemStateUnStartFragment unStartFragment;
    /**
     * Set at the end of onViewCreated, once the first child has been placed; child transactions
     * into R.id.holder only run after that.
     */
    private boolean viewCreated = false;

    public static TestBoardItemFragment newInstance(ExamBoardBean bean) {
        Bundle bundle = new Bundle();
        // Stored in the arguments so onViewCreated can read the bean back when setExamBoardBean
        // was not called, including after the fragment is recreated from its arguments.
        bundle.putSerializable("DATA1", bean);

        TestBoardItemFragment fragment = new TestBoardItemFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_test_board_item;
    }

    public void setExamBoardBean(ExamBoardBean examBoardBean) {
        this.examBoardBean = examBoardBean;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A bean given through setExamBoardBean or a dealWith call wins over the argument copy.
        if (this.examBoardBean == null) {
            this.examBoardBean = (ExamBoardBean) getArguments().getSerializable("DATA1");
        }

        // 0,未开始 1，开始 2，结束
        if (this.examBoardBean.getState() == ExamBoardBean.STATUE_未开始答题) {
            // 未开始
            unStartFragment = TestBoardItemStateUnStartFragment.newInstance(this.examBoardBean);
            // commitAllowingStateLoss lets the swap go through even after state was saved, at the
            // cost of the change possibly not being restored.
            getChildFragmentManager().beginTransaction().replace(R.id.holder, unStartFragment).commitAllowingStateLoss();
        } else if (this.examBoardBean.getState() == ExamBoardBean.STATUE_正在答题) {
            stateStartFragment = TestBoardItemStateStartFragment.newInstance(this.examBoardBean);
            getChildFragmentManager().beginTransaction().replace(R.id.holder, stateStartFragment).commitAllowingStateLoss();
        } else if (this.examBoardBean.getState() == ExamBoardBean.STATUE_答题结束) {
            stopFragment = TestBoardItemStateStopFragment.newInstance(this.examBoardBean);
            getChildFragmentManager().beginTransaction().replace(R.id.holder, stopFragment).commitAllowingStateLoss();
        }
        // Set even when the state matched none of the three constants; the holder then stays empty
        // until dealWithStart or dealWithStop fills it.
        viewCreated = true;
    }

    public void dealWithStart(ExamBoardBean examBoardBean) {
        this.examBoardBean = examBoardBean;
        unStartFragment = null;
        stopFragment = null;

        stateStartFragment = TestBoardItemStateStartFragment.newInstance(this.examBoardBean);

        // Before the view exists only the bean is kept, and onViewCreated later builds the child
        // from that bean's state.
        if (viewCreated) {
            getChildFragmentManager().beginTransaction().replace(R.id.holder, stateStartFragment).commitAllowingStateLoss();
        }
    }

    public void dealWithStop(ExamBoardBean examBoardBean) {
        this.examBoardBean = examBoardBean;
        unStartFragment = null;
        // Clearing this stops onActivityResult from forwarding results to the replaced in-progress
        // child.
        stateStartFragment = null;

        stopFragment = TestBoardItemStateStopFragment.newInstance(this.examBoardBean);

        if (viewCreated) {
            getChildFragmentManager().beginTransaction().replace(R.id.holder, stopFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only these two codes are passed on, and only while an in-progress child is held; other
        // results stop here.
        if (requestCode == 18 ||
                requestCode == 97) {
            if (stateStartFragment != null) {
                stateStartFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
