/*
 * Broadcast naming the show board and the student whose submission the teacher deleted. Both ids
 * are plain strings and nothing here checks them.
 */
package the.flash.protocol.command.broad;

import the.flash.protocol.command.CommandAble;

/**
 * 老师删除学生提交的展示
 */
public class TeacherDeleteShowCommitBoard implements CommandAble {
    private String boardId;
    private String studentId;

    public String getBoardId() {
        return boardId;
    }

    public String getStudentId() {
        return studentId;
    }

    @Override
    public int getCommand() {
        return BC.TEACHER_DELETE_SHOW_COMMIT;
    }
}
