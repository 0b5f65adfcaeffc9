/*
 * Read-only list row, filled reflectively since it has no setters.
 */
package edu.jalnevan.student.network.result;

/**
 * One row of the oral-practice list; totalEval is Excellent, Good, Pass, Bad or Fail.
 */
public class ResultOralPracticeListItem {
    private String id;
    private String title;
    private String ownerName;
    private String publishTime;
    private String totalEval;
    /**
     * The allowed-answer count is read through getReplayMax, whose name differs from the field
     * replyMax; reflective mapping goes by the field, so the JSON key is replyMax.
     */
    private int replyNum;
    private int replyMax;
    private boolean repliable;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getTotalEval() {
        return totalEval;
    }

    public int getReplyNum() {
        return replyNum;
    }

    public int getReplayMax() {
        return replyMax;
    }

    public boolean isRepliable() {
        return repliable;
    }
}
