/*
 * Parses a 10-byte record that starts at a given offset into a position and an offset correction.
 * Five 16-bit values are read with BytesHelper.symbolInt16, two bytes each. The first two are
 * stored as read, and the last three are divided by 100.0. The no-argument constructor leaves both
 * parts null until the setters are called.
 */
package cn.renrador.pen.model.matrix;

import cn.renrador.pen.utils.BytesHelper;

public class HardwareOffset{
    private OriginalPosition hardwareInfo ;
    private OffsetInfo hardOffset ;

    public HardwareOffset() {
    }
    public HardwareOffset(byte[] bytes, int offset) {
        this.hardwareInfo=new OriginalPosition();
        this.hardOffset=new OffsetInfo();
        // Reads bytes offset through offset+9, so the array needs at least offset+10 bytes or an
        // ArrayIndexOutOfBoundsException is thrown.
        this.hardwareInfo.setX(BytesHelper.symbolInt16(bytes[offset],bytes[1+offset]));
        this.hardwareInfo.setY(BytesHelper.symbolInt16(bytes[2+offset],bytes[3+offset]));
        // Dividing by 100.0 yields a double with two decimal places, e.g. a raw 250 becomes 2.5
        // and a raw -125 becomes -1.25.
        this.hardOffset.setOffset_x(BytesHelper.symbolInt16(bytes[4+offset],bytes[5+offset]) / 100.0);
        this.hardOffset.setOffset_y(BytesHelper.symbolInt16(bytes[6+offset],bytes[7+offset]) / 100.0);
        this.hardOffset.setOffset_angle( BytesHelper.symbolInt16(bytes[8+offset],bytes[9+offset]) / 100.0);
    }

    public OriginalPosition getHardwareInfo() {
        return hardwareInfo;
    }

    public void setHardwareInfo(OriginalPosition hardwareInfo) {
        this.hardwareInfo = hardwareInfo;
    }

    public OffsetInfo getHardOffset() {
        return hardOffset;
    }

    public void setHardOffset(OffsetInfo hardOffset) {
        this.hardOffset = hardOffset;
    }

    @Override
    public String toString() {
        return "HardwareOffset{" +
                "hardwareInfo=" + hardwareInfo +
                ", hardOffset=" + hardOffset +
                '}';
    }
}
