/*
 * Signs a text with a secret by HMAC-SHA1 and returns the digest as hex.
 */
package cn.renrador.pen.Aliyun;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * MQTT password signature (signmethod=hmacsha1).
 */
public class MacSignature {

    /**
     * HMAC-SHA1 of text under secret, as lowercase hex.
     */
    public static String macSignature(String text, String secret) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        StringBuilder sb = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            // b & 0xff turns the signed byte into 0..255 and %02x pads it to two digits, so byte
            // -1 gives "ff" and byte 10 gives "0a"; the 20-byte digest gives 40 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
