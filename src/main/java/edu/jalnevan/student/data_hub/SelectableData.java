/*
 * Holds the class roster of students and groups for picking who takes part, and tracks who is
 * online, both class-wide and per group. loadList must run first: it fills two lists and two
 * id-keyed maps that hold the same StudentInfo and GroupInfo objects, so a change made through a
 * map shows in the lists. switchStudentOnline later keeps the counts and selections in step with
 * connect changes, and the select methods only allow online students to be selected.
 */
package edu.jalnevan.student.data_hub;

import edu.jalnevan.master.network.result.StudentListResult;
import edu.jalnevan.master.network.result.TeamListResult;
import edu.jalnevan.student.netty.client.SocketClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectableData {
    private final List<StudentInfo> students = new ArrayList<>();
    private final List<GroupInfo> groups = new ArrayList<>();
    /**
     * Indexes the same objects as the students list by id, so the switch methods can find a
     * student without scanning the list.
     */
    private final HashMap<String,StudentInfo> studentInfoHashMap = new HashMap<>();
    private final HashMap<String, GroupInfo> groupInfoHashMap = new HashMap<>();

    /**
     * Class-wide number of online students, raised by loadList and then moved up or down by one in
     * switchStudentOnline.
     */
    private int onlineCount = 0;

    /**
     * Returns the list this object keeps, so callers see later online and selection changes on its
     * elements.
     */
    public List<StudentInfo> getStudents() {
        return students;
    }

    public List<GroupInfo> getGroups() {
        return groups;
    }

    public int getOnlineCount() {
        return onlineCount;
    }

    public StudentInfo getStudentInfoById(String id) {
        return studentInfoHashMap.get(id);
    }

    public GroupInfo getGroupInfoById(String id) {
        return groupInfoHashMap.get(id);
    }

    /**
     * Returns true only when a known student's state really changes, so repeated or unknown ids
     * change nothing. Going offline also clears the selection. The student's group, if any, moves
     * by one as well: a group showing 3 online shows 2 after one member disconnects.
     */
    public boolean switchStudentOnline(String id, boolean online) {
        StudentInfo info = studentInfoHashMap.get(id);
        if (info == null) {
            return false;
        }
        if (info.isOnline() == online) {
            return false;
        }
        if (!online) {
            info.setSelected(false);
        }
        if (online) {
            onlineCount++;
        } else {
            onlineCount--;
        }
        info.setOnline(online);
        GroupInfo groupInfo = groupInfoHashMap.get(info.getGroupId());
        if (groupInfo != null) {
            if (online) {
                groupInfo.setOnline(groupInfo.getOnline() + 1);
            } else {
                groupInfo.setOnline(groupInfo.getOnline() - 1);
            }
        }
        return true;
    }

    /**
     * Toggles the selection, but refuses an offline student in both directions.
     */
    public boolean switchStudentSelect(StudentInfo info) {
        if (!info.isOnline()) return false;
        info.setSelected(!info.isSelected());
        return true;
    }

    /**
     * Unlike the toggle, deselecting works whether the student is online or not, and only
     * selecting needs them online; false means unknown id, no change, or refused.
     */
    public boolean switchStudentSelect(String id, boolean select) {
        StudentInfo info = studentInfoHashMap.get(id);
        if (info == null) {
            return false;
        }
        if (info.isSelected() == select) {
            return false;
        }
        if (select && !info.isOnline()) {
            return false;
        }

        info.setSelected(select);
        return true;
    }


    /**
     * Students are indexed before groups are read, because group members are looked up by id in
     * the student map. Membership in onlineList is matched by exact id. Member ids not in the map
     * are skipped, so a group listing 5 ids with 1 unknown and 2 online gets total 4 and online 2.
     * A student listed in several groups keeps the name and id of the last one read.
     */
    public void loadList(List<String> onlineList) {
        List<StudentListResult> students = SocketClient.getInstance().getAllStudents();
        for (StudentListResult student : students) {
            StudentInfo info = new StudentInfo();
            info.setId(student.getId());
            info.setAvatar(student.getStudentHeadImage());
            info.setName(student.getName());
            info.setLeader(student.isLeader());
            info.setMonitor(student.isMonitor());
            if (onlineList.contains(student.getId())) {
                info.setOnline(true);
                onlineCount++;
            }
            this.students.add(info);
            studentInfoHashMap.put(info.getId(),info);
        }

        List<TeamListResult> groups = SocketClient.getInstance().getAllTeams();
        for (TeamListResult group : groups) {
            GroupInfo info = new GroupInfo();
            info.setId(group.getTeamId());
            info.setName(group.getTeamName());

            List<StudentInfo> sts = info.getStudents();
            // Local count for this group only; it hides the class-wide field of the same name.
            int onlineCount = 0;
            for (TeamListResult.TeamListResultItem item : group.getTeamStudentList()) {
                String id = item.getStudentId();
                StudentInfo stu = studentInfoHashMap.get(id);
                if (stu == null) continue;
                stu.setGroupName(info.getName());
                stu.setGroupId(info.getId());

                if (stu.isOnline()) {
                    onlineCount++;
                }
                sts.add(stu);
            }
            info.setTotal(info.getStudents().size());
            info.setOnline(onlineCount);

            this.groups.add(info);
            groupInfoHashMap.put(info.getId(),info);
        }
    }

}
