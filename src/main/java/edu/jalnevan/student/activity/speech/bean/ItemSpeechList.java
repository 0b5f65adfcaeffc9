/*
 * Holds one oral-practice list row as a mutable bean whose equality covers all eight fields.
 * equals and hashCode read the same eight fields, so rows that agree field by field compare equal
 * and hash alike. Changing any field while the row is a key in a hash-based set or map changes its
 * hash and can make it unfindable.
 */
package edu.jalnevan.student.activity.speech.bean;

import java.util.Objects;

/**
 * One row of the oral-practice list. Equal when every field is equal, which the list's diff uses
 * to tell changed rows.
 */
public class ItemSpeechList {
    private String id;
    private String title;
    private String teacher;
    private String publishTime;
    private int score;
    private int submitCount;
    /**
     * maxSubmitCount and retryAble have setters but no getters, yet both still take part in equals
     * and hashCode, so two rows that differ only here are unequal.
     */
    private int maxSubmitCount;
    private boolean retryAble;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getSubmitCount() {
        return submitCount;
    }

    public void setSubmitCount(int submitCount) {
        this.submitCount = submitCount;
    }

    public void setMaxSubmitCount(int maxSubmitCount) {
        this.maxSubmitCount = maxSubmitCount;
    }

    public void setRetryAble(boolean retryAble) {
        this.retryAble = retryAble;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof also rejects null, so equals(null) returns false without reaching the field
        // reads.
        if (!(o instanceof ItemSpeechList)) return false;
        ItemSpeechList that = (ItemSpeechList) o;
        // The four primitives are compared with ==, and strings go through Objects.equals, so a
        // null field matches only another null; a row with a null title never equals one whose
        // title is set.
        return score == that.score && submitCount == that.submitCount
                && maxSubmitCount == that.maxSubmitCount && retryAble == that.retryAble
                && Objects.equals(id, that.id) && Objects.equals(title, that.title)
                && Objects.equals(teacher, that.teacher) && Objects.equals(publishTime, that.publishTime);
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes the four primitives and combines the same eight fields as equals,
        // which keeps equal rows on equal hash codes.
        return Objects.hash(id, title, teacher, publishTime, score, submitCount, maxSubmitCount, retryAble);
    }
}
