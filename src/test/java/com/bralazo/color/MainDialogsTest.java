/*
 * Starts the app through SplashActivity, as a launch does, and builds MainActivity from the intent
 * the splash fires. Each test sets an AppDataManager flag, then runs pause and resume so
 * MainActivity rechecks it and shows a dialog. The dialog's buttons are clicked through its views.
 * Billing and purchase flags are reset before and after, because AppDataManager and BillingClient
 * keep state across tests.
 */
package com.bralazo.color;

import static com.bralazo.color.Loop.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.android.billingclient.api.BillingClient;
import com.qybteck.color.by.number.paint.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import app.dialog.RateDialog;
import app.dialog.UnlockPicsDialog;

/**
 * J18: the main screen's dialogs on resume: the rate prompt after a save, and the unlock-pictures
 * offer after leaving the subscription screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MainDialogsTest {

    private ActivityController<MainActivity> main;
    private AppDataManager data;

    @Before
    public void startApp() throws Exception {
        // Cleared before the splash runs, so no purchase from an earlier test affects startup.
        BillingClient.reset();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final Intent[] next = new Intent[1];
        // The one-element array lets the lambda store the intent it polls for, since a lambda can
        // only capture effectively final locals.
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        main = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        shadowOf(Looper.getMainLooper()).idle();
        data = AppDataManager.getInstance();
    }

    /** Leaves no purchase or purchase flag behind for the next test. */
    @After
    public void tearDown() {
        BillingClient.reset();
        data.setVip(false);
        data.setRemoveAds(false);
        data.setUnlimitedSteps(false);
    }

    @Test
    public void afterASaveTheRatePromptRecordsAFiveStarRating() {
        data.setLoaded(true);
        // Resuming again makes MainActivity check the flag just set and show the prompt.
        main.pause().resume();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RateDialog);
        dialog.findViewById(R.id.star_5).performClick();
        dialog.findViewById(R.id.tv_submit).performClick();
        assertTrue(data.isAppRated());
    }

    @Test
    public void theUnlockOfferBuysFivePictures() {
        int before = data.getUnlockPic().remain;
        data.setRewardGranted(true);
        // With the reward flag set, the resume shows the unlock-pictures dialog instead of the
        // rate prompt.
        main.pause().resume();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UnlockPicsDialog);

        // The store is given the pictures product and told to complete the next purchase, so the
        // unlock button's purchase goes through.
        BillingClient.registerProduct("com.qybteck.color.by.number.paint.pictures", "inapp", "$1.99", 1990000L, "USD");
        BillingClient.payNextPurchase();
        dialog.findViewById(R.id.bt_unlock).performClick();
        // Lets the purchase result posted to the main thread credit the five pictures before the
        // count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 5, data.getUnlockPic().remain);
    }
}
