package cn.renrador.pen.model.matrix;

/**
 * Matrix information worked out from two calibration points; paperType holds a MatrixPaperType
 * value.
 */
public class MatrixInfo {
    private int paperType;

    public int getPaperType() {
        return paperType;
    }

    public void setPaperType(int paperType) {
        this.paperType = paperType;
    }
}
