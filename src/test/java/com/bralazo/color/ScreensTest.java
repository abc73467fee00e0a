/*
 * Covers the share, collection, theme and search screens, each built straight from an intent with
 * hand-made beans. Setup goes through AppDataManager (premium flag, picture data, picture URL
 * prefix), GreenDaoManager records and files in the app's folders. Native graphics mode lets the
 * share screen render and encode a real PNG. A local HttpServer answers GIF downloads. The
 * tearDown resets the singletons and the billing state these tests change, so later tests do not
 * inherit them.
 */
package com.bralazo.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.bralazo.color.bean.CategoryBean;
import com.bralazo.color.bean.CollectionBean;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.bean.LocalizationBean;
import com.bralazo.color.bean.NameBean;
import com.bralazo.color.bean.PictureData;
import com.bralazo.color.bean.ThemeBean;
import com.bralazo.color.greendao.GreenDaoManager;
import com.bralazo.color.greendao.model.Record;
import com.qybteck.color.by.number.paint.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.data.KeywordHistory;
import app.util.FileUtils;
import app.util.RatingHelper;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {
    /**
     * One group with id blocks holds a single path that fills the whole 100 by 100 view box in
     * red.
     */
    private static final String SVG = "<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 100 100\">"
            + "<g id=\"blocks\"><path id=\"10_10_30_30\" fill=\"#ff0000\" d=\"M0 0 H100 V100 H0 Z\"/></g></svg>";

    @After
    public void tearDown() {
        // Premium, picture data and billing state live in singletons that outlive a test, so they
        // are reset after each one.
        AppDataManager.getInstance().setVip(false);
        AppDataManager.getInstance().setPictureData(null);
        BillingClient.reset();
    }

    // J12: a finished svg picture is shown framed; save puts it into the gallery and confirms.
    @Test
    public void shareScreenSavesFinishedPictureToGallery() throws Exception {
        // Premium is on so no unlock check blocks the screen.
        AppDataManager.getInstance().setVip(true);
        Context context = RuntimeEnvironment.getApplication();
        ItemInfo item = SvgActivityTest.item("s1");
        File bin = new File(FileUtils.getSvgPath(context), "s1.bin");
        bin.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(bin)) {
            // The SVG is stored under the svg folder as uuid.bin, written through
            // SvgActivityTest.encrypt.
            out.write(SvgActivityTest.encrypt(SVG.getBytes(StandardCharsets.UTF_8)));
        }
        Record record = new Record();
        record.setUuid("s1");
        record.setGameMode("complete");
        // A complete record marks the picture as finished for the share screen.
        GreenDaoManager.getInstance().addOrUpdateRecord(record);

        Intent intent = new Intent(context, ShareActivity.class).putExtra("data", item);
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        activity.findViewById(R.id.save).performClick();
        // Advances the clock far enough for the save to finish and its toast to appear.
        ShadowLooper.idleMainLooper(8100, TimeUnit.MILLISECONDS);

        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        assertEquals(1, inserts.size());
        // Exactly one MediaStore insert happens, and its display name ends in .png.
        assertTrue(inserts.get(0).getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME).endsWith(".png"));
        assertEquals(activity.getString(R.string.SavedMsg), ShadowToast.getTextOfLatestToast());
    }

    // J12: a GIF that the server answers with an error status is not saved to the gallery.
    @Test
    public void shareScreenSavesNoGifFromAnErrorAnswer() throws Exception {
        AppDataManager.getInstance().setVip(true);
        // Set on the server thread, so the test can poll for the answer from the main thread.
        AtomicBoolean answered = new AtomicBoolean();
        // Port 0 lets the system choose a free port, read back below to build the prefix.
        HttpServer server = HttpServer.create(new InetSocketAddress(0), 0);
        server.createContext("/complete/g1.gif", exchange -> {
            byte[] body = "not found".getBytes(StandardCharsets.UTF_8);
            // Every request for the GIF is answered with 404 and a short text body.
            exchange.sendResponseHeaders(404, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
            answered.set(true);
        });
        server.start();
        try {
            // Picture URLs are built from this prefix plus the item's preview path, so the
            // download reaches the local server.
            AppDataManager.getInstance().setPicturePrefix("http://localhost:" + server.getAddress().getPort() + "/");
            ItemInfo item = SvgActivityTest.item("g1");
            item.Art_complete_preview_l = "complete/g1.gif";
            Record record = new Record();
            record.setUuid("g1");
            record.setGameMode("complete");
            GreenDaoManager.getInstance().addOrUpdateRecord(record);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("data", item);
            ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
            activity.findViewById(R.id.save).performClick();
            ShadowLooper.idleMainLooper(8100, TimeUnit.MILLISECONDS);
            Loop.waitFor(answered::get);
            // The server has answered, but the app may still be handling the response, so the test
            // waits briefly before checking.
            Thread.sleep(500);

            assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
        } finally {
            server.stop(0);
            // The server is stopped and the prefix reset even on failure, so later tests are not
            // pointed at a closed port.
            AppDataManager.getInstance().setPicturePrefix("");
        }
    }

    // J13: the collection page shows its header and its pictures; without a collection it closes.
    @Test
    public void collectionPageShowsCollectionAndClosesWithoutOne() {
        AppDataManager.getInstance().setVip(true);
        Context context = RuntimeEnvironment.getApplication();
        CollectionBean collection = new CollectionBean();
        collection.CollectionUuid = "c1";
        collection.Name = name("Ocean", "Ozean");
        collection.setListItems(new ArrayList<>(Arrays.asList(SvgActivityTest.item("h1"), SvgActivityTest.item("h2"))));
        Intent intent = new Intent(context, HomeThemeActivity.class).putExtra("home_theme", collection);
        HomeThemeActivity activity = Robolectric.buildActivity(HomeThemeActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        // The English name is shown, which assumes the test runs in an English locale.
        assertEquals("Ocean", ((TextView) activity.findViewById(R.id.theme_title)).getText().toString());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        Intent empty = new Intent(context, HomeThemeActivity.class).putExtra("other", 1);
        // Without the "home_theme" extra the activity finishes during create, so only create is
        // run.
        HomeThemeActivity closed = Robolectric.buildActivity(HomeThemeActivity.class, empty).create().get();
        assertTrue(closed.isFinishing());
    }

    // J14: buying stars on the theme page credits 100 stars once the store reports the purchase.
    @Test
    public void boughtStarsAreCredited() {
        // The stars product must be registered before the theme page opens, so the store can list
        // it.
        BillingClient.registerProduct("com.qybteck.color.by.number.paint.stars", BillingClient.ProductType.INAPP,
                "$0.99", 990000L, "USD");
        FeaturedContentActivity activity = openTheme();
        int before = RatingHelper.getStars(activity);
        // The next purchase is set to succeed before the star button starts it.
        BillingClient.payNextPurchase();
        activity.findViewById(R.id.ll_star).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // One stars purchase credits 100 stars.
        assertEquals(before + 100, RatingHelper.getStars(activity));
    }

    // J14 ownership: a picture neither owned nor started spends a free step and opens the editor.
    @Test
    public void freeStepOpensThemePicture() {
        FeaturedContentActivity activity = openTheme();
        AppDataManager.getInstance().getUnlockPic().remain = 1;
        RecyclerView grid = activity.findViewById(R.id.rv_content);
        grid.measure(0, 0);
        // The grid is given a size so it binds the holder for position 0.
        grid.layout(0, 0, 1000, 3000);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();

        // The single free step is spent: 1 becomes 0, and f1 is recorded as unlocked.
        assertEquals(0, AppDataManager.getInstance().getUnlockPic().remain);
        assertTrue(AppDataManager.getInstance().isPictureUnlocked("f1"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SvgActivity.class.getName(), next.getComponent().getClassName());
    }

    // J22: a keyword from the keyboard finds the pictures of every category, theme or collection
    // whose name holds it in any language and case; no match shows the info text; history is kept.
    @Test
    public void searchFindsPicturesByNameInAnyLanguage() {
        AppDataManager.getInstance().setVip(true);
        PictureData data = new PictureData();
        CategoryBean category = new CategoryBean();
        category.Localization = new LocalizationBean();
        category.Localization.en = "Animals";
        category.Localization.de = "Tiere";
        // q1 is in both the category and the theme, but each search below matches only one of
        // them, so counts stay at 2.
        category.setList(new ArrayList<>(Arrays.asList(SvgActivityTest.item("q1"), SvgActivityTest.item("q2"))));
        ThemeBean theme = new ThemeBean();
        theme.Name = name("Flowers", "Blumen");
        theme.setList(new ArrayList<>(Arrays.asList(SvgActivityTest.item("q3"), SvgActivityTest.item("q1"))));
        data.Category = new ArrayList<>(Arrays.asList(category));
        data.Theme = new ArrayList<>(Arrays.asList(theme));
        AppDataManager.getInstance().setPictureData(data);

        org.robolectric.android.controller.ActivityController<SearchActivity> controller =
                Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity activity = controller.get();
        EditText query = activity.findViewById(R.id.edit_query);
        RecyclerView results = activity.findViewById(R.id.recycleViewResult);

        query.setText("TIER");
        // Matching ignores case: TIER finds the category's German name Tiere, giving q1 and q2.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(2, results.getAdapter().getItemCount());

        query.setText("blum");
        // blum matches the theme's German name Blumen, giving q3 and q1.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(2, results.getAdapter().getItemCount());

        query.setText("zebra");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        // No match hides the results list and shows the info text.
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.info).getVisibility());

        controller.pause().stop().destroy();
        // The history is read back after the activity is torn down, newest keyword first.
        assertEquals(Arrays.asList("zebra", "blum", "TIER"),
                new KeywordHistory().getKeywords(RuntimeEnvironment.getApplication()));
    }

    /**
     * Builds the zodiac theme page with pictures f1 and f2 and lets it settle for 500 ms. Callers
     * set up billing before calling, so the store state is in place when the page loads.
     */
    private FeaturedContentActivity openTheme() {
        ThemeBean theme = new ThemeBean();
        theme.ProductId = "com.qybteck.color.by.number.paint.zodiac";
        theme.Name = name("Zodiac", "Tierkreis");
        theme.setList(new ArrayList<>(Arrays.asList(SvgActivityTest.item("f1"), SvgActivityTest.item("f2"))));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeaturedContentActivity.class)
                .putExtra("theme", theme);
        FeaturedContentActivity activity = Robolectric.buildActivity(FeaturedContentActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return activity;
    }

    private static NameBean name(String en, String de) {
        NameBean name = new NameBean();
        name.en = en;
        name.de = de;
        return name;
    }
}
