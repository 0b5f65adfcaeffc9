/*
 * Describes one classmate for selection lists as a mutable bean: identity and avatar, the group it
 * belongs to, two role flags and two state flags.
 */
package edu.jalnevan.student.data_hub;

/**
 * A classmate as shown in selection lists: identity, group, roles and online/selected state.
 */
public class StudentInfo {
    private String id;
    private String avatar;
    private String name;
    /**
     * groupId and groupName are values held on the student; nothing here keeps them in step with
     * the GroupInfo whose list contains this student.
     */
    private String groupId;
    private String groupName;
    /**
     * leader, monitor, online and selected all default to false until their setters run.
     */
    private boolean leader;
    private boolean monitor;
    private boolean online;
    /**
     * Selection lives on the instance, so two lists that share the same StudentInfo objects also
     * share which of them are selected.
     */
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public boolean isLeader() {
        return leader;
    }

    public void setLeader(boolean leader) {
        this.leader = leader;
    }

    public boolean isMonitor() {
        return monitor;
    }

    public void setMonitor(boolean monitor) {
        this.monitor = monitor;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
