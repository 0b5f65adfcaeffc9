/*
 * Request with no fields to add an exam paper; getCommand returns its fixed command code.
 */
package the.flash.protocol.command.request.exam;

import the.flash.protocol.command.CommandAble;

/**
 * 添加试卷
 */
public class TeacherExamAddBoardRequest implements CommandAble {

    @Override
    public int getCommand() {
        return RQ.TEACHER_EXAM_ADD_BOARD;
    }

}
