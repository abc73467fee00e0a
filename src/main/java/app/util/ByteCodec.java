/*
 * Turns decrypted content into a string or image bytes, and names and places the image files
 * handed to the share flow.
 */
package app.util;

import android.app.Activity;
import android.widget.ImageView;

import java.io.File;
import java.nio.charset.StandardCharsets;

public abstract class ByteCodec {

    /**
     * Decrypted SVG data is UTF-8 text.
     */
    public static String decodeToString(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }

    /**
     * Decrypted image data is the encoded image itself.
     */
    public static byte[] decodeToBytes(byte[] data) {
        // The same array is returned, not a copy.
        return data;
    }

    /**
     * The cache folder the FileProvider shares images from.
     */
    public static File getShareFolder(Activity activity) {
        File folder = new File(activity.getCacheDir(), "share");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    /**
     * Names differ only per millisecond; two calls in the same millisecond give the same name.
     */
    public static String createShareFileName() {
        return "share_" + System.currentTimeMillis() + ".jpg";
    }

    public static void loadImage(Activity activity, String url, ImageView imageView) {
        ScreenUtils.loadImage(activity, url, imageView);
    }
}
