/*
 * Builds paths under the app's internal files directory, checks whether an item's drawing assets
 * are on disk, and reads, writes, saves and shares files and bitmaps. Of the path helpers, only
 * getSvgPath and getTextureFolder also create directories; the others just build strings or File
 * objects. isItemDownloaded combines the texture-folder file helpers to decide whether an item is
 * present. The share methods pass a URI to a chooser through an ACTION_SEND intent. I/O failures
 * are caught and logged instead of thrown, so callers see an empty string, false or no action.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import app.svg.SvgDownloadManager;
import media.MediaStoreUtils;

import com.bralazo.color.AppDataManager;
import com.bralazo.color.bean.ItemInfo;
import com.qybteck.color.by.number.paint.R;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public abstract class FileUtils {

    //每日数据目录
    public static String getDailyPath(Context context) {
        // The returned paths end in a slash, so callers can append a file name directly.
        return context.getFilesDir().getAbsolutePath() + "/data/daily/";
    }

    //Banner 数据目录
    public static String getBannerPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/data/banner/";
    }

    //Items 数据目录
    public static String getItemsPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/data/items/";
    }

    public static String getPngPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/color/png/";
    }

    /**
     * Lines are joined without their line breaks, so multi-line content comes back as one line.
     * Any exception, including a missing file, yields the empty string.
     */
    public static String readFile(String path) {
        try (FileInputStream fis = new FileInputStream(path);
             InputStreamReader isr = new InputStreamReader(fis);
             BufferedReader buffreader = new BufferedReader(isr)) {

            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = buffreader.readLine()) != null) {
                sb.append(line);
            }

            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The directory is created on first use. The mkdirs result is ignored, so the path is returned
     * even if creation failed.
     */
    public static String getSvgPath(Context context) {
        String path = context.getFilesDir().getAbsolutePath() + "/color/svg/";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    /**
     * Each item has its own subfolder named by its uuid, for example folder/abc/abc_bgp.bin.
     * getSvgFile and getBinFile follow the same layout with .svg and .bin.
     */
    public static File getBackgroundFile(String folder, String uuid) {
        return new File(folder + "/" + uuid + "/" + uuid + "_bgp.bin");
    }

    public static File getSvgFile(String folder, String uuid) {
        return new File(folder + "/" + uuid + "/" + uuid + ".svg");
    }

    public static File getTextureFolder(Context context) {
        File folder = new File(context.getFilesDir().getAbsolutePath()+ "/texture/");
        if (!folder.exists()) {
            boolean status = folder.mkdirs();
            LogUtils.logDebug("create TextureFolder status: "+status);
        }
        return folder;
    }

    public static File getBinFile(String folder, String uuid) {
        return new File(folder + "/" + uuid + "/" + uuid + ".bin");
    }

    /**
     * From Android N on, the file is exposed through a FileProvider whose authority is the package
     * name plus ".fileprovider"; this must match a provider declared for the app. Older versions
     * use a plain file URI.
     */
    private static Uri getShareUri(Context context, File file) {
        Uri fileProviderUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authority = context.getPackageName() + ".fileprovider";
            fileProviderUri = FileProvider.getUriForFile(context, authority, file);
        } else {
            fileProviderUri = Uri.fromFile(file);
        }
        return fileProviderUri;
    }

    public static boolean hasSvgFile(ItemInfo itemInfo){
        return SvgDownloadManager.getFile(itemInfo.Uuid).exists();
    }

    /**
     * An svg item counts as downloaded when its SvgDownloadManager file exists. Other items need
     * the .bin file plus either the background file or the .svg in the texture folder, and that
     * folder is created here if absent.
     */
    public static boolean isItemDownloaded(ItemInfo itemInfo) {
        if (itemInfo==null) {
            return false;
        }
        if ("svg".equals(itemInfo.Art_type)) {
            return SvgDownloadManager.getFile(itemInfo.Uuid).exists();
        }
        String uuid = itemInfo.Uuid;
        String folderPath = FileUtils.getTextureFolder(AppDataManager.getInstance().getContext()).getAbsolutePath();
        File binFile = getBinFile(folderPath, uuid);
        File bgpFile = getBackgroundFile(folderPath, uuid);
        File svgFile = getSvgFile(folderPath, uuid);
        return binFile.exists() && (bgpFile.exists() || svgFile.exists());
    }

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        boolean isInstalled;
        try {
            packageManager.getPackageInfo(packageName, 0);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    public static boolean saveBitmapToGallery(Bitmap bitmap, Context context) {
        // The album goes under Pictures/<app name>, and the millisecond timestamp keeps successive
        // saves from sharing a file name.
        String albumName = Environment.DIRECTORY_PICTURES +File.separator+ context.getString(R.string.app_name);
        String fileName = context.getString(R.string.app_name) + "_" + System.currentTimeMillis() + ".png";
        // A non-null result from MediaStoreUtils is taken as success.
        return MediaStoreUtils.saveImage(context.getContentResolver(), bitmap, albumName, fileName) != null;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG into the share folder, then offers it through a
     * chooser. An empty packageName leaves the target open, while a non-empty one limits the
     * intent to that app.
     */
    public static void shareBitmap(Activity activity, Bitmap image, String packageName) {
        File cachePath = ByteCodec.getShareFolder(activity);
        File imagePath = new File(cachePath, ByteCodec.createShareFileName());

        // A failed write is logged, and then nothing is shared.
        try (BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(imagePath))) {
            // compress returns false when encoding fails. Throwing here sends that case down the
            // same log-and-return path as a write error.
            if (!image.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                throw new IOException("share image not written");
            }
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);

        Uri fileProviderUri = getShareUri(activity.getApplicationContext(), imagePath);
        // The read grant lets the receiving app open the content URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && fileProviderUri!=null) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra(Intent.EXTRA_STREAM, fileProviderUri);
        intent.setType("image/*");

        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }

        try {
            activity.startActivity(Intent.createChooser(intent, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void shareUri(Activity activity, Uri uri, String packageName) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && uri!=null) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The MIME type comes from the content resolver for this URI, unlike the fixed image type
        // in shareBitmap.
        intent.setType(activity.getContentResolver().getType(uri));

        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }

        try {
            activity.startActivity(Intent.createChooser(intent, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 使手机振动
     * @param vibrateTime 单次振动时长
     * @param repeat 振动重复模式
     */
    public static void vibrate(Context context, int vibrateTime, int repeat) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            if (vibrator.hasVibrator()) {
                // With repeat -1, the fixed pattern plays once. The array alternates wait and
                // vibrate durations, giving three 30 ms pulses separated by 100 ms pauses, and
                // vibrateTime is ignored. Any other repeat value gives one vibration of
                // vibrateTime milliseconds.
                if (repeat == -1) {
                    long[] pattern = {0, 30, 100, 30, 100, 30};
                    vibrator.vibrate(pattern, repeat);
                } else {
                    vibrator.vibrate(vibrateTime);
                }

            }
        }
    }

    /**
     * Overwrites the file at path using the platform default charset. Failures are logged and
     * otherwise ignored.
     */
    public static void writeFile(String content, String path) {
        try (OutputStreamWriter fout = new OutputStreamWriter(new FileOutputStream(path))) {
            fout.write(content);
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }


}
