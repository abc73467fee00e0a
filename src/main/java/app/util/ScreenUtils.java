/*
 * Static helpers for screens: display metrics delegated to DensityUtil, build and device info,
 * calendar-day arithmetic, click throttling, network state, whole-file reads, Glide loads,
 * clearing the share folder and saving coloured pixels as PNG. The only shared state is
 * lastClickTime, which isFastClick both reads and updates. readBytes supplies the bytes that
 * GifSupport.loadFile decrypts. saveImage writes into the app's private files directory and
 * returns a path for callers to keep.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.bralazo.color.AppDataManager;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public abstract class ScreenUtils {

    /**
     * Time in ms of the last click that isFastClick let through; it starts at 0, so the first
     * click always passes.
     */
    private static long lastClickTime;

    public static Pair<Integer, Integer> getScreenSize(Context context) {
        return DensityUtil.getScreenSize(context);
    }

    public static int dpToPx(Context context, float dp) {
        return DensityUtil.dpToPx(context, dp);
    }

    /**
     * True when the app is built debuggable (android:debuggable in the manifest).
     */
    public static boolean isDebugBuild() {
        return (AppDataManager.getInstance().getContext().getApplicationInfo().flags
                & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebugMode() {
        return isDebugBuild();
    }

    /**
     * The ANDROID_ID, or null where the device gives none.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Whole calendar days from start to end, in the default time zone: yesterday 23:59 to today
     * 00:01 is 1.
     */
    public static int daysBetween(Date start, Date end) {
        // Both ends are first moved to local midnight, and rounding absorbs a daylight-saving day
        // of 23 or 25 hours: 82800000 / 86400000 is about 0.96, which rounds to 1. If end comes
        // before start, the result is negative.
        return (int) Math.round((startOfDay(end) - startOfDay(start)) / 86400000.0);
    }

    private static long startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * The install channel from the application meta-data "CHANNEL", "google" when the manifest
     * sets none.
     */
    public static String getChannel(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // A CHANNEL given as a number is not a String, so getString returns null and "google"
            // is used.
            if (metaData != null && metaData.getString("CHANNEL") != null) {
                return metaData.getString("CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "google";
    }

    /**
     * True for a click less than a second after the last one let through.
     */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        // A click 999 ms after the last accepted one is rejected and does not reset the window, so
        // a burst of fast taps cannot extend it; a click at 1000 ms passes.
        if (now - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static void openExternal(Activity activity, String url) {
        ExternalLinks.openLink(activity, url);
    }

    /**
     * "WIFI", "MOBILE" and so on, or "none" when offline.
     */
    public static String getNetworkStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active, and that also gives "none".
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getTypeName() : "none";
    }

    public static long getFileSize(File file) {
        return file.length();
    }

    /**
     * The whole file, or null when it cannot be read.
     */
    public static byte[] readBytes(File file) {
        // The buffer is sized from length() before the file is opened. A missing file makes the
        // stream throw FileNotFoundException, and a file that shrinks makes readFully throw
        // EOFException; both return null.
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Loads a URL, file path or file:///android_asset/ URI into the view.
     */
    public static void loadImage(Context context, String url, ImageView imageView) {
        GlideHelper.with(context).load(url).into(imageView);
    }

    /**
     * Deletes the copies written for sharing.
     */
    public static void cleanUp(Activity activity) {
        // listFiles is null when the folder is missing or unreadable, so the loop is skipped;
        // failed deletes are ignored, and a non-empty subfolder stays.
        File[] files = ByteCodec.getShareFolder(activity).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public static Bitmap getViewBitmap(View view) {
        // The view must already be laid out, because a width or height of 0 makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Writes pixels (bitmap's width × height) into bitmap and saves it as files/color/work/<uuid>.png.
     * Returns the file's path, or null when it cannot be written.
     */
    public static String saveImage(Context context, Bitmap bitmap, int[] pixels, String uuid) {
        // pixels must hold at least width × height values with a row stride equal to the width;
        // they overwrite the whole bitmap before compression.
        bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        File dir = new File(context.getFilesDir(), "color/work");
        // The result of mkdirs is ignored; if the folder cannot be made, opening the stream fails
        // and the method returns null.
        dir.mkdirs();
        File file = new File(dir, uuid + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect; an earlier file with the
            // same uuid is overwritten.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
