package cn.renrador.utils;

/**
 * Text helpers for pen frames.
 */
public class StringUtil {

    /**
     * Hex dump: {0x0A, (byte) 0xFF} gives "0A FF".
     */
    public static String byte2String(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
