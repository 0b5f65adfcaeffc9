/*
 * Carries one class-record entry (id, text, time string and attached upload files) between Android
 * components as a Parcelable. The constructor and writeToParcel must read and write the four
 * fields in the same order, because a Parcel stores values without names. CREATOR is how Android
 * rebuilds the object from a Parcel. After construction, only fileInfos can be replaced, through
 * its setter.
 */
package the.flash.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import the.flash.bean.filetrans.FileUploadBean;

/**
 * One entry of the student's class record: text and its media, as the cloud lists them.
 */
public class StudentClassRecordItemBean implements Parcelable {
    private String id;
    private String text;
    //yyyy-MM-dd HH:mm:ss
    private String recordTime;
    private ArrayList<FileUploadBean> fileInfos;

    /**
     * Protected, so outside code gets instances only through CREATOR. The read order id, text,
     * recordTime, fileInfos must match the write order in writeToParcel.
     */
    protected StudentClassRecordItemBean(Parcel in) {
        id = in.readString();
        text = in.readString();
        recordTime = in.readString();
        // If writeToParcel wrote a null list, this gives null back rather than an empty list.
        fileInfos = in.createTypedArrayList(FileUploadBean.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(text);
        dest.writeString(recordTime);
        dest.writeTypedList(fileInfos);
    }

    @Override
    public int describeContents() {
        // 0 because none of the fields holds a file descriptor.
        return 0;
    }

    public static final Creator<StudentClassRecordItemBean> CREATOR = new Creator<StudentClassRecordItemBean>() {
        @Override
        public StudentClassRecordItemBean createFromParcel(Parcel in) {
            return new StudentClassRecordItemBean(in);
        }

        @Override
        public StudentClassRecordItemBean[] newArray(int size) {
            return new StudentClassRecordItemBean[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public ArrayList<FileUploadBean> getFileInfos() {
        return fileInfos;
    }

    public void setFileInfos(ArrayList<FileUploadBean> fileInfos) {
        this.fileInfos = fileInfos;
    }
}
