/*
 * One student's item in a past show: student id and name, stored file URL, rotate value, goodNum
 * count and the isMaster flag. Only the name can be changed after parsing. It is Serializable so
 * it can travel inside the student and team results that embed it.
 */
package edu.jalnevan.master.network.result;

import java.io.Serializable;

/**
 * One student's work in a past show.
 */
public class HistoryShowMediaListResult implements Serializable {
    private int studentId;
    private String studentName;
    private String ossUrl;
    private int rotate;
    private int goodNum;
    //1是组长
    private int isMaster;

    public int getStudentId() {
        return studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getOssUrl() {
        return ossUrl;
    }

    public int getRotate() {
        return rotate;
    }

    public int getGoodNum() {
        return goodNum;
    }

    public int getIsMaster() {
        return isMaster;
    }
}
