/*
 * Request by which the teacher starts an exam board. It carries the board id, stem files, an HTTP
 * path, the exam item list and a flag for whether it comes from AI. All fields are set through
 * setters and default to null or false, and getCommand always returns the same command code.
 */
package the.flash.protocol.command.request.exam;

import java.util.List;

import the.flash.bean.exam.ExamItemBean;
import the.flash.bean.filetrans.FileInfoBean;
import the.flash.protocol.command.CommandAble;

/**
 * 教师开始考试板书
 */
public class TeacherExamStartBoardRequest implements CommandAble {

    private String boardId;

    /**
     * Null until set; the list is stored and returned by reference, so later changes to the
     * caller's list show up here.
     */
    private List<FileInfoBean> stemFiles;
    private boolean fromAi;//是否来自ai

    public boolean isFromAi() {
        return fromAi;
    }

    public void setFromAi(boolean fromAi) {
        this.fromAi = fromAi;
    }

    public List<FileInfoBean> getStemFiles() {
        return stemFiles;
    }

    public void setStemFiles(List<FileInfoBean> stemFiles) {
        this.stemFiles = stemFiles;
    }

    public String getBoardId() {
        return boardId;
    }

    public void setBoardId(String boardId) {
        this.boardId = boardId;
    }

    /**
     * Declared after the first accessors but a plain field like the others; null until setHttpPath
     * runs.
     */
    private String httpPath;

    public String getHttpPath() {
        return httpPath;
    }

    public void setHttpPath(String httpPath) {
        this.httpPath = httpPath;
    }

    /**
     * Null, not empty, until setExamBoardBeans is called, so readers must check before iterating;
     * stored by reference like stemFiles.
     */
    private List<ExamItemBean> examBoardBeans;

    public List<ExamItemBean> getExamBoardBeans() {
        return examBoardBeans;
    }

    public void setExamBoardBeans(List<ExamItemBean> examBoardBeans) {
        this.examBoardBeans = examBoardBeans;
    }

    @Override
    public int getCommand() {
        return RQ.TEACHER_EXAM_START_BOARD;
    }

}
