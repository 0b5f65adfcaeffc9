/*
 * Status codes for a file transfer, with the same values as PushStatus;
 * FileTransmitBean.public_status starts at STATE_PRE.
 */
package the.flash.bean.filetrans;

public class FileTransmitStatus {
    public static final int STATE_OTHER = -1;
    public static final int STATE_FAIL =  0;
    public static final int STATE_COMPLETE = 1;//完成
    public static final int STATE_STOP =  2;//停止
    public static final int STATE_WAIT =  3;
    public static final int STATE_RUNNING =4;
    public static final int STATE_PRE =   5;
    public static final int STATE_POST_PRE = 6;
    public static final int STATE_CANCEL = 7;
}
