/*
 * Creates a fresh file at the given path and writes byte buffers into it at arbitrary offsets
 * through a RandomAccessFile, counting the writes that succeed. startInit must run first: it
 * deletes any existing file, creates an empty one and opens it read-write. writeBytes then seeks
 * and writes under the object lock, and close releases the handle. Failures are logged rather than
 * thrown.
 */
package edu.jalnevan.student.filetrans;

import android.util.Log;

import edu.jalnevan.view_lib.util.MyLogger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class WriteToFile {

    /**
     * 初始化返回错误
     */
    public enum WriteStatus {

        INIT_ERROR(0, "初始化异常，读取失败。"),
        PARAMETERS_ERROR(1, "参数错误。"),
        WRITE_FAIL(2, "写文件失败。"),
        WRITE_OK(3, "读文件成功");

        /**
         * Each constant carries a numeric code, 0 to 3 in declaration order, and a message text.
         */
        private int id;
        private String des;
        WriteStatus(int id, String des) {
            this.id = id;
            this.des = des;
        }
    }


    private final static String TAG = "RippleApp_WriteToFile";
    private String filePath;
    private RandomAccessFile raf;
    private File file;
    /**
     * Counts only calls to writeBytes that finished both seek and write; rejected or failed writes
     * leave it unchanged.
     */
    private int writeBufferNum;
    /**
     * 标志返回结果
     */
    public int status;

    /**
     * 开始写入文件的时间，初始化为 -1
     */
    public long startTime = -1;

    /**
     * 结束写入文件的时间，初始化为 -1
     */
    public long endTime = -1;

    /**
     * Set to true at the start of each startInit and cleared only when an exception is caught
     * there.
     */
    private boolean isInitOK;

    public String getFilePath() {
        return filePath;
    }

    public WriteToFile(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Deleting and then recreating the file means any earlier contents at filePath are lost. If
     * the old file cannot be deleted, createNewFile returns false and so does this method, before
     * raf is opened.
     */
    public boolean startInit() {
        isInitOK = true;

        file = new File(filePath);
        try {
            if (file.exists()) {
                file.delete();
            }
            boolean ret = file.createNewFile();
            if (!ret || !file.exists()) {
                Log.d(TAG, "create deviceid conf file fail");
                return false;//不成功直接返回
            }
            raf = new RandomAccessFile(filePath, "rw");
        } catch (Exception e){
            MyLogger.e(TAG, "startInit error." + e.getMessage());
            isInitOK = false;
        }

        return isInitOK;
    }


    /**
     * 向文件指定位置写入数据
     * @param skip 跳过的字节数，单位字节，必须大于等于 0
     * @param dataBuf 待写入的字节数组
     */
    public synchronized void writeBytes(final long skip, byte[] dataBuf) {

        // The method is synchronized so that seek and write from different threads cannot
        // interleave and put data at the wrong offset. Seeking past the end extends the file: skip
        // 4096 on an empty file leaves 4096 bytes ahead of the data. If raf is null because
        // startInit did not succeed, the exception is caught and logged.
        try {
            if (skip <0) {
                MyLogger.e(TAG, "跳过字节数无效");
                return;
            }

            raf.seek(skip);
            raf.write(dataBuf);
            ++ writeBufferNum;
        } catch (Exception e) {
            MyLogger.e(TAG, e.getMessage());
        }
    }

    /**
     * Does nothing when raf was never opened; a failure while closing is only logged.
     */
    public void close(){
        if (null != raf) {
            try {
                raf.close();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Requires startInit to have run, because file is assigned only there.
     */
    public void deleteFile(){
        file.delete();
    }

    public int getWriteBufferNum() {
        return writeBufferNum;
    }
}
