package edu.jalnevan.student.fragment.test;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;

import edu.jalnevan.student.netty.client.SocketClient;

import the.flash.bean.exam.ExamBoardBean;
import the.flash.bean.exam.ExamItemBean;
import the.flash.bean.exam.ExamRespondenceItemBean;
import the.flash.protocol.command.broad.exam.MarkExamAnswerBoard;

/**
 * The page of an ended board: this student's answers marked against the key. A key the teacher
 * sets afterwards (h565) and the teacher's marking on a subjective answer (h564) show as they
 * arrive.
 */
public class TestBoardItemStateStopFragment extends TestBoardItemStateFragment {
    private Handler handler;

    public static TestBoardItemStateStopFragment newInstance(ExamBoardBean bean) {
        TestBoardItemStateStopFragment fragment = new TestBoardItemStateStopFragment();
        fragment.setArguments(args(bean));
        return fragment;
    }

    @Override
    protected boolean answering() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                if (msg.what == SocketClient.EXAM_BOARD_ANSWER_UPDATE) {
                    ExamItemBean key = (ExamItemBean) msg.obj;
                    int index = key.getExamBoardId().equals(examBoardBean.getBoardId()) ? indexOf(key.getExamItemId()) : -1;
                    if (index < 0) return;
                    ExamItemBean item = items.get(index);
                    item.setTypeJudgeAnswer(key.getTypeJudgeAnswer());
                    item.setTypeChooseCountAnswer(key.getTypeChooseCountAnswer());
                    item.setTypeSubjectiveAnswerFileInfoBean(key.getTypeSubjectiveAnswerFileInfoBean());
                    refresh(index);
                } else if (msg.what == SocketClient.MARK_EXAM_ANSWER) {
                    MarkExamAnswerBoard mark = (MarkExamAnswerBoard) msg.obj;
                    ExamRespondenceItemBean answer = answers.get(mark.getExamItemId());
                    if (answer == null || !mark.getBoardId().equals(examBoardBean.getBoardId())
                            || !studentId.equals(mark.getStudentId())) return;
                    answer.setTypeSubjectiveAnswerFileInfoBean(mark.getFileInfoBean());
                    refresh(indexOf(mark.getExamItemId()));
                }
            }
        };
        SocketClient.getInstance().regHandler(handler);
    }

    @Override
    public void onDestroyView() {
        SocketClient.getInstance().unRegHandler(handler);
        super.onDestroyView();
    }
}
