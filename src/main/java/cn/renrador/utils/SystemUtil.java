package cn.renrador.utils;

import cn.renrador.pen.utils.BytesHelper;

public class SystemUtil {

    /**
     * Unsigned 32-bit value, the most significant byte first.
     */
    public static int bytesToInteger(byte b3, byte b2, byte b1, byte b0) {
        return BytesHelper.bytesToInteger(b3, b2, b1, b0);
    }
}
