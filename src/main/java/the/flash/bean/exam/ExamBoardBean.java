/*
 * Models one answer board: its question list, stem files and the answers students send back.
 * Answers for single questions first go into tempMap, one response per student, through
 * putAnswerIntoTempMap. commitTempAnswerIntoRelease copies a student's response into examAnswerMap
 * and examRespondenceBeanArrayList, which hold one released response per student. stopAnswer marks
 * the board as ended and releases every response that was never committed. Only part of the state
 * crosses a Parcel.
 */
package the.flash.bean.exam;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import the.flash.bean.filetrans.FileInfoBean;
import the.flash.bean.interactive.InterActiveListAble;
import the.flash.protocol.command.request.exam.ExamCommitRequest;
import the.flash.protocol.command.request.exam.ExamItemCommitRequest;

public class ExamBoardBean implements Serializable, Parcelable, InterActiveListAble {

    /**
     * Values for state: 0 not started, 1 answering, 2 ended. setState does not check the value.
     */
    public static final int STATUE_未开始答题 = 0;
    public static final int STATUE_正在答题 = 1;
    public static final int STATUE_答题结束 = 2;
    /**
     * 删除标识
     */
    public boolean isDeleted;
    /**
     * 学生端是否选中
     */
    public boolean studentSelected;
    /**
     * 是否显示统计图
     */
    public boolean isShowStatistics;
    private String boardId;
    private String boardName;
    /**
     * Starts true for a board built with the no-argument constructor.
     */
    private boolean localData = true;
    private boolean fromAi = false;
    /**
     * 答题状态
     */
    private int state;
    /**
     * 答题板包含的试题列表
     */
    private ArrayList<ExamItemBean> examItemBeans = new ArrayList<>();
    /**
     * 答题板题干文件
     */
    private List<FileInfoBean> stemFiles = new ArrayList<>();

    /**
     * 已提交的答题结果，学生id--->答题结果
     */
    private HashMap<String, ExamRespondenceBean> examAnswerMap = new HashMap<>();

    /**
     * 老师收到每个学生答题结果
     */
    private ArrayList<ExamRespondenceBean> examRespondenceBeanArrayList = new ArrayList<>();

    /**
     * 未提交的临时答题结果，学生id--->答题结果
     */
    private HashMap<String, ExamRespondenceBean> tempMap = new HashMap<>();

    /**
     * Also returned by getActionTime as the time of this board in the interactive list.
     */
    private long creatTime;


    public ExamBoardBean() {
    }

    /**
     * Fields are read in the same order writeToParcel writes them, so the two must change
     * together. Fields not read here, such as fromAi, creatTime, stemFiles and the three answer
     * maps, keep their field initializer values.
     */
    protected ExamBoardBean(Parcel in) {
        isDeleted = in.readByte() != 0;
        studentSelected = in.readByte() != 0;
        isShowStatistics = in.readByte() != 0;
        boardId = in.readString();
        boardName = in.readString();
        localData = in.readByte() != 0;
        state = in.readInt();
        examItemBeans = in.createTypedArrayList(ExamItemBean.CREATOR);
    }

    public long getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(long creatTime) {
        this.creatTime = creatTime;
    }

    public HashMap<String, ExamRespondenceBean> getTempMap() {
        return tempMap;
    }

    public void setTempMap(HashMap<String, ExamRespondenceBean> tempMap) {
        this.tempMap = tempMap;
    }

    public List<FileInfoBean> getStemFiles() {
        return stemFiles;
    }

    public void setStemFiles(List<FileInfoBean> stemFiles) {
        this.stemFiles = stemFiles;
    }

    public HashMap<String, ExamItemBean> getExamItemBeanMap() {
        return examItemBeanMap;
    }

    public void setExamItemBeanMap(HashMap<String, ExamItemBean> examItemBeanMap) {
        this.examItemBeanMap = examItemBeanMap;
    }

    /**
     * 试题明细
     * 题目id--->信息
     */
    private HashMap<String, ExamItemBean> examItemBeanMap = new HashMap<>();

    public ArrayList<ExamRespondenceBean> getExamRespondenceBeanArrayList() {
        return examRespondenceBeanArrayList;
    }

    public void setExamRespondenceBeanArrayList(ArrayList<ExamRespondenceBean> examRespondenceBeanArrayList) {
        this.examRespondenceBeanArrayList = examRespondenceBeanArrayList;
    }

    public String getBoardId() {
        return boardId;
    }

    public void setBoardId(String boardId) {
        this.boardId = boardId;
    }

    public String getBoardName() {
        return boardName;
    }

    public void setBoardName(String boardName) {
        this.boardName = boardName;
    }

    public boolean isLocalData() {
        return localData;
    }

    public void setLocalData(boolean localData) {
        this.localData = localData;
    }

    public boolean isFromAi() {
        return fromAi;
    }

