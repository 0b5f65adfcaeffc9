/*
 * Teacher's marking of one exam answer, pinned down by three ids: the exam board, the student and
 * the exam item.
 */
package the.flash.protocol.command.broad.exam;

import the.flash.bean.filetrans.FileInfoBean;
import the.flash.protocol.command.CommandAble;

/**
 * 老师批阅测验的作答
 */
public class MarkExamAnswerBoard implements CommandAble {
    private String boardId;
    private String studentId;
    private String examItemId;
    /**
     * The marked file the teacher returns. It is read-only here and null if it was never filled.
     */
    private FileInfoBean fileInfoBean;

    public String getBoardId() {
        return boardId;
    }

    public String getStudentId() {
        return studentId;
    }

    public String getExamItemId() {
        return examItemId;
    }

    public FileInfoBean getFileInfoBean() {
        return fileInfoBean;
    }

    @Override
    public int getCommand() {
        return BC.MARK_EXAM_ANSWER;
    }
}
