/*
 * Request packet tagged TEACHER_START_CLASS_REQUEST that carries a teacher id, a class list result
 * and a subject list result. It has no logic of its own: each value is stored and returned
 * unchanged through its setter and getter, so all three stay null until set.
 */
package the.flash.protocol.request;

import edu.jalnevan.master.network.result.ClassListResult;
import edu.jalnevan.master.network.result.SubjectListResult;

import the.flash.protocol.Packet;

public class TeacherStartClassRequestPacket extends Packet {
    // 老师id
    private String teacherId;

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    /**
     * Both results default to null, so readers must handle a packet where they were never filled
     * in.
     */
    private ClassListResult classListResult;
    private SubjectListResult subjectListResult;

    public ClassListResult getClassListResult() {
        return classListResult;
    }

    public void setClassListResult(ClassListResult classListResult) {
        this.classListResult = classListResult;
    }

    public SubjectListResult getSubjectListResult() {
        return subjectListResult;
    }

    public void setSubjectListResult(SubjectListResult subjectListResult) {
        this.subjectListResult = subjectListResult;
    }

    @Override
    public int getCommand() {
        return TEACHER_START_CLASS_REQUEST;
    }
}
