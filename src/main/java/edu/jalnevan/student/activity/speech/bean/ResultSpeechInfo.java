/*
 * Carries one oral-practice question with the student's latest recording reference and its
 * evaluation, as a mutable Serializable bean of plain getters and setters. Java serialization
 * writes every non-transient field, including iseResult, so that object must itself be
 * serializable whenever it is non-null, or writing throws NotSerializableException. No
 * serialVersionUID is declared, so the runtime derives one from the class shape, and adding or
 * removing a field makes earlier serialized copies unreadable.
 */
package edu.jalnevan.student.activity.speech.bean;

import java.io.Serializable;

/**
 * One oral-practice question with the student's latest recording and its evaluation; travels in
 * a Bundle between the speech screens.
 */
public class ResultSpeechInfo implements Serializable {
    private String id;
    private String classId;
    private String studentId;
    private String title;
    private String content;
    private String recordFile;
    private int submitCount;
    private int maxSubmitCount;
    private int score;
    /**
     * Defaults to false until set, just as the three int counters default to 0.
     */
    private boolean retryAble;
    /**
     * Null until set; the setter stores the reference it is given, so the caller and this bean
     * share one object.
     */
    private IseResult iseResult;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRecordFile() {
        return recordFile;
    }

    public void setRecordFile(String recordFile) {
        this.recordFile = recordFile;
    }

    public int getSubmitCount() {
        return submitCount;
    }

    public void setSubmitCount(int submitCount) {
        this.submitCount = submitCount;
    }

    public int getMaxSubmitCount() {
        return maxSubmitCount;
    }

    public void setMaxSubmitCount(int maxSubmitCount) {
        this.maxSubmitCount = maxSubmitCount;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public boolean isRetryAble() {
        return retryAble;
    }

    public void setRetryAble(boolean retryAble) {
        this.retryAble = retryAble;
    }

    public IseResult getIseResult() {
        return iseResult;
    }

    public void setIseResult(IseResult iseResult) {
        this.iseResult = iseResult;
    }
}
