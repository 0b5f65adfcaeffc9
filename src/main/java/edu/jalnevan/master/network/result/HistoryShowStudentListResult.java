/*
 * A student row of a past show, with avatar and team, that can carry that student's
 * HistoryShowMediaListResult. teamName and mediaResult have setters, so both can be filled in
 * after the row is parsed.
 */
package edu.jalnevan.master.network.result;

import java.io.Serializable;

public class HistoryShowStudentListResult implements Serializable {
    private int studentId;
    private String studentName;
    private String headImg;
    private int teamId;
    private String teamName;
    /**
     * Its type must stay Serializable, or serializing this row fails whenever the field is set.
     */
    private HistoryShowMediaListResult mediaResult;

    public int getStudentId() {
        return studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public int getTeamId() {
        return teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public HistoryShowMediaListResult getMediaResult() {
        return mediaResult;
    }

    public void setMediaResult(HistoryShowMediaListResult mediaResult) {
        this.mediaResult = mediaResult;
    }
}
