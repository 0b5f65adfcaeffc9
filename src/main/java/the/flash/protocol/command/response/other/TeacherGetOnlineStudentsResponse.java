/*
 * Reply listing the ids of the students currently online, as plain strings. The list is read-only
 * here and null when absent.
 */
package the.flash.protocol.command.response.other;

import java.util.List;

import the.flash.protocol.command.CommandAble;

/**
 * 在线学生的id
 */
public class TeacherGetOnlineStudentsResponse implements CommandAble {
    private List<String> ids;

    public List<String> getIds() {
        return ids;
    }

    @Override
    public int getCommand() {
        return RS.TEACHER_GET_ONLINE_STUDENTS;
    }
}
