/*
 * Runs in three steps on AsyncTask's threads. onPreExecute shows the saving indicator, and
 * doInBackground renders and writes the preview and then the record. onPostExecute hides the
 * indicator and, when quit is set, tells the activity that saving is done. All drawing inputs are
 * taken in the constructor and only read afterwards, and only records[0] is saved.
 */
package editor;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.bralazo.color.SvgActivity;
import com.bralazo.color.greendao.GreenDaoManager;
import com.bralazo.color.greendao.model.Record;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.svg.SvgPathRender;
import app.util.FileUtils;
import app.util.LogUtils;

/**
 * Saves a picture's progress: renders the preview image (no highlight) into files/color/png/,
 * stores its path in the record and writes the record through GreenDaoManager.
 */
public class SaveRecordTask extends AsyncTask<Record, Void, Boolean> {

    private static final int PREVIEW_SIZE = 512;

    /**
     * Held weakly so that a running save does not keep a closed activity alive; the UI steps are
     * skipped once it is gone.
     */
    private final WeakReference<SvgActivity> activityRef;
    private final String pngFolder;
    private final ArrayList blocks;
    private final ArrayList others;
    private final BitmapShader pattern;
    private final ArrayList filledKeys;
    private final boolean hasBg;
    private final boolean reverse;
    private final Object bgPicture;
    private final boolean quit;

    public SaveRecordTask(SvgActivity activity, ArrayList blocks, ArrayList others, BitmapShader pattern,
                          ArrayList filledKeys, boolean hasBg, boolean reverse, Object bgPicture, boolean quit) {
        this.activityRef = new WeakReference<>(activity);
        // Resolved up front, on the thread that creates the task, so the background step needs no
        // activity.
        this.pngFolder = FileUtils.getPngPath(activity);
        this.blocks = blocks;
        this.others = others;
        this.pattern = pattern;
        this.filledKeys = filledKeys;
        this.hasBg = hasBg;
        this.reverse = reverse;
        this.bgPicture = bgPicture;
        this.quit = quit;
    }

    @Override
    protected void onPreExecute() {
        SvgActivity activity = activityRef.get();
        if (activity != null) {
            activity.showSaveLoading();
        }
    }

    @Override
    protected Boolean doInBackground(Record... records) {
        Record record = records[0];
        try {
            Picture picture = SvgPathRender.drawPaths(blocks, others, null, pattern, filledKeys, reverse, hasBg);
            // The canvas size is read from SvgPathRender's static fields after drawPaths returns.
            int width = SvgPathRender.canvasWidth;
            int height = SvgPathRender.canvasHeight;
            // Fits the longer side to 512 px and keeps the aspect ratio: a 1024 by 768 canvas
            // gives sf 0.5 and a 512 by 384 bitmap, and Math.max keeps each side at least 1.
            float sf = PREVIEW_SIZE * 1f / Math.max(width, height);
            int outWidth = Math.max(1, Math.round(width * sf));
            int outHeight = Math.max(1, Math.round(height * sf));
            Bitmap bitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // White goes under everything, because uncoloured areas would otherwise stay
            // transparent in the PNG.
            canvas.drawColor(Color.WHITE);
            Rect dst = new Rect(0, 0, outWidth, outHeight);
            // The background may be a Bitmap or a Picture, and any other value draws none; either
            // one is stretched to the same rectangle as the paths.
            if (bgPicture instanceof Bitmap) {
                canvas.drawBitmap((Bitmap) bgPicture, null, dst, null);
            } else if (bgPicture instanceof Picture) {
                canvas.drawPicture((Picture) bgPicture, dst);
            }
            canvas.drawPicture(picture, dst);
            File folder = new File(pngFolder);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // The file is named after the record's uuid, so each save of a picture overwrites its
            // previous preview.
            File file = new File(folder, record.getUuid() + ".png");
            FileOutputStream os = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            } finally {
                os.close();
            }
            bitmap.recycle();
            record.setImgPath(file.getAbsolutePath());
        } catch (Exception e) {
            // A failed preview is only logged; the record is still written below and keeps
            // whatever image path it had.
            LogUtils.logError("SaveRecordTask preview failed: " + e);
        }
        GreenDaoManager.getInstance().addOrUpdateRecord(record);
        // Always reports true, so onPostExecute never sees a failure.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        SvgActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        activity.hideSaveLayout();
        if (quit) {
            activity.onSaveFinished();
        }
    }
}
