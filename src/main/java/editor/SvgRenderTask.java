/*
 * Renders an SVG editor frame off the main thread. doInBackground calls SvgPathRender twice on the
 * same blocks and filled keys, and onPostExecute passes the two Pictures and the activity's
 * current attacher matrix to onSvgRenderReady. The activity is held only weakly, so a running task
 * does not keep a closed screen alive.
 */
package editor;

import android.graphics.BitmapShader;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.os.AsyncTask;
import android.text.TextPaint;

import com.bralazo.color.SvgActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import app.svg.SvgPathItem;
import app.svg.SvgPathRender;

/**
 * Records the picture (blocks and overlay) and its number labels in the background, then hands
 * both to the activity together with the zoom it had, since showing a new drawable resets it.
 */
public class SvgRenderTask extends AsyncTask<Void, Void, Picture[]> {

    /**
     * Weak, so the task can outlive the activity without holding it; it is read again on the main
     * thread once rendering is done.
     */
    private final WeakReference<SvgActivity> activityRef;
    private final ArrayList blocks;
    private final ArrayList others;
    private final CopyOnWriteArrayList<SvgPathItem> selected;
    private final BitmapShader pattern;
    private final ArrayList filledKeys;
    private final TextPaint textPaint;
    private final boolean hasBg;
    private final boolean transparent;

    public SvgRenderTask(SvgActivity activity, ArrayList blocks, ArrayList others,
                         CopyOnWriteArrayList<SvgPathItem> selected, BitmapShader pattern,
                         ArrayList filledKeys, TextPaint textPaint, boolean hasBg, boolean transparent) {
        this.activityRef = new WeakReference<>(activity);
        this.blocks = blocks;
        this.others = others;
        this.selected = selected;
        this.pattern = pattern;
        this.filledKeys = filledKeys;
        this.textPaint = textPaint;
        this.hasBg = hasBg;
        this.transparent = transparent;
    }

    @Override
    protected Picture[] doInBackground(Void... voids) {
        // Index 0 holds the filled and outlined paths and index 1 the number labels;
        // onSvgRenderReady receives them in this order.
        Picture[] pictures = new Picture[2];
        pictures[0] = SvgPathRender.drawPaths(blocks, others, selected, pattern, filledKeys, transparent, hasBg);
        pictures[1] = SvgPathRender.drawTexts(blocks, filledKeys, textPaint);
        return pictures;
    }

    @Override
    protected void onPostExecute(Picture[] pictures) {
        SvgActivity activity = activityRef.get();
        // A destroyed or finishing activity gets nothing, and the rendered pictures are dropped.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The matrix is read now, on the main thread after rendering, not when the task was built.
        Matrix matrix = activity.getAttacherMatrix();
        activity.onSvgRenderReady(pictures, matrix);
    }
}
