/*
 * Tests SubActivity against BillingClient's test hooks. registerProduct sets what the store
 * reports for a product id, payNextPurchase is called before a purchase that should succeed, and
 * reset clears both. AppDataManager is a singleton holding the VIP, ad, step and reward flags, so
 * setUp and tearDown reset them around every test. The asserts read the screen's TextViews,
 * whether it is finishing, and those flags.
 */
package com.bralazo.color;

import static com.bralazo.color.Loop.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.qybteck.color.by.number.paint.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

/**
 * J15: the subscription screen shows its plans (fallback prices until the store answers), buys a
 * plan, restores, opens its links, and sets the reward flag when left without acting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SubActivityTest {
    /**
     * Only this product id is ever registered, so the week and month plans keep their fallback
     * prices.
     */
    private static final String YEAR = "com.qybteck.color.by.number.paint.year";

    private AppDataManager data;

    @Before
    public void setUp() {
        BillingClient.reset();
        data = AppDataManager.getInstance();
        data.setVip(false);
        data.setRewardGranted(false);
        // Runs any posted main-looper work before the test builds its activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(SubActivity sub, int id) {
        return ((TextView) sub.findViewById(id)).getText().toString();
    }

    /** Leaves no purchase or purchase flag behind for the next test. */
    @After
    public void tearDown() {
        BillingClient.reset();
        data.setVip(false);
        data.setRemoveAds(false);
        data.setUnlimitedSteps(false);
        data.setRewardGranted(false);
    }

    @Test
    public void plansShowStorePricesAndAPaidYearPlanMakesVip() throws Exception {
        // 29990000 micros at a million per unit is 29.99 USD, which agrees with the formatted
        // price "$ 29.99".
        BillingClient.registerProduct(YEAR, "subs", "$ 29.99", 29990000L, "USD");
        SubActivity sub = Robolectric.buildActivity(SubActivity.class).setup().get();
        // The week title already holds its fallback price right after setup, with no store answer
        // needed.
        assertTrue(text(sub, R.id.week_title).startsWith("$ 3.99 / "));
        // The year title changes only after the store query answers, so it is awaited.
        waitFor(() -> text(sub, R.id.year_title).startsWith("$ 29.99 / "));
        assertTrue(text(sub, R.id.rule_text).contains("$ 29.99"));
        // Week and month are not in the store: their fallback prices stay.
        assertTrue(text(sub, R.id.month_title).startsWith("$ 9.99 / "));

        BillingClient.payNextPurchase();
        sub.findViewById(R.id.year).performClick();
        // idle runs the purchase result posted to the main looper before the asserts read the
        // flags.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(data.isPremium());
        assertTrue(sub.isFinishing());
        // A completed purchase must not also set the reward flag.
        assertFalse(data.isRewardGranted());
    }

    @Test
    public void anUnpaidPlanKeepsTheScreenAndGrantsNoReward() {
        BillingClient.registerProduct(YEAR, "subs", "$ 29.99", 29990000L, "USD");
        SubActivity sub = Robolectric.buildActivity(SubActivity.class).setup().get();
        // payNextPurchase was not called, so this purchase stays unpaid.
        sub.findViewById(R.id.year).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(data.isPremium());
        assertFalse(sub.isFinishing());

        sub.findViewById(R.id.close).performClick();
        // A close after an attempted purchase still grants no reward.
        assertFalse(data.isRewardGranted());
    }

    @Test
    public void leavingWithoutActingGrantsTheUnlockOffer() {
        SubActivity sub = Robolectric.buildActivity(SubActivity.class).setup().get();
        // Opening the policy link is not counted as acting, so the close below still grants the
        // reward.
        sub.findViewById(R.id.policy).performClick();
        Intent link = shadowOf(sub).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(sub.getString(R.string.privacy_policy_link), link.getDataString());

        sub.findViewById(R.id.close).performClick();
        assertTrue(sub.isFinishing());
        assertTrue(data.isRewardGranted());
    }
}
