package cn.renrador.pen.http;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodings for note uploads.
 */
public class OkGoUtils {

    public static String getBase64Byte(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String getBase64(String text) {
        return getBase64Byte(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The IEEE 754 bits of value, low byte first.
     */
    public static byte[] floatToByte(float value) {
        return tolh(Float.floatToIntBits(value));
    }

    /**
     * The 4 bytes of value, low byte first: 0x01020304 gives {4, 3, 2, 1}.
     */
    public static byte[] tolh(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }
}
