/*
 * Read-only view of one question and the student's latest answer, filled reflectively from a reply
 * since it has no setters.
 */
package edu.jalnevan.student.network.result;

/**
 * One oral-practice question with the student's latest answer.
 */
public class ResultOralPracticeInfo {
    /**
     * id is text while classId and studentId are numbers, so matching it against a long id such as
     * ParamsPostOralPractice's questionId needs a parse.
     */
    private String id;
    private long classId;
    private long studentId;
    private String title;
    private String content;
    private String tapePath;
    /**
     * repliable is a separate flag and is not computed here from replyNum and replyMax.
     */
    private int replyNum;
    private int replyMax;
    private int totalScore;
    private boolean repliable;
    private String contentEvalJson;

    public String getId() {
        return id;
    }

    public long getClassId() {
        return classId;
    }

    public long getStudentId() {
        return studentId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTapePath() {
        return tapePath;
    }

    public int getReplyNum() {
        return replyNum;
    }

    public int getReplyMax() {
        return replyMax;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public boolean isRepliable() {
        return repliable;
    }

    public String getContentEvalJson() {
        return contentEvalJson;
    }
}
