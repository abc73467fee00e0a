/*
 * Robolectric tests that drive the ad helpers through a plain activity for a user without VIP or
 * ad removal. Each test starts a helper, then idles the main looper so posted callbacks run before
 * it asserts. Together they check that consent finishes before ads are used, that loads finish
 * only once the looper runs, the order of ad events, and that helper instances are tied to one
 * activity.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bralazo.color.AppDataManager;
import com.kochava.tracker.Tracker;
import com.kochava.tracker.events.Event;
import com.kochava.tracker.events.EventType;
import com.qybteck.color.by.number.paint.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.callback.AdCallback;
import app.dialog.LoadingDialog;
import app.util.ConsentManager;

/**
 * J19: consent first, then banner, interstitial, rewarded and native ads. J21: the reward reaches
 * the analytics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AdsTest {

    private AppCompatActivity activity;

    @Before
    public void setUp() {
        // Both flags are reset so that each test starts as a user without VIP or ad removal,
        // whatever an earlier test set.
        AppDataManager.getInstance().setVip(false);
        AppDataManager.getInstance().setRemoveAds(false);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private static void idle() {
        // Runs every task posted to the main looper; ad callbacks arrive this way, so an assertion
        // made before idle() sees the state before the callback.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void consentCompletesThenTheBannerShowsOnceLoaded() {
        final boolean[] done = new boolean[1];
        new ConsentManager(activity).checkConsentEnv(() -> done[0] = true);
        idle();
        assertTrue(done[0]);

        FrameLayout container = new FrameLayout(activity);
        new BannerHelper().loadBanner(activity, container);
        // Before the looper runs, the load has not completed and the container stays hidden.
        assertEquals(View.GONE, container.getVisibility());
        idle();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void theInterstitialReportsItsCloseAndReloads() {
        InterstitialHelper interstitial = InterstitialHelper.getInstance(activity);
        idle();
        // getInstance starts a load, and the idle above lets it finish.
        assertTrue(interstitial.isReady());
        final List<String> calls = new ArrayList<>();
        interstitial.showWithListener(new AdCallback() {
            @Override
            public void onAdClosed() {
                calls.add("closed");
            }
        });
        idle();
        assertEquals(List.of("closed"), calls);
        // Still ready after closing, which shows that a new ad was loaded.
        assertTrue(interstitial.isReady());
    }

    @Test
    public void theRewardedVideoRewardsBeforeItCloses() {
        RewardHelper reward = RewardHelper.getInstance(activity);
        idle();
        final List<String> calls = new ArrayList<>();
        reward.show(activity, new AdCallback() {
            @Override
            public void onRewarded() {
                calls.add("rewarded");
            }

            @Override
            public void onClosed() {
                calls.add("closed");
            }
        });
        idle();
        // Order matters: the reward must be reported before the close.
        assertEquals(List.of("rewarded", "closed"), calls);
        boolean viewed = false;
        for (Event event : Tracker.getInstance().getEvents()) {
            // Looks for an AD_VIEW event named rewarded_video among everything the Tracker has
            // recorded, including events from earlier tests.
            viewed |= event.getEventType() == EventType.AD_VIEW
                    && "rewarded_video".equals(event.getData().optString("name"));
        }
        assertTrue(viewed);
    }

    // A closed screen is not kept by the ad helpers: the next screen gets helpers of its own.
    @Test
    public void theAdHelpersLetGoOfAClosedScreen() throws Exception {
        for (Class<?> type : new Class<?>[]{InterstitialHelper.class, RewardHelper.class}) {
            // Clears the static instance fields by reflection so the helpers are created fresh for
            // the activity that will be closed.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        ActivityController<AppCompatActivity> closed = Robolectric.buildActivity(AppCompatActivity.class).setup();
        InterstitialHelper interstitial = InterstitialHelper.getInstance(closed.get());
        RewardHelper reward = RewardHelper.getInstance(closed.get());
        closed.pause().stop().destroy();

        // Asking from another activity after the first was destroyed must give new objects.
        assertNotSame(interstitial, InterstitialHelper.getInstance(activity));
        assertNotSame(reward, RewardHelper.getInstance(activity));
        idle();
        // The new rewarded helper loads by itself once the looper runs.
        assertTrue(RewardHelper.getInstance(activity).isReady());
    }

    @Test
    public void theProgressDialogShowsANativeAdAndKeepsIt() {
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.showInfoWithAd("Saving...");
        idle();
        View template = dialog.findViewById(R.id.ads_template);
        assertEquals(View.VISIBLE, template.getVisibility());
        // The dialog leaves its native ad stored in AppDataManager rather than dropping it.
        assertNotNull(AppDataManager.getInstance().getNativeAd());
    }
}
