/*
 * Bundles a left and a right calibration position with their offset. The references are fixed at
 * construction, but the objects they point to stay mutable.
 */
package cn.renrador.pen.model.matrix;

/**
 * Two calibration positions and the offset measured between them.
 */
public class PositionInfo {
    private final OriginalPosition leftPos, rightPos;
    private final OffsetInfo offsetInfo;

    public PositionInfo(OriginalPosition leftPos, OriginalPosition rightPos, OffsetInfo offsetInfo) {
        this.leftPos = leftPos;
        this.rightPos = rightPos;
        this.offsetInfo = offsetInfo;
    }

    public OriginalPosition getLeftPos() {
        return leftPos;
    }

    public OriginalPosition getRightPos() {
        return rightPos;
    }

    public OffsetInfo getOffsetInfo() {
        return offsetInfo;
    }
}
