/*
 * Opens EditActivity on a preview written to the app's png folder. The test picks the first
 * palette colour, taps the left half of the picture and uses a hint. It then pauses the activity
 * to trigger saving. The saved Record and its image file are read back through GreenDaoManager and
 * BitmapFactory. Native graphics mode is needed so drawing, PNG encoding and decoding produce real
 * pixel values that can be asserted.
 */
package com.bralazo.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.greendao.GreenDaoManager;
import com.bralazo.color.greendao.model.Record;
import com.github.chrisbanes.photoview.PhotoView;
import com.qybteck.color.by.number.paint.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import app.util.FileUtils;
import app.util.PrefsUtils;

/**
 * Without native graphics, bitmap pixels would not carry the drawn line or the painted fill.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditActivityTest {

    // J23: the cached preview (transparent regions, a black line down the middle) opens; a tap
    // with a palette colour fills the left region, the hint counts down, and leaving saves the
    // progress and the coloured image.
    @Test
    public void tapFillsRegionAndLeavingSavesProgress() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ItemInfo item = new ItemInfo();
        item.Uuid = "e1";
        item.Art_type = "png";
        item.Art_cover_preview_l = "cover/e1.png";
        // Written before the activity starts, so the editor finds the cached preview when it
        // loads.
        writePreview(context, "e1");

        Intent intent = new Intent(context, EditActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("itemInfo", item);
        // The item travels as a Parcelable inside a Bundle stored under "args", not as a direct
        // extra.
        intent.putExtra("args", args);
        ActivityController<EditActivity> controller = Robolectric.buildActivity(EditActivity.class, intent).setup();
        EditActivity activity = controller.get();
        // Gives the editor time to load and decode the preview before any input.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        // Before a palette colour is chosen the bucket paints nothing and costs nothing.
        activity.findViewById(R.id.iv_bucket).performClick();
        // The preference is read with default 2; it still equals 2, so the bucket was not charged.
        assertEquals(2, (int) (Integer) PrefsUtils.getValue(context, "edit_bucket_count", 2));

        RecyclerView palette = activity.findViewById(R.id.recycleView);
        palette.measure(0, 0);
        // Measuring and laying out the palette gives it a size, so it binds a holder for position
        // 0; without this findViewHolderForAdapterPosition returns null.
        palette.layout(0, 0, 2000, 200);
        palette.findViewHolderForAdapterPosition(0).itemView.performClick();

        PhotoView photoView = activity.findViewById(R.id.photoView);
        RectF rect = photoView.getAttacher().getDisplayRect();
        // A quarter of the displayed width lands in the left half. The black bar sits near the
        // middle, at x 1020..1028 of 2048.
        float x = rect.left + rect.width() * 0.25f;
        float y = rect.top + rect.height() * 0.5f;
        long now = SystemClock.uptimeMillis();
        photoView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point, 50 ms apart, form a single tap.
        photoView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A gesture detector confirms a single tap only after the double-tap timeout passes
        // without a second tap, so the clock is advanced past it.
        ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout() + 500, TimeUnit.MILLISECONDS);

        activity.findViewById(R.id.tip_number_view).performClick();
        // The hint count starts at 3 and one use leaves 2.
        assertEquals(2, (int) (Integer) PrefsUtils.getValue(context, "edit_tip_count", 3));

        // Pausing triggers the save that the following asserts read back.
        controller.pause();
        Record record = GreenDaoManager.getInstance().getRecord("e1");
        assertEquals(1, record.getProgress().size());
        assertEquals("progress", record.getGameMode());
        Bitmap saved = BitmapFactory.decodeFile(record.getImgPath());
        // The left region carries the first palette colour; the right one is still empty.
        assertEquals(0xFFE53935, saved.getPixel(500, 1024));
        // x 1500 lies in the right region, which was never painted, so it stays mostly
        // transparent.
        assertTrue(Color.alpha(saved.getPixel(1500, 1024)) < 128);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void writePreview(Context context, String uuid) throws Exception {
        // A 2048 by 2048 transparent bitmap with one 8-pixel-wide black bar from top to bottom
        // splits it into two regions.
        Bitmap bitmap = Bitmap.createBitmap(2048, 2048, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        new Canvas(bitmap).drawRect(1020, 0, 1028, 2048, paint);
        File dir = new File(FileUtils.getPngPath(context));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, uuid + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
