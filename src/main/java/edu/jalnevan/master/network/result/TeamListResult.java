/*
 * A team with its id, name, display index, update time and member list. Each member is a
 * TeamListResultItem with id, name, image and last update time. The team's name, index and update
 * time can be set after parsing, as can each member's image and update time. Both classes are
 * Serializable, and the member class is static, so a whole team serializes as one object graph.
 */
package edu.jalnevan.master.network.result;

import java.io.Serializable;
import java.util.List;

/**
 * A team of the class and its members.
 */
public class TeamListResult implements Serializable {
    private String teamId;
    private String teamName;
    private int index;
    private long updateTime;
    /**
     * The getter returns this list itself, so adding or removing members through it changes the
     * team.
     */
    private List<TeamListResultItem> teamStudentList;

    public String getTeamId() {
        return teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public List<TeamListResultItem> getTeamStudentList() {
        return teamStudentList;
    }

    /**
     * Static, so members serialize without a reference to an enclosing team object.
     */
    public static class TeamListResultItem implements Serializable {
        private String studentId;
        private String studentName;
        private String studentImg;
        private long lastUpdateTime;

        public String getStudentId() {
            return studentId;
        }

        public String getStudentName() {
            return studentName;
        }

        public void setStudentImg(String studentImg) {
            this.studentImg = studentImg;
        }

        public long getLastUpdateTime() {
            return lastUpdateTime;
        }

        public void setLastUpdateTime(long lastUpdateTime) {
            this.lastUpdateTime = lastUpdateTime;
        }
    }
}
