/*
 * Wraps javax.crypto decryption in one call that turns every failure into null.
 */
package crypto;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in CBC mode with PKCS5 padding.
 */
public abstract class AesCipher {

    /**
     * Returns the plain bytes, or null when the key, IV or data do not fit.
     */
    public static byte[] decrypt(byte[] key, byte[] iv, byte[] data) {
        try {
            // A new Cipher is made on every call, so calls from different threads share no cipher
            // state.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Key and IV given as text are used as their UTF-8 bytes.
     */
    public static byte[] decrypt(String key, String iv, byte[] data) {
        // The encoding happens before the byte overload's try block, so a null String throws
        // instead of returning null; key length counts UTF-8 bytes, not characters.
        return decrypt(key.getBytes(StandardCharsets.UTF_8), iv.getBytes(StandardCharsets.UTF_8), data);
    }
}
