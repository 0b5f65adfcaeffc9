/*
 * A teacher's live lesson as listed for the student: where to connect (host and port), the class,
 * subject and teacher ids, and display names. Every field is read-only.
 */
package edu.jalnevan.master.network.result;

/**
 * A teacher in class now, from the cloud's list for the student's classes. host is a comma list.
 */
public class ServerOnlineMasterBean {
    /**
     * Each comma-separated entry has to be split out before connecting, and all of them share the
     * single port field.
     */
    private String host;
    private int port;
    private int classId;
    private int classType;
    private int subjectId;
    private int teacherId;
    private String className;
    private String teacherName;
    private String subjectName;

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public int getClassId() {
        return classId;
    }

    public int getClassType() {
        return classType;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public int getTeacherId() {
        return teacherId;
    }

    public String getClassName() {
        return className;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getSubjectName() {
        return subjectName;
    }
}
