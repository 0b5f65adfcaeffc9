/*
 * Plain data holder that Gson fills from a teacher announcement's JSON. Each private field has a
 * getter and setter. host is the only public field and has neither. A field missing from the JSON
 * keeps its Java default: 0 for numbers and null for strings.
 */
package the.flash.udp;

/**
 * A teacher as the student sees it: the JSON of a UDP announcement, of /online.json, of a
 * connect code or QR code. host is the address to connect to (the datagram's sender).
 */
public class UdpPacket {
    /**
     * Read and written directly, unlike every other field here.
     */
    public String host;
    //逗号分隔的地址列表
    private String hosts;
    /**
     * Stays 0 when the JSON carries no port, since Gson leaves absent int fields at their default.
     */
    private int port;
    private int classId;
    private int subjectId;
    private int teacherId;
    /**
     * Held as a long, so values beyond the int range fit.
     */
    private long sendTime;
    /**
     * A String, unlike the numeric class, subject and teacher ids.
     */
    private String lessonId;
    private String className;
    private String teacherName;
    private String subjectName;

    public String getHosts() {
        return hosts;
    }

    public void setHosts(String hosts) {
        this.hosts = hosts;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public int getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(int teacherId) {
        this.teacherId = teacherId;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }
}
