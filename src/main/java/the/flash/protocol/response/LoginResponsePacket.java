/*
 * Reply packet tagged LOGIN_RESPONSE that bundles a login outcome: a success flag with a reason
 * string, the user's id and name, a version string, lesson and course ids, three boolean flags,
 * the full student and team rosters, the receiver's own student record, class and subject results,
 * and a file list. Every member is a plain getter or setter with no checks, so values come back
 * exactly as the sender set them.
 */
package the.flash.protocol.response;

import edu.jalnevan.master.network.result.ClassListResult;
import edu.jalnevan.master.network.result.StudentListResult;
import edu.jalnevan.master.network.result.SubjectListResult;
import edu.jalnevan.master.network.result.TeamListResult;

import java.util.ArrayList;
import java.util.List;

import the.flash.bean.filetrans.FileDataBean;
import the.flash.protocol.Packet;

public class LoginResponsePacket extends Packet {
    private String userId;
    private String userName;
    private boolean success;
    /**
     * Nothing here ties the reason to success being false, so it may be null or set in either
     * case.
     */
    private String reason;
    private String masterVersion;
    private String lessonId;
    /**
     * Starts at -1 rather than 0, so an unset course id reads as -1 and stays distinct from an id
     * of 0.
     */
    private int courseId = -1;
    private boolean canLeave;
    private boolean showWeb;
    private boolean showStuApp;
    /**
     * The roster lists start empty rather than null, so their getters return a usable list unless
     * a setter was given null.
     */
    private ArrayList<StudentListResult> allStudents = new ArrayList<>();
    private ArrayList<TeamListResult> allTeams = new ArrayList<>();
    /**
     * Unlike the lists, the single-object fields stay null until set.
     */
    private StudentListResult myself;
    private ClassListResult classListResult;
    private SubjectListResult subjectListResult;

    /**
     * Same empty-not-null default; typed as List, unlike the ArrayList rosters, so setAllFiles
     * accepts any List implementation.
     */
    private List<FileDataBean> allFiles = new ArrayList<>();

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

    public StudentListResult getMyself() {
        return myself;
    }

    public void setMyself(StudentListResult myself) {
        this.myself = myself;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * This and the other boolean fields default to false when never set.
     */
    public boolean isCanLeave() {
        return canLeave;
    }

    //----------------------- leave class ------------------//

    public String getMasterVersion() {
        return masterVersion;
    }

    public void setMasterVersion(String masterVersion) {
        this.masterVersion = masterVersion;
    }

    public void setCanLeave(boolean canLeave) {
        this.canLeave = canLeave;
    }

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public boolean isShowWeb() {
        return showWeb;
    }

    public void setShowWeb(boolean showWeb) {
        this.showWeb = showWeb;
    }

    public boolean isShowStuApp() {
        return showStuApp;
    }

    public void setShowStuApp(boolean showStuApp) {
        this.showStuApp = showStuApp;
    }

    //-------------------------  leave class -------------------------------------//

    @Override
    public int getCommand() {
        return LOGIN_RESPONSE;
    }

    /**
     * Returns the stored list itself, so adding to it changes this packet's content.
     */
    public List<FileDataBean> getAllFiles() {
        return allFiles;
    }

    public void setAllFiles(List<FileDataBean> allFiles) {
        this.allFiles = allFiles;
    }

    public ArrayList<StudentListResult> getAllStudents() {
        return allStudents;
    }

    /**
     * These roster setters require an ArrayList, so a List of another kind must be copied into one
     * first.
     */
    public void setAllStudents(ArrayList<StudentListResult> allStudents) {
        this.allStudents = allStudents;
    }

    public ArrayList<TeamListResult> getAllTeams() {
        return allTeams;
    }

    public void setAllTeams(ArrayList<TeamListResult> allTeams) {
        this.allTeams = allTeams;
    }
}
