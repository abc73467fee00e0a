/*
 * Computes a file's MD5 as 32 lowercase hex characters. The file is read in 1 KB chunks into one
 * MessageDigest that the static block creates and the whole class shares.
 */
package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class Md5Util {

    protected static char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    protected static MessageDigest digest = null;

    static {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            LogUtils.logDebug("初始化失败，MessageDigest不支持MD5Util。");
        }
    }

    /**
     * Masking with 0xf0 and 0xf drops the sign extension of negative bytes: byte 0xAB (-85) gives
     * indexes 10 then 11, so "ab".
     */
    private static void appendByteHex(byte b, StringBuffer buf) {
        char c0 = hexDigits[(b & 0xf0) >> 4];
        char c1 = hexDigits[b & 0xf];
        buf.append(c0);
        buf.append(c1);
    }

    private static String bytesToHex(byte[] bytes) {
        return bytesToHexRange(bytes, 0, bytes.length);
    }

    private static String bytesToHexRange(byte[] bytes, int begin, int len) {
        StringBuffer buf = new StringBuffer(len * 2);
        int end = begin + len;
        for (int i = begin; i < end; i++) {
            appendByteHex(bytes[i], buf);
        }
        return buf.toString();
    }

    /**
     * digest() returns the hash and also resets the shared digest for the next file. An
     * IOException part way through is printed, and the hash of the bytes read so far is returned,
     * which is the hash of empty input if the file cannot be opened.
     */
    public static String fileMd5(File file) {
        try {
            InputStream fis = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int length = 0;
            while ((length = fis.read(buffer)) > 0) {
                digest.update(buffer, 0, length);

            }
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] m = digest.digest();

        return bytesToHex(m);
    }
}
