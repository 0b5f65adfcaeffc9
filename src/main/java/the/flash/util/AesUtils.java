/*
 * AES helpers: getKeyById stretches an id into a 16-character key, encrypt turns text into Base64
 * ciphertext, and decrypt reverses it. The same password bytes serve as both key and IV, so both
 * calls need the same password. Crypto failures return null instead of throwing.
 */
package the.flash.util;

import android.util.Base64;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {
    private static final String AES = "AES";

    private static final String SHA1PRNG = "SHA1PRNG";

    private static final String CBC_PKCS5_PADDING = "AES/CBC/PKCS5Padding";//AES是加密方式 CBC是工作模式 PKCS5Padding是填充模式

    /**
     * Doubles the id until it reaches 16 characters, then keeps the first 16; for example "abc"
     * becomes "abcabc", then "abcabcabcabc", then 24 characters cut to "abcabcabcabcabca".
     */
    static public String getKeyById(@NonNull String id) {

        // An empty id would never grow, so it is rejected instead of recursing forever.
        if (id.isEmpty()) {
            throw new IllegalArgumentException("id must not be empty");
        }
        if (id.length() >= 16) {
            return id.substring(0, 16);
        }

        return getKeyById(id + id);
    }

    static public String encrypt(String source, String password) {

        byte[] cleartext = source.getBytes(StandardCharsets.UTF_8);
        // CBC needs a 16-byte IV, so the password must encode to exactly 16 bytes, as a
        // 16-character ASCII key from getKeyById does; otherwise init fails and null is returned.
        IvParameterSpec iv = new IvParameterSpec(password.getBytes());
        SecretKeySpec key = new SecretKeySpec(password.getBytes(), AES);
        try {
            Cipher cipher = Cipher.getInstance(CBC_PKCS5_PADDING);
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            byte[] encryptedData = cipher.doFinal(cleartext);

            // Base64.DEFAULT inserts line breaks, so the returned text may contain newlines.
            return new String(Base64.encode(encryptedData, Base64.DEFAULT));
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | BadPaddingException | InvalidKeyException | IllegalBlockSizeException | InvalidAlgorithmParameterException e) {
            return null;
        }
    }

    static public String decrypt(byte[] encrypted, String password) {
        // This decode runs outside the try, so malformed Base64 throws IllegalArgumentException to
        // the caller instead of returning null.
        byte[] byteMi = Base64.decode(encrypted, Base64.DEFAULT);

        IvParameterSpec iv = new IvParameterSpec(password.getBytes());
        SecretKeySpec key = new SecretKeySpec(password.getBytes(), AES);
        try {
            Cipher cipher = Cipher.getInstance(CBC_PKCS5_PADDING);
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            byte[] decryptedData = cipher.doFinal(byteMi);
            return new String(decryptedData);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | BadPaddingException | InvalidKeyException | IllegalBlockSizeException | InvalidAlgorithmParameterException e) {
            return null;
        }
    }
}
