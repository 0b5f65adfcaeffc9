/*
 * A team of a past show with its students. Each StudentBean holds an id, a name and an optional
 * HistoryShowMediaListResult that can be attached later through setMediaResult. Only teamName is
 * settable on the team itself.
 */
package edu.jalnevan.master.network.result;

import java.io.Serializable;
import java.util.List;

public class HistoryShowTeamListResult implements Serializable {
    private int teamId;
    private String teamName;
    private List<StudentBean> studentList;

    public int getTeamId() {
        return teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public List<StudentBean> getStudentList() {
        return studentList;
    }

    /**
     * Static, so each bean serializes on its own without pulling in a team instance.
     */
    public static class StudentBean implements Serializable {
        private int studentId;
        private String studentName;
        private HistoryShowMediaListResult mediaResult;

        public int getStudentId() {
            return studentId;
        }

        public String getStudentName() {
            return studentName;
        }

        public HistoryShowMediaListResult getMediaResult() {
            return mediaResult;
        }

        /**
         * Attaches the student's work after parsing, for example once the matching media entry is
         * found.
         */
        public void setMediaResult(HistoryShowMediaListResult mediaResult) {
            this.mediaResult = mediaResult;
        }
    }
}