    public void setFromAi(boolean fromAi) {
        this.fromAi = fromAi;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public ArrayList<ExamItemBean> getExamItemBeans() {
        return examItemBeans;
    }

    public void setExamItemBeans(ArrayList<ExamItemBean> examItemBeans) {
        this.examItemBeans = examItemBeans;
    }

    public HashMap<String, ExamRespondenceBean> getExamAnswerMap() {
        return examAnswerMap;
    }

    public void setExamAnswerMap(HashMap<String, ExamRespondenceBean> examAnswerMap) {
        this.examAnswerMap = examAnswerMap;
    }


    /**
     * Creates the student's temporary response on first use, keyed by student id. Sending a
     * question again replaces the earlier answer, so each question appears at most once in the
     * response.
     */
    public void putAnswerIntoTempMap(ExamItemCommitRequest examItemCommitRequest) {
        ExamRespondenceBean temp = tempMap.get(examItemCommitRequest.getStudentId());
        if (temp == null) {
            temp = new ExamRespondenceBean();
            temp.setStudentId(examItemCommitRequest.getStudentId());
            temp.setBoardId(examItemCommitRequest.getBoardId());
            tempMap.put(examItemCommitRequest.getStudentId(), temp);
        }
        ExamRespondenceItemBean itemBean = examItemCommitRequest.getItemBean();
        // The old item is looked up by question id and then removed from the list, so the new
        // answer goes to the end of the list and the map points to it.
        ExamRespondenceItemBean tempItem = temp.getItemBeanHashMap().get(itemBean.getExamItemId());
        if (tempItem != null) {
            temp.getItemBeanList().remove(tempItem);
        }
        temp.getItemBeanList().add(itemBean);
        temp.getItemBeanHashMap().put(itemBean.getExamItemId(), itemBean);
    }

    /**
     * Releases the student's temporary response, stamps it with the current time and replaces any
     * response released earlier for the same student. The list and the map each keep one entry per
     * student.
     */
    public void commitTempAnswerIntoRelease(ExamCommitRequest examCommitRequest) {
        ExamRespondenceBean temp = tempMap.get(examCommitRequest.getStudentId());
        // A student who commits without having sent any answer gets an empty response. This new
        // response is released but not added to tempMap.
        if (temp == null) {//详情显示的是空答案的
            temp = new ExamRespondenceBean();
            temp.setStudentId(examCommitRequest.getStudentId());
            temp.setBoardId(examCommitRequest.getBoardId());
        }
        temp.setUpdateTime(System.currentTimeMillis());
        // The entry is removed from the list by the earlier object taken from the map, so the list
        // keeps no stale copy.
        ExamRespondenceBean examRespondenceBean = examAnswerMap.get(examCommitRequest.getStudentId());
        if (examRespondenceBean != null) {
            examRespondenceBeanArrayList.remove(examRespondenceBean);
        }
        examRespondenceBeanArrayList.add(temp);
        examAnswerMap.put(examCommitRequest.getStudentId(), temp);
    }

    /*
     * 答题结束
     * */
    public void stopAnswer() {
        // Responses already released through commitTempAnswerIntoRelease are skipped. Every other
        // temporary response is stamped with the current time and added to both the map and the
        // list.
        this.setState(ExamBoardBean.STATUE_答题结束);
        Set<Map.Entry<String, ExamRespondenceBean>> hashSet = tempMap.entrySet();
        for (Map.Entry<String, ExamRespondenceBean> item : hashSet) {
            ExamRespondenceBean old = examAnswerMap.get(item.getKey());
            if (old == null) {
                item.getValue().setUpdateTime(System.currentTimeMillis());
                examAnswerMap.put(item.getKey(), item.getValue());
                examRespondenceBeanArrayList.add(item.getValue());
            }
        }
        // Cleared after the loop, because removing entries from tempMap while iterating its entry
        // set would break the iteration.
        tempMap.clear();
    }

    public static final Creator<ExamBoardBean> CREATOR = new Creator<ExamBoardBean>() {
        @Override
        public ExamBoardBean createFromParcel(Parcel in) {
            return new ExamBoardBean(in);
        }

        @Override
        public ExamBoardBean[] newArray(int size) {
            return new ExamBoardBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the three flags, id, name, localData, state and the question list. The
     * constructor reads them back in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isDeleted ? 1 : 0));
        dest.writeByte((byte) (studentSelected ? 1 : 0));
        dest.writeByte((byte) (isShowStatistics ? 1 : 0));
        dest.writeString(boardId);
        dest.writeString(boardName);
        dest.writeByte((byte) (localData ? 1 : 0));
        dest.writeInt(state);
        dest.writeTypedList(examItemBeans);
    }

    @Override
    public String toString() {
        return "ExamBoardBean{" +
                "boardId='" + boardId + '\'' +
                ", boardName='" + boardName + '\'' +
                '}';
    }

    /**
     * The three action methods expose the board to the interactive list: the type constant comes
     * from the interface, the time is creatTime and the id is the board id.
     */
    @Override
    public int getActionType() {
        return TYPE_EXAM;
    }

    @Override
    public long getActionTime() {
        return creatTime;
    }

    @Override
    public String getActionId() {
        return getBoardId();
    }
}
