/*
 * Drives SplashActivity end to end against a ContentServer started once for the class, whose URL
 * reaches the app through the color.server system property. Each test starts the splash and waits
 * through the Loop helpers until it starts the next activity. It then checks the files under
 * files/appdata and files/data, the ETag kept in PrefsUtils under the archive URL, and the log
 * posts the server received. DataStore and AppDataManager keep loaded content across starts in one
 * JVM, so freshProcess clears them before every test, and the first test clears them again between
 * its two starts. The offline test never reaches the server; it flips ConnectivityManager's active
 * network through its shadow.
 */
package com.bralazo.color;

import static com.bralazo.color.Loop.idle;
import static com.bralazo.color.Loop.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.bralazo.color.greendao.GreenDaoManager;
import com.bralazo.color.greendao.model.Record;
import com.qybteck.color.by.number.paint.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.util.DataStore;
import app.util.NetworkHelper;
import app.util.PrefsUtils;
import contentserver.ContentServer;

/**
 * J1, the start: the splash fetches the config zip from the stand-in content server (color.server),
 * unpacks and parses it and opens MainActivity, whose first resume opens a launch link's picture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SplashActivityTest {

    /**
     * startSplash appends a picture uuid to this prefix, such as ss0001, and MainActivity is then
     * expected to open that picture.
     */
    private static final String LINK = "com.qybteck.color.by.number.paint://picture/";
    private static ContentServer server;
    private Context context;
    private File appdata;

    @BeforeClass
    public static void serverUp() throws Exception {
        // Port 0 lets the system pick a free port, so the address is known only from server.url()
        // after start.
        server = ContentServer.start(new File("content/server"), 0);
        // Set before any activity is built, so the very first fetch already goes to this server.
        System.setProperty("color.server", server.url());
    }

    @AfterClass
    public static void serverDown() {
        // Cleared before stopping, so nothing run later in the same JVM reads the address of a
        // server that is gone.
        System.clearProperty("color.server");
        server.stop();
    }

    @Before
    public void freshProcess() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The folder the archive is unpacked into; both fetch tests check for pictures.json inside
        // it.
        appdata = new File(context.getFilesDir(), "appdata");
        // Without this, content left in memory by an earlier test could satisfy MainActivity
        // without the splash having loaded anything.
        dropLoadedContent();
    }

    @Test
    public void startDownloadsTheArchiveThenKeepsItOnNotModifiedAndOpensTheLinkedPicture() throws Exception {
        // ss0001 has no Record at this point, so MainActivity is expected to send it to colouring.
        Intent next = startSplash(LINK + "ss0001");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // 200: unpacked into files/appdata, the server's ETag stored under the archive URL, and the
        // parsed content written for the screens.
        assertTrue(new File(appdata, "pictures.json").isFile());
        // The preference key is the archive URL itself; the default "" stands for no stored ETag.
        String etag = (String) PrefsUtils.getValue(context, NetworkHelper.picZipUrl, "");
        // servedEtag asks the same server with HEAD, so the expected tag is never written into the
        // test.
        assertEquals(servedEtag(), etag);
        File files = context.getFilesDir();
        assertTrue(new File(files, "data/items/main_items").isFile());
        assertTrue(new File(files, "data/banner/banner_items").isFile());
        assertTrue(new File(files, "data/daily/daily_items").isFile());
        // J20: the app's own start event reaches the log server.
        waitFor(() -> logged("download_config_status", 200));
        // The linked picture has no record: it opens for colouring.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // setup() runs create, start and resume, so the first resume has already started the
        // picture's screen when the shadow is read.
        assertEquals(SvgActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // After MainActivity acts on the link, the uuid taken from it is expected back at the
        // empty string.
        assertEquals("", SplashActivity.schemePicUuid);

        // Second start: the stored ETag goes out as If-None-Match, the server answers 304 and the
        // unpacked content stays as it is (a 200 would wipe files/appdata first).
        File marker = new File(appdata, "kept");
        // The marker is not part of the archive, so it survives only if the second start leaves
        // files/appdata untouched.
        assertTrue(marker.createNewFile());
        // A Record for ss0002 with game mode "complete" makes MainActivity route that link to the
        // share screen instead of colouring.
        Record done = new Record();
        done.setUuid("ss0002");
        done.setGameMode("complete");
        done.setModifiedTime(System.currentTimeMillis());
        GreenDaoManager.getInstance().addOrUpdateRecord(done);
        // Clears memory again so the second start has to fetch, just as a new process would.
        dropLoadedContent();
        next = startSplash(LINK + "ss0002");
        // startSplash already returned once MainActivity was started, but the 304 log post can
        // arrive later, so it is awaited on its own.
        waitFor(() -> logged("download_config_status", 304));
        assertTrue(marker.exists());
        // A 304 reply leaves the stored ETag as the first start saved it.
        assertEquals(etag, PrefsUtils.getValue(context, NetworkHelper.picZipUrl, ""));
        // The linked picture is complete: it opens on the share screen.
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(ShareActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serverErrorOrNoAnswerFallsBackToTheBundledArchive() throws Exception {
        // A port that was free a moment ago and is closed again when used, so a connection to it
        // is refused rather than left unanswered.
        int closedPort;
        // The try-with-resources block closes the socket as soon as the port number has been read.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Two failure cases: a path this content server does not serve, and a port with no
        // listener.
        String[] urls = {server.url() + "missing.zip", "http://localhost:" + closedPort + "/pic.zip"};
        for (String url : urls) {
            dropLoadedContent();
            // With the unpacked folder deleted, pictures.json can only come back from the bundled
            // archive.
            deleteAll(appdata);
            // Sends the archive download to the failing URL through the static field that is also
            // used as the ETag key.
            NetworkHelper.picZipUrl = url;
            Intent next = startSplash(null);
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            // Passing url as the message names the failing case.
            assertTrue(url, new File(appdata, "pictures.json").isFile());
            // A URL that never answered 200 must have no ETag stored under it.
            assertEquals(url, "", PrefsUtils.getValue(context, url, ""));
        }
    }

    @Test
    public void offlineShowsTheRetryViewAndARetryTapLoads() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow reports no connection when the active network is null.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Loop.idle(1000) gives the splash time to check the network and show its retry view.
        idle(1000);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.refresh).getVisibility());
        assertEquals("Please check network status", ShadowToast.getTextOfLatestToast());
        // While offline the splash must start nothing.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // A connected Wi-Fi NetworkInfo lets the network check pass on the retry.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        splash.findViewById(R.id.retry).performClick();
        // The retry hides the refresh view at once, before any loading finishes.
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.refresh).getVisibility());
        // A one-element array lets the lambda hand back the started intent, since a lambda can
        // only capture effectively final locals.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
    }

    /**
     * Starts the splash and waits until it opens the next screen. A launch link is resolved through the
     * package manager as a browser's link is, and must reach SplashActivity.
     */
    private static Intent startSplash(String link) {
        // Without a link the splash gets a plain explicit intent, as a launcher start would.
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        if (link != null) {
            launch = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
            // resolveActivity matches the manifest's intent filters; a link scheme that no filter
            // maps gives null here and the test fails.
            ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0).activityInfo;
            assertEquals(SplashActivity.class.getName(), target.name);
            // The matched component is set explicitly, so buildActivity starts exactly that
            // activity with the link kept as the intent's data.
            launch.setClassName(target.packageName, target.name);
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The app's singletons outlive a Robolectric test; a new start begins without loaded content. */
    private static void dropLoadedContent() throws Exception {
        // DataStore's private static instance is nulled through reflection; setAccessible is
        // needed because the field is not public.
        Field store = DataStore.class.getDeclaredField("instance");
        store.setAccessible(true);
        store.set(null, null);
        // AppDataManager holds its own picture data, which has to be cleared separately.
        AppDataManager.getInstance().setPictureData(null);
    }

    private static String servedEtag() throws Exception {
        // HEAD returns only headers, so the ETag is read without downloading the archive.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "pic.zip").openConnection();
        connection.setRequestMethod("HEAD");
        try {
            return connection.getHeaderField("ETag");
        } finally {
            // The finally block disconnects even if reading the header throws.
            connection.disconnect();
        }
    }

    /**
     * Searches every log post the server has received for a matching event and status; for
     * example, logged("download_config_status", 304) matches
     * {"app_data":{"event_type":"download_config_status","info":{"config_status":304}}}.
     */
    private static boolean logged(String event, int status) {
        for (String post : server.logPosts()) {
            JSONObject data;
            try {
                data = new JSONObject(post).optJSONObject("app_data");
            } catch (JSONException e) {
                // A post that is not JSON fails the test instead of being skipped quietly.
                throw new AssertionError(e);
            }
            // optInt gives 0 when config_status is missing, so such a post matches neither 200 nor
            // 304.
            if (data != null && event.equals(data.optString("event_type"))
                    && data.optJSONObject("info") != null && data.optJSONObject("info").optInt("config_status") == status) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes depth-first because File.delete fails on a folder that still has entries; listFiles
     * returns null for a plain file or a missing path, and that ends the recursion.
     */
    private static void deleteAll(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteAll(file);
            }
        }
        dir.delete();
    }
}
