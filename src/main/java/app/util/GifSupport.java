/*
 * Starts Glide loads into ImageViews from a saved file path or from an encrypted content file, and
 * lets callers first check whether a Context can still host a load. canLoad unwraps the context
 * before any load starts. loadPath keys Glide's cache on the file's modification time. loadFile
 * reads and decrypts the whole file in memory on the calling thread, then hands the bytes to
 * Glide.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.io.IOException;

/**
 * Glide loads for saved pictures: static images and GIFs alike, as Glide picks the decoder from
 * the data.
 */
public abstract class GifSupport {

    /**
     * False when the context is missing or is (or wraps) an Activity that is finishing or
     * destroyed, where Glide refuses to start a load.
     */
    public static boolean canLoad(Context context) {
        // Unwraps ContextWrapper layers, such as a view's themed wrapper, until an Activity or the
        // innermost base is reached; the Activity test stops the loop early because Activity is
        // itself a ContextWrapper.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        // A non-Activity context, such as the application context, is accepted; only a chain that
        // ends at null is refused.
        return context != null;
    }

    /**
     * Loads a local image file by its path. The file's modification time is part of the cache
     * key, so a picture saved again under the same path shows its new content.
     */
    public static void loadPath(String path, ImageView imageView) {
        // lastModified gives 0 for a missing file, so a null path and an absent file share the
        // signature 0.
        Glide.with(imageView)
                .load(path)
                .signature(new ObjectKey(path == null ? 0L : new File(path).lastModified()))
                .into(imageView);
    }

    /**
     * Loads an encrypted content file (IV + AES ciphertext, as the _bgp.bin files are): it is
     * decrypted with the content key before it is shown. A file that cannot be read or decrypted
     * shows nothing.
     */
    public static void loadFile(File file, ImageView imageView) {
        byte[] data;
        try {
            data = CryptoUtils.decryptToBytes(ScreenUtils.readBytes(file));
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Glide.with(imageView).load(data).into(imageView);
    }
}
