/*
 * Decrypts blobs laid out as a 16-byte initialization vector followed by ciphertext. It uses AES
 * with the UTF-8 bytes of the app key from AppDataManager as the key, then turns the plaintext
 * into a String or bytes through ByteCodec.
 */
package app.util;

import crypto.AesCipher;

import java.io.IOException;
import java.util.Arrays;

import com.bralazo.color.AppDataManager;

public abstract class CryptoUtils {

    /**
     * Returns "" for null data or when AesCipher.decrypt yields null. Data shorter than 16 bytes
     * makes the second copyOfRange throw.
     */
    public static String decryptToString(byte[] data) throws IOException {

        if (data != null) {
            byte[] vector = Arrays.copyOfRange(data, 0, 16);
            byte[] input = Arrays.copyOfRange(data, 16, data.length);

            byte[] output = AesCipher.decrypt(
                    getSecretKey().getBytes("utf-8"),
                    vector,
                    input
            );

            if (output != null) {
                return ByteCodec.decodeToString(output);
            }
        }

        return "";
    }

    /**
     * Follows the same path as decryptToString, but null stands for no result.
     */
    public static byte[] decryptToBytes(byte[] data) throws IOException {

        if (data != null) {
            byte[] vector = Arrays.copyOfRange(data, 0, 16);
            byte[] input = Arrays.copyOfRange(data, 16, data.length);

            byte[] output = AesCipher.decrypt(
                    getSecretKey().getBytes("utf-8"),
                    vector,
                    input
            );

            if (output != null) {
                return ByteCodec.decodeToBytes(output);
            }
        }

        return null;
    }

    private static String getSecretKey() {
        return AppDataManager.getInstance().getAppKey();
    }

}
