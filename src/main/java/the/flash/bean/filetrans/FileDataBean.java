/*
 * Describes one shared file: its id, name, size and MD5, the teacher-side path, address and
 * creation time, and each student's download status, path and times. Detailed metadata lives in a
 * nested FileInfoBean. Equality and hashing use only fileId, so sets and map keys treat beans with
 * the same id as one file.
 */
package the.flash.bean.filetrans;

import java.io.Serializable;
import java.util.List;

/**
 *   上传文件信息
 */
public class FileDataBean implements Serializable{

    /**
     * Download status codes for studentDownloadStatus. They are negative, and a new bean holds 0,
     * which is none of them, until setStudentDownloadStatus runs.
     */
    public static final int STATUS_DOWNLOADING = -7;
    public static final int STATUS_DOWNLOAD_SUCCESS = -8;
    public static final int STATUS_DOWNLOAD_FAIL = -9;//下载失败
    public static final int STATUS_DOWNLOAD_WAITING = -10;//等待下载
    public long startTime;//开始时间

    private String fileId;//文件id
    private String fileName;//文件名称
    private long fileSize;//文件大小
    private String fileMd5;//文件md5值


    /**
     * Serialized along with this bean, so it has to stay Serializable, which FileInfoBean is.
     */
    private  FileInfoBean fileInfoBean;

    private String teacherPath;//老师文件夹的路径

    public String getTeacherPath() {
        return teacherPath;
    }

    public void setTeacherPath(String teacherPath) {
        this.teacherPath = teacherPath;
    }

    public  FileInfoBean getFileInfoBean() {
        return fileInfoBean;
    }

    public void setFileInfoBean(FileInfoBean fileInfoBean) {
        this.fileInfoBean = fileInfoBean;
    }

    private int studentDownloadStatus;//学生下载状态

    public String studentFilePath;//目标文件夹中的目录
    public long studentDownloadStartTime;//学生下载开始时间
    public long studentDownloadEndTime;//下载完后的时间


    public String getMasterCreateTime() {
        return masterCreateTime;
    }

    public void setMasterCreateTime(String masterCreateTime) {
        this.masterCreateTime = masterCreateTime;
    }

    private String masterCreateTime;//文件在老师那边的创建时间

    public boolean isFromTeacher() {
        return fromTeacher;
    }

    public void setFromTeacher(boolean fromTeacher) {
        this.fromTeacher = fromTeacher;
    }

    private boolean fromTeacher;//文件来自于老师

    /**
     * The list is stored and returned as the same object, not copied. When the bean is serialized,
     * the list object itself must be serializable, as ArrayList is.
     */
    public List<String> getClientIdList() {
        return clientIdList;
    }

    public void setClientIdList(List<String> clientIdList) {
        this.clientIdList = clientIdList;
    }

    private List<String> clientIdList;

    public int getStudentDownloadStatus() {
        return studentDownloadStatus;
    }

    public void setStudentDownloadStatus(int studentDownloadStatus) {
        this.studentDownloadStatus = studentDownloadStatus;
    }

    public long getClientIds() {
        return clientIds;
    }

    public void setClientIds(long clientIds) {
        this.clientIds = clientIds;
    }

    /**
     * A single long kept apart from clientIdList; nothing here keeps the two in step.
     */
    private long clientIds;



    private String masterHttpUrl;//老师文件在http服务器上的地址
    public String getMasterHttpUrl() {
        return masterHttpUrl;
    }

    public void setMasterHttpUrl(String masterHttpUrl) {
        this.masterHttpUrl = masterHttpUrl;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public long studentDownloadSize;//学生下载的文件的大小

    private List<String> clientIdReceiveStateList;//接收文件状态的学生

    /**
     * Likewise a long kept apart from clientIdReceiveStateList, with no link between them made
     * here.
     */
    public long clientIdsReceiveState;


    public List<String> getClientIdReceiveStateList() {
        return clientIdReceiveStateList;
    }

    public void setClientIdReceiveStateList(List<String> clientIdReceiveStateList) {
        this.clientIdReceiveStateList = clientIdReceiveStateList;
    }



    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FileDataBean that = (FileDataBean) o;
        return getFileId().equals(that.fileId);
    }

    @Override
    public int hashCode() {
        return fileId == null ? 0 : fileId.hashCode();
    }
}
