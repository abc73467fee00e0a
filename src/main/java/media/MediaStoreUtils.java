/*
 * Writes images into the shared gallery. Both save methods insert a MediaStore row built by
 * newImage, stream bytes into it, and delete the row if writing fails, so a failed save leaves no
 * empty entry. newImage picks RELATIVE_PATH or an absolute DATA path by SDK level, and mimeType
 * takes the MIME type from the file name alone. canWriteStorage tells callers whether a save can
 * be tried on older devices.
 */
package media;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;

import com.bralazo.color.AppDataManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves pictures to the gallery through MediaStore, under relativeDir (e.g. Pictures/<app name>).
 */
public abstract class MediaStoreUtils {

    /**
     * From Android 10 on, MediaStore takes the app's pictures without a permission; before that the
     * app needs WRITE_EXTERNAL_STORAGE.
     */
    public static boolean canWriteStorage() {
        // On API 29 and up this is true without any check; below that the grant is checked against
        // the context held by AppDataManager.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(AppDataManager.getInstance().getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Copies the stream into a new gallery image named displayName (its MIME type from the
     * extension). Width, height and orientation are stored when above 0. Returns the image's Uri,
     * or null when it could not be written (the half-written row is removed).
     */
    public static Uri saveToGallery(ContentResolver resolver, InputStream in, String relativeDir,
                                    String displayName, int width, int height, int orientation) {
        ContentValues values = newImage(relativeDir, displayName);
        // Zero or negative values mean unknown, and the column is simply not written.
        if (width > 0) values.put(MediaStore.Images.Media.WIDTH, width);
        if (height > 0) values.put(MediaStore.Images.Media.HEIGHT, height);
        if (orientation > 0) values.put(MediaStore.Images.Media.ORIENTATION, orientation);
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // insert returns null when no row could be created, and then there is nothing to clean up.
        if (uri == null) {
            return null;
        }
        try (OutputStream out = resolver.openOutputStream(uri)) {
            byte[] buffer = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read reports end of stream; the caller's input stream is
            // not closed here.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return uri;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // The row was already inserted, so it is removed rather than left as an entry with no
            // image.
            resolver.delete(uri, null, null);
            return null;
        }
    }

    /**
     * Saves the bitmap as PNG. Returns its Uri, or null on failure.
     */
    public static Uri saveImage(ContentResolver resolver, Bitmap bitmap, String relativeDir, String displayName) {
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, newImage(relativeDir, displayName));
        if (uri == null) {
            return null;
        }
        try (OutputStream out = resolver.openOutputStream(uri)) {
            // A false result from compress, and not only an exception, also falls through to the
            // delete below; PNG is lossless, so the quality of 100 has no effect.
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return uri;
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        resolver.delete(uri, null, null);
        return null;
    }

    /**
     * Before Android 10 there is no RELATIVE_PATH: the row names the file in the public
     * directory itself.
     */
    private static ContentValues newImage(String relativeDir, String displayName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType(displayName));
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, relativeDir);
        } else {
            File dir = new File(Environment.getExternalStorageDirectory(), relativeDir);
            // The result of mkdirs is ignored, so a directory that already exists is fine.
            dir.mkdirs();
            values.put(MediaStore.Images.Media.DATA, new File(dir, displayName).getAbsolutePath());
        }
        return values;
    }

    private static String mimeType(String displayName) {
        // Only a .gif suffix, in any letter case, gives image/gif; every other name, such as
        // "a.jpg", is recorded as image/png.
        return displayName.toLowerCase().endsWith(".gif") ? "image/gif" : "image/png";
    }
}
