/*
 * Collects one student's answers for one board. Each answer is stored twice: in itemBeanList, in
 * the order the answers were sent, and in itemBeanHashMap, keyed by question id.
 * ExamBoardBean.putAnswerIntoTempMap updates both views together. The two setters replace either
 * view on its own, so a caller that uses them must keep the two consistent.
 */
package the.flash.bean.exam;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ExamRespondenceBean implements Serializable {

    private String boardId;
    private String studentId;
    /**
     * Set by ExamBoardBean when the response is released. It stays 0 while the response is only
     * temporary.
     */
    private long updateTime;
    private ArrayList<ExamRespondenceItemBean> itemBeanList = new ArrayList<>();
    private HashMap<String, ExamRespondenceItemBean> itemBeanHashMap = new HashMap<>();

    public String getBoardId() {
        return boardId;
    }

    public void setBoardId(String boardId) {
        this.boardId = boardId;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public HashMap<String, ExamRespondenceItemBean> getItemBeanHashMap() {
        return itemBeanHashMap;
    }

    public void setItemBeanHashMap(HashMap<String, ExamRespondenceItemBean> itemBeanHashMap) {
        this.itemBeanHashMap = itemBeanHashMap;
    }

    public ArrayList<ExamRespondenceItemBean> getItemBeanList() {
        return itemBeanList;
    }

    public void setItemBeanList(ArrayList<ExamRespondenceItemBean> itemBeanList) {
        this.itemBeanList = itemBeanList;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
