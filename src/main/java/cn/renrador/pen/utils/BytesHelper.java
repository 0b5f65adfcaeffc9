package cn.renrador.pen.utils;

/**
 * Byte arithmetic for pen frames.
 */
public class BytesHelper {

    /**
     * Unsigned value of the bytes, the most significant first. Frames are little-endian, so
     * callers pass the highest index first: bytesToInteger(0x01, 0x02) gives 0x0102.
     */
    public static int bytesToInteger(byte... bytes) {
        int value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xff);
        }
        return value;
    }

    /**
     * Signed 16-bit value of a little-endian pair: symbolInt16(0xFE, 0xFF) gives -2.
     */
    public static int symbolInt16(byte low, byte high) {
        return (short) ((high & 0xff) << 8 | (low & 0xff));
    }
}
