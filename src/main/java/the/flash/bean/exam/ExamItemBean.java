/*
 * Describes one question on an answer board: its type and its reference answer, stored as chosen
 * option numbers, a judge value or a file for a subjective answer. It can be passed as
 * Serializable or as a Parcelable, but the Parcel carries only the flags, the ids and the three
 * int fields. ChooseCountAnswerToString turns the chosen option numbers into letters for display.
 */
package the.flash.bean.exam;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

import the.flash.bean.filetrans.FileInfoBean;

public class ExamItemBean implements Serializable, Parcelable {

    /**
     * 单选
     */
    public static final int QUESTION_TYPE_单选 = 1;

    /**
     * 多选
     */
    public static final int QUESTION_TYPE_多选 = 2;

    /**
     * 判断
     */
    public static final int QUESTION_TYPE_判断 = 3;

    /**
     * 主观
     */
    public static final int QUESTION_TYPE_主观 = 4;


    /**
     * The type field holds one of these codes, 1 to 5. Nothing in this class checks that a value
     * is one of them.
     */
    public static final int QUESTION_TYPE_连线 = 5;

    /**
     * 判断无答案
     */
    public static final int TYPE_JUDGE_ANSWER_无 = 0;

    /**
     * 判断答案-正确
     */
    public static final int TYPE_JUDGE_ANSWER_正确 = 1;

    /**
     * 判断答案-错误
     */
    public static final int TYPE_JUDGE_ANSWER_错误 = 2;

    /**
     * 学生端是否选中
     */
    public boolean studentSelected = false;

    /**
     * 统计时是否选中
     */
    public boolean statisticsSelected = false;

    private String examBoardId;

    private String examItemId;

    /**
     * 题目类型：
     * 1-单选，2-多选，3-判断，4-主观，5-连线
     */
    private int type;

    /**
     * Read and written as a plain int, with no link to typeChooseCountAnswer enforced here.
     */
    private int typeChooseCount;

    private FileInfoBean typeSubjectiveAnswerFileInfoBean;

    //多项选择答案
    private ArrayList<Integer> typeChooseCountAnswer = new ArrayList<>();

    //判断答案  0:无答案，1、正确，2、错误
    private int typeJudgeAnswer = TYPE_JUDGE_ANSWER_无;

    private String comment;

    public ExamItemBean() {

    }

    /**
     * Reads fields in the order writeToParcel writes them. typeChooseCountAnswer, comment and the
     * subjective answer file are not carried, so after unparceling they are an empty list, null
     * and null.
     */
    protected ExamItemBean(Parcel in) {
        studentSelected = in.readByte() != 0;
        statisticsSelected = in.readByte() != 0;
        examBoardId = in.readString();
        examItemId = in.readString();
        type = in.readInt();
        typeChooseCount = in.readInt();
        typeJudgeAnswer = in.readInt();
    }

    public FileInfoBean getTypeSubjectiveAnswerFileInfoBean() {
        return typeSubjectiveAnswerFileInfoBean;
    }

    public void setTypeSubjectiveAnswerFileInfoBean(FileInfoBean typeSubjectiveAnswerFileInfoBean) {
        this.typeSubjectiveAnswerFileInfoBean = typeSubjectiveAnswerFileInfoBean;
    }

    public String getExamBoardId() {
        return examBoardId;
    }

    public void setExamBoardId(String examBoardId) {
        this.examBoardId = examBoardId;
    }

    public String getExamItemId() {
        return examItemId;
    }

    public void setExamItemId(String examItemId) {
        this.examItemId = examItemId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTypeChooseCount() {
        return typeChooseCount;
    }

    public void setTypeChooseCount(int typeChooseCount) {
        this.typeChooseCount = typeChooseCount;
    }

    public ArrayList<Integer> getTypeChooseCountAnswer() {
        return typeChooseCountAnswer;
    }

    public void setTypeChooseCountAnswer(ArrayList<Integer> typeChooseCountAnswer) {
        this.typeChooseCountAnswer = typeChooseCountAnswer;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getTypeJudgeAnswer() {
        return typeJudgeAnswer;
    }

    public void setTypeJudgeAnswer(int typeJudgeAnswer) {
        this.typeJudgeAnswer = typeJudgeAnswer;
    }

    public static final Creator<ExamItemBean> CREATOR = new Creator<ExamItemBean>() {
        @Override
        public ExamItemBean createFromParcel(Parcel in) {
            return new ExamItemBean(in);
        }

        @Override
        public ExamItemBean[] newArray(int size) {
            return new ExamItemBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any field added to the Parcel must be written here and read in the Parcel constructor at the
     * same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (studentSelected ? 1 : 0));
        dest.writeByte((byte) (statisticsSelected ? 1 : 0));
        dest.writeString(examBoardId);
        dest.writeString(examItemId);
        dest.writeInt(type);
        dest.writeInt(typeChooseCount);
        dest.writeInt(typeJudgeAnswer);
    }

    /**
     * Option numbers are 1-based: 1 becomes A, 2 becomes B. For example, [1, 3] builds "A,C,", and
     * the trailing comma is then cut to give "A,C". An empty list gives "".
     */
    public String ChooseCountAnswerToString() {
        String ret = "";
        for (int i = 0; i < typeChooseCountAnswer.size(); i++) {
            ret += (char) ((typeChooseCountAnswer.get(i)) + 'A' - 1) + ",";
        }
        // The check keeps substring from being called with -1 when there are no options.
        if (ret.length() > 0) {
            ret = ret.substring(0, ret.length() - 1);
        }
        return ret;
    }
}
