package cn.renrador.pen.model.matrix;

/**
 * What the pen holds offline: block count, data length, first block number and space used.
 */
public class MatrixOfflineInfo {
    private int blockCount, dataLen, firstBlockNum, dataUse;

    public void setBlockCount(int blockCount) {
        this.blockCount = blockCount;
    }

    public void setDataLen(int dataLen) {
        this.dataLen = dataLen;
    }

    public void setFirstBlockNum(int firstBlockNum) {
        this.firstBlockNum = firstBlockNum;
    }

    public void setDataUse(int dataUse) {
        this.dataUse = dataUse;
    }

    @Override
    public String toString() {
        return "MatrixOfflineInfo{blockCount=" + blockCount + ", dataLen=" + dataLen + ", firstBlockNum=" + firstBlockNum + ", dataUse=" + dataUse + '}';
    }
}
