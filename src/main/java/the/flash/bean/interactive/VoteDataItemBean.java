/*
 * Mutable holder for one vote option. Each field has a getter and a setter, and nothing checks the
 * values.
 */
package the.flash.bean.interactive;

import java.io.Serializable;
import java.util.List;

/**
 * One option of a vote and the ids of the students who chose it.
 */
public class VoteDataItemBean implements Serializable {
    private String uuid;
    private int itemIndex;
    private String showName;
    /**
     * Null until it is set or filled. Its size is the option's vote count: three ids mean three
     * votes.
     */
    private List<String> studentVotes;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public List<String> getStudentVotes() {
        return studentVotes;
    }

    public void setStudentVotes(List<String> studentVotes) {
        this.studentVotes = studentVotes;
    }
}
