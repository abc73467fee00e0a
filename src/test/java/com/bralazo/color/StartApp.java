/*
 * Runs the whole app start under Robolectric, with native graphics on a fixed 360x640 dp xhdpi
 * screen, and saves PNG screenshots along the way. start() builds the splash and advances the main
 * looper in small steps while background fetches run in real time. Once the splash starts
 * MainActivity, start() builds it and clicks each bottom-bar tab in turn. run alternates looper
 * idling with real sleeps, and shot draws the decor view into a bitmap.
 */
package com.bralazo.color;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.qybteck.color.by.number.paint.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import contentserver.ContentServer;

/**
 * The app's start command (README): the stand-in content server up, color.server pointing at it,
 * FunColorApp and SplashActivity started, the main looper run until MainActivity shows, then each tab
 * of the bottom bar. Every screen reached is saved as target/screen-*.png.
 * Run with: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @BeforeClass
    public static void serverUp() throws Exception {
        // Port 0 picks a free port; only the server's URL is kept, in the color.server property
        // the app reads.
        ContentServer server = ContentServer.start(new File("content/server"), 0);
        System.setProperty("color.server", server.url());
    }

    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        run(300);
        shot(splash, "splash");
        // Up to 300 rounds of 50 ms each, about 15 s of looper time, before giving up.
        for (int i = 0; i < 300 && next == null; i++) {
            run(50);
            next = shadowOf(splash).getNextStartedActivity();
        }
        if (next == null) {
            // The screen is saved before failing, so the picture shows where the splash stopped.
            shot(splash, "splash-stuck");
            throw new AssertionError("the splash did not open the main screen");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        run(3000);
        shot(main, "main");
        // tabs and names are parallel arrays: the view tabs[i] is clicked and its screen is saved
        // as tab-names[i].
        int[] tabs = {R.id.feature_layout, R.id.fav_heart, R.id.daily_layout, R.id.art_layout, R.id.library_layout};
        String[] names = {"featured", "categories", "daily", "my-art", "home"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            run(1000);
            shot(main, "tab-" + names[i]);
        }
        System.out.println("The app started; screenshots in target/screen-*.png");
    }

    /** Runs the main looper for about ms milliseconds while background work goes on. */
    private static void run(long ms) throws InterruptedException {
        // Works in 10 ms steps, so ms=300 gives 30 rounds. idleFor runs the main-looper tasks that
        // fall due, and the sleep gives background threads real time to post their results back.
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    private static void shot(Activity activity, String name) throws Exception {
        View v = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size, which the fixed screen qualifiers keep nonzero;
        // createBitmap throws on a zero width or height.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // The path is relative to the working directory, which is the project root when Maven runs
        // the test.
        try (FileOutputStream out = new FileOutputStream("target/screen-" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
