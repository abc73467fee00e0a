/*
 * Tests SvgActivity's colouring flow with real SVG content, encrypted the way downloaded pictures
 * are. The bytes come either from a local HttpServer under the picture prefix or from writeBin,
 * which puts them where SvgDownloadManager keeps its files. open builds the activity from an
 * ItemInfo in an "args" bundle and waits until the picture is drawn and the palette exists, and
 * tap sends real touch events at fractions of the shown picture. Results are read from
 * GreenDaoManager records, PrefsUtils counters, started intents, toasts and the content resolver's
 * inserts. tearDown resets the picture prefix and the VIP flag on the shared AppDataManager.
 */
package com.bralazo.color;

import static com.bralazo.color.Loop.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.greendao.GreenDaoManager;
import com.bralazo.color.greendao.model.Record;
import com.bralazo.color.svg.PathImageView;
import com.qybteck.color.by.number.paint.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.dialog.FirstCompleteDialog;
import app.svg.SvgDownloadManager;
import app.util.PrefsUtils;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SvgActivityTest {

    // Four 50x50 blocks in a 100x100 picture: red top-left and bottom-left, blue on the right,
    // plus an outline group that is drawn but not coloured.
    private static final String SVG = "<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 100 100\">"
            + "<g id=\"blocks\">"
            + "<path id=\"10_10_30_30\" fill=\"#ff0000\" d=\"M0 0 H50 V50 H0 Z\"/>"
            + "<path id=\"60_10_30_30\" fill=\"#0000ff\" d=\"M50 0 H100 V50 H50 Z\"/>"
            + "<path id=\"10_60_30_30\" fill=\"#ff0000\" d=\"M0 50 H50 V100 H0 Z\"/>"
            + "<path id=\"60_60_30_30\" style=\"fill:#0000ff\" d=\"M50 50 H100 A0 0 0 0 1 100 100 H50 Z\"/>"
            + "</g>"
            + "<g id=\"lines\"><path fill=\"#000000\" d=\"M49 0 H51 V100 H49 Z\"/></g>"
            + "</svg>";

    /**
     * Only the two download tests create a server; it stays null otherwise, which is why tearDown
     * checks it.
     */
    private HttpServer server;
    /**
     * Kept so a test can drive the lifecycle after its asserts, as the reopen test does with
     * pause, stop and destroy.
     */
    private ActivityController<SvgActivity> controller;

    @After
    public void tearDown() {
        if (server != null) {
            // stop(0) closes the server at once, without waiting for open exchanges to finish.
            server.stop(0);
        }
        // The prefix and the VIP flag live on the singleton and would otherwise carry over into
        // later tests.
        AppDataManager.getInstance().setPicturePrefix("");
        AppDataManager.getInstance().setVip(false);
    }

    // J8: the picture is downloaded from the server, decrypted and parsed into blocks and a
    // palette; tapping every block with its colour selected completes the picture, and the first
    // completion ever shows FirstCompleteDialog.
    @Test
    public void downloadedPictureIsColouredByTapsUntilComplete() throws Exception {
        // Encrypted once, so every request gets the same bytes and the Content-Length header
        // matches them.
        byte[] body = encrypt(SVG.getBytes(StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(0), 0);
        // The context path is the picture prefix's path followed by Art_data, which is
        // "art/t1.bin" for uuid t1.
        server.createContext("/art/t1.bin", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        AppDataManager.getInstance().setPicturePrefix("http://localhost:" + server.getAddress().getPort() + "/");
        ItemInfo item = item("t1");
        // The download starts before open, so the file can arrive while the activity loads.
        SvgDownloadManager.getInstance().start(item);

        SvgActivity activity = open(item);
        RecyclerView palette = activity.findViewById(R.id.recycleView);
        // Two palette entries, because the blocks group uses two fill colours; the black path in
        // the lines group adds none.
        assertEquals(2, palette.getAdapter().getItemCount());
        // The first colour starts selected, and its swatch shows it.
        assertTrue(palette.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.circle_view).isSelected());

        tap(activity, 0.25f, 0.25f);   // red
        tap(activity, 0.25f, 0.75f);   // red: the colour is done and leaves the palette
        // The 600 ms let the finished red leave the palette before the count is read.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(1, palette.getAdapter().getItemCount());
        tap(activity, 0.75f, 0.25f);   // blue
        tap(activity, 0.75f, 0.75f);   // blue: last block
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // The first-completion dialog appears only after background work, so it is awaited rather
        // than read at once.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof FirstCompleteDialog);

        Record record = GreenDaoManager.getInstance().getRecord("t1");
        assertEquals("complete", record.getGameMode());
        // All four blocks are saved as progress; the path in the lines group is not counted.
        assertEquals(4, record.getSvgProgress().size());
    }

    // J8: a download that breaks off leaves no partial file; after its one retry the screen
    // closes with the network message.
    @Test
    public void brokenDownloadLeavesNoPartialFile() throws Exception {
        server = HttpServer.create(new InetSocketAddress(0), 0);
        server.createContext("/art/t6.bin", exchange -> {
            // Announces 1000 bytes but sends 10 and then closes, so the client reads an early end
            // of stream.
            exchange.sendResponseHeaders(200, 1000);
            exchange.getResponseBody().write(new byte[10]);
            exchange.close();
        });
        server.start();
        AppDataManager.getInstance().setPicturePrefix("http://localhost:" + server.getAddress().getPort() + "/");
        ItemInfo item = item("t6");
        Bundle bundle = new Bundle();
        bundle.putParcelable("itemInfo", item);
        // Unlike open, this builds the activity without waiting for a drawn picture, since the
        // picture never arrives.
        controller = Robolectric.buildActivity(SvgActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SvgActivity.class).putExtra("args", bundle)).setup();
        SvgActivity activity = controller.get();
        SvgDownloadManager.getInstance().start(item);

        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.NetworkErrorToast), ShadowToast.getTextOfLatestToast());
        // The test expects the failed attempt to leave no ".temp" file next to the final file.
        assertFalse(new File(SvgDownloadManager.getFile("t6").getPath() + ".temp").exists());
    }

    // J8 hand-off: once the first completion has been seen, a finished picture opens the share
    // screen with its "+2 stars" offer for a free user.
    @Test
    public void laterCompletionOpensShareScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // With first_complete_level already true, completion skips FirstCompleteDialog and goes on
        // to the share screen.
        PrefsUtils.putValue(context, "first_complete_level", true);
        ItemInfo item = item("t2");
        // writeBin puts the encrypted file where the download would, so no server is needed.
        writeBin(item, SVG);
        SvgActivity activity = open(item);

        activity.findViewById(R.id.iv_bucket).performClick();      // both red blocks
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        activity.findViewById(R.id.iv_bucket).performClick();      // both blue blocks
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        waitFor(activity::isFinishing);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        // star_tag is true for a free user; tearDown's setVip(false) keeps every test a free user
        // unless it says otherwise.
        assertTrue(next.getBooleanExtra("star_tag", false));
    }

    // J9: a tip zooms onto the first unfilled block of the selected colour and costs one tip; with
    // no bucket left, the bucket plays a reward video that grants one.
    @Test
    public void tipZoomsToMissingBlockAndVideoGrantsBucket() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // With no buckets left, the bucket tap has to take the reward-video path.
        PrefsUtils.putValue(context, "edit_bucket_count", 0);
        ItemInfo item = item("t3");
        writeBin(item, SVG);
        SvgActivity activity = open(item);
        PathImageView picture = activity.findViewById(R.id.logo);

        activity.findViewById(R.id.tip_number_view).performClick();
        // A scale of 12 means the tip zoomed in on the first unfilled block of the selected
        // colour.
        assertEquals(12f, picture.getScale(), 0.01f);
        // The default 1 would fail this assert, so 0 proves the tip count was written back after
        // one use.
        assertEquals(0, (int) (Integer) PrefsUtils.getValue(context, "edit_tip_count", 1));

        activity.findViewById(R.id.iv_bucket).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // 0 plus the one bucket the video grants gives 1; the default 2 would fail, so the new
        // count was stored.
        assertEquals(1, (int) (Integer) PrefsUtils.getValue(context, "edit_bucket_count", 2));
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_bucket)).getText().toString());
    }

    // J10: leaving saves the filled blocks, the game mode and a preview image; reopening restores
    // them, so the finished colour is no longer in the palette.
    @Test
    public void leavingSavesProgressAndReopeningRestoresIt() throws Exception {
        ItemInfo item = item("t4");
        writeBin(item, SVG);
        SvgActivity activity = open(item);
        activity.findViewById(R.id.iv_bucket).performClick();      // the two red blocks
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);

        activity.findViewById(R.id.back).performClick();
        waitFor(activity::isFinishing);
        Record record = GreenDaoManager.getInstance().getRecord("t4");
        assertEquals("progress", record.getGameMode());
        assertEquals(2, record.getSvgProgress().size());
        assertTrue(new File(record.getImgPath()).length() > 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The first activity is torn down completely before reopening, so the restored state can
        // only come from the saved record.
        controller.pause().stop().destroy();

        SvgActivity reopened = open(item);
        RecyclerView palette = reopened.findViewById(R.id.recycleView);
        // Red was finished before leaving, so only blue is left in the palette.
        assertEquals(1, palette.getAdapter().getItemCount());
    }

    // J11: a premium user's download button saves the framed picture to Pictures/<app name>/.
    @Test
    public void premiumDownloadSavesFramedPictureToGallery() throws Exception {
        AppDataManager.getInstance().setVip(true);
        ItemInfo item = item("t5");
        writeBin(item, SVG);
        SvgActivity activity = open(item);

        activity.findViewById(R.id.auto_color).performClick();
        // Advances the looper 8.1 s, so the delayed save has run before the inserts and the toast
        // are checked.
        ShadowLooper.idleMainLooper(8100, TimeUnit.MILLISECONDS);

        List<ContentValues> inserts = insertedImages(activity);
        assertEquals(1, inserts.size());
        String appName = activity.getString(R.string.app_name);
        // RELATIVE_PATH may end with "/"; the regex strips one trailing slash before comparing.
        assertEquals("Pictures/" + appName, inserts.get(0).getAsString(MediaStore.MediaColumns.RELATIVE_PATH)
                .replaceAll("/$", ""));
        assertTrue(inserts.get(0).getAsString(MediaStore.MediaColumns.DISPLAY_NAME).endsWith(".png"));
        assertEquals(activity.getString(R.string.SavedMsg), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Collects the ContentValues of every insert the shadow content resolver recorded for this
     * activity.
     */
    private List<ContentValues> insertedImages(Activity activity) {
        java.util.ArrayList<ContentValues> values = new java.util.ArrayList<>();
        for (ShadowContentResolver.InsertStatement statement : shadowOf(activity.getContentResolver()).getInsertStatements()) {
            values.add(statement.getContentValues());
        }
        return values;
    }

    /**
     * A minimal svg item whose paths follow its uuid; t1, for example, gives art/t1.bin, which is
     * also the path the server contexts match.
     */
    static ItemInfo item(String uuid) {
        ItemInfo item = new ItemInfo();
        item.Uuid = uuid;
        item.Art_type = "svg";
        item.Art_data = "art/" + uuid + ".bin";
        item.Art_cover_preview_l = "cover/" + uuid + ".png";
        item.Art_complete_preview_l = "complete/" + uuid + ".png";
        return item;
    }

    private SvgActivity open(ItemInfo item) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SvgActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("itemInfo", item);
        intent.putExtra("args", bundle);
        controller = Robolectric.buildActivity(SvgActivity.class, intent).setup();
        SvgActivity activity = controller.get();
        PathImageView picture = activity.findViewById(R.id.logo);
        // The drawable and the palette adapter are both set only after background parsing, so the
        // wait covers both.
        waitFor(() -> picture.getDrawable() != null
                && ((RecyclerView) activity.findViewById(R.id.recycleView)).getAdapter() != null);
        // A free user's loading layout hides 5 s after the first render.
        ShadowLooper.idleMainLooper(5100, TimeUnit.MILLISECONDS);
        return activity;
    }

    private static void writeBin(ItemInfo item, String svg) throws Exception {
        // The same path SvgDownloadManager uses; its parent folders may not exist yet in a fresh
        // sandbox.
        File file = SvgDownloadManager.getFile(item.Uuid);
        file.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(file)) {
            os.write(encrypt(svg.getBytes(StandardCharsets.UTF_8)));
        }
    }

    /**
     * The content format: 16-byte IV + AES/CBC ciphertext under the app key.
     */
    static byte[] encrypt(byte[] plain) throws Exception {
        // The app key's UTF-8 bytes are the AES key, so their length must be 16, 24 or 32 bytes.
        byte[] key = AppDataManager.getInstance().getAppKey().getBytes(StandardCharsets.UTF_8);
        byte[] iv = new byte[16];
        // A fresh random IV each call, so two encryptions of the same SVG give different bytes.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] data = cipher.doFinal(plain);
        // Bytes 0 to 15 hold the IV and the ciphertext follows; PKCS5 padding rounds up to a
        // multiple of 16, so 600 plain bytes become 608.
        byte[] out = new byte[16 + data.length];
        System.arraycopy(iv, 0, out, 0, 16);
        System.arraycopy(data, 0, out, 16, data.length);
        return out;
    }

    /**
     * A tap at a fraction of the shown picture, through PhotoView's touch handling.
     */
    private void tap(SvgActivity activity, float relX, float relY) {
        PathImageView picture = activity.findViewById(R.id.logo);
        // getDisplayRect is the picture's on-screen rectangle after any zoom, so a fraction hits
        // the same block at any scale; with left 0 and width 720, relX 0.25 gives x 180.
        RectF rect = picture.getAttacher().getDisplayRect();
        float x = rect.left + rect.width() * relX;
        float y = rect.top + rect.height() * relY;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make one tap with no movement.
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling past the double-tap timeout lets the gesture detector confirm a single tap
        // instead of waiting for a second one.
        ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout() + 50, TimeUnit.MILLISECONDS);
        // The fill runs on a background task; the next render reopens the tap gate.
        waitFor(() -> {
            try {
                // tapEnabled is private, so reflection is the only way to read the gate here.
                java.lang.reflect.Field f = SvgActivity.class.getDeclaredField("tapEnabled");
                f.setAccessible(true);
                return f.getBoolean(activity);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }
}
