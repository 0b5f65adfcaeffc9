/*
 * Holds one student-picking round as an entry in the shared interactive-action list: its type, its
 * state, how many students to pick, who was picked and student-side flags. getActionType,
 * getActionTime and getActionId expose the round as a TYPE_CHOOSE action, dated by createTime and
 * identified by uuid.
 */
package the.flash.bean.interactive;

import edu.jalnevan.master.network.result.StudentListResult;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class ChooseAnswerDataBean implements Serializable, InterActiveListAble {
    private int type; //类型

    /**
     * Source-retained marker with no members that disappears at compile time; type holds one of
     * the negative int constants declared right after it.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    public static final int TypePersonal = -1;
    public static final int TypeTeam = -2;
    public static final int TypeTeamMember = -3;


    private String uuid;

    private int count;//选中人数
    private int state;//选中状态


    /**
     * Source-retained marker with no members; state is set to the negative StateX constants that
     * follow it.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {
    }

    public static final int StateCreate = -1;
    public static final int StateChooseEnd = -3;
    public static final int StateEnd = -4;
    public static final int StateClosed = -5;


    /**
     * Starts as an empty list so readers can iterate it before any pick arrives. setChoosed swaps
     * in the caller's list reference rather than copying into this one.
     */
    private List<StudentListResult> choosed = new ArrayList<>();//被选中的
    private long createTime;

    private String studentChooseId;//学生端 点击选中学生的ID


    public boolean isCancled() {
        return cancled;
    }

    public void setCancled(boolean cancled) {
        this.cancled = cancled;
    }

    private boolean cancled;


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    private boolean needSutdentCommand;

    public boolean isNeedSutdentCommand() {
        return needSutdentCommand;
    }

    public void setNeedSutdentCommand(boolean needSutdentCommand) {
        this.needSutdentCommand = needSutdentCommand;
    }


    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public List<StudentListResult> getChoosed() {
        return choosed;
    }

    public void setChoosed(List<StudentListResult> choosed) {
        this.choosed = choosed;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getStudentChooseId() {
        return studentChooseId;
    }

    public void setStudentChooseId(String studentChooseId) {
        this.studentChooseId = studentChooseId;
    }


    public boolean isStudentCommanded() {
        return studentCommanded;
    }

    public void setStudentCommanded(boolean studentCommanded) {
        this.studentCommanded = studentCommanded;
    }

    private boolean studentCommanded;


    @Override
    public int getActionType() {
        return TYPE_CHOOSE;
    }

    /**
     * createTime is the value this round is sorted by when it sits alongside the other action
     * kinds.
     */
    @Override
    public long getActionTime() {
        return createTime;
    }

    /**
     * The uuid is the action id, so two rounds given the same uuid cannot be told apart by callers
     * that compare ids.
     */
    @Override
    public String getActionId() {
        return getUuid();
    }
}
