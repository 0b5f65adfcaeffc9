/*
 * Tells receivers that one student came online or went offline. student holds the student's list
 * entry and connect holds the direction. A connect flag that was never filled reads false.
 */
package the.flash.protocol.command.broad;

import edu.jalnevan.master.network.result.StudentListResult;
import the.flash.protocol.command.CommandAble;

/**
 * 学生上线或下线
 */
public class StudentConnectStateChangeBoard implements CommandAble {
    private StudentListResult student;
    private boolean connect;

    public StudentListResult getStudent() {
        return student;
    }

    public boolean isConnect() {
        return connect;
    }

    @Override
    public int getCommand() {
        return BC.STUDENT_CONNECT_CHANGE;
    }
}
