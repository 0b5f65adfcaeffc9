/*
 * Records how far one teacher-pushed file has downloaded: its id, start time, received length and
 * a state code. The STATUS_ constants are all negative, while a new bean's state is 0, which is
 * none of them, until setState is called.
 */
package the.flash.bean.file_push;

import java.io.Serializable;

public class TeacherPushFileStateChangeBean implements Serializable {
    public static final int STATUS_WAITING = -1; // 等待
    public static final int STATUS_DOWNLOADING = -7;
    public static final int STATUS_DOWNLOAD_SUCCESS = -8;
    public static final int STATUS_DOWNLOAD_FAIL = -9;//下载失败

    /**
     * Stays -1 until setDownLoadStartTime is called.
     */
    private long downLoadStartTime = -1;//下载开始时间
    private String fileId; //这个是文件id
    private  long   currentLength;//下载到的长度
    private  int    state;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public long getDownLoadStartTime() {
        return downLoadStartTime;
    }

    public void setDownLoadStartTime(long downLoadStartTime) {
        this.downLoadStartTime = downLoadStartTime;
    }

    public long getCurrentLength() {
        return currentLength;
    }

    public void setCurrentLength(long currentLength) {
        this.currentLength = currentLength;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
