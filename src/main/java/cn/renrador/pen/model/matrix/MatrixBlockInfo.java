/*
 * Carries the header of one offline block from the frame parser to the sync report. Each field is
 * set on its own and stays at 0, or null for date, until it is set.
 */
package cn.renrador.pen.model.matrix;

import java.util.Date;

/**
 * Header of one offline block: its number, packet length, block length, checksum and start time.
 */
public class MatrixBlockInfo {
    /**
     * checksum has a setter but no getter, so it can only be seen through toString.
     */
    private int blockNum, dataLen, blockLen, checksum;
    private Date date;

    public int getBlockNum() {
        return blockNum;
    }

    public void setBlockNum(int blockNum) {
        this.blockNum = blockNum;
    }

    public int getDataLen() {
        return dataLen;
    }

    public void setDataLen(int dataLen) {
        this.dataLen = dataLen;
    }

    public int getBlockLen() {
        return blockLen;
    }

    public void setBlockLen(int blockLen) {
        this.blockLen = blockLen;
    }

    public void setChecksum(int checksum) {
        this.checksum = checksum;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @Override
    public String toString() {
        // date prints as "null" when it was never set.
        return "MatrixBlockInfo{blockNum=" + blockNum + ", dataLen=" + dataLen + ", blockLen=" + blockLen + ", checksum=" + checksum + ", date=" + date + '}';
    }
}
