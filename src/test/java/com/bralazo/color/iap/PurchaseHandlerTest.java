/*
 * Each test registers a product with the billing client and marks the next flow as paid. It then
 * starts BillingManager.purchaseProduct and drains the main looper, because every billing answer
 * is posted there. The handler writes each callback it gets into calls. The test then checks the
 * flags in AppDataManager, whether the store still owns the purchase (a consumed purchase is gone,
 * an acknowledged one stays) and the analytics events. AppDataManager is a singleton and
 * BillingClient keeps its products and purchases in static fields, so setUp and tearDown clear
 * both around every test.
 */
package com.bralazo.color.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.bralazo.color.AppDataManager;
import com.kochava.tracker.Tracker;
import com.kochava.tracker.events.Event;
import com.kochava.tracker.events.EventType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import billing.BillingManager;

/**
 * J16: each product's purchase outcome, bought through BillingManager's purchase flow and paid by
 * the billing stand-in, handled by PurchaseHandler. J21: the purchase reaches the analytics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PurchaseHandlerTest {
    /**
     * Full product id is this prefix plus the short name given to buy; for example "noads" becomes
     * PKG + "noads".
     */
    private static final String PKG = "com.qybteck.color.by.number.paint.";

    /**
     * Ordered log of handler callbacks. Tests compare it as a whole, so a missing, extra or
     * repeated callback fails them.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;
    private BillingManager billing;

    /**
     * Records each outcome as a string instead of acting on it, such as "steps:true" or
     * "recorded:<sku>:<price>:<localPrice>".
     */
    private final PurchaseHandler handler = new PurchaseHandler() {
        @Override
        public void setStepsUnlocked(boolean unlocked) {
            calls.add("steps:" + unlocked);
        }

        @Override
        public void onPicturesUnlocked() {
            calls.add("pictures");
        }

        @Override
        public void onUserCancelled() {
            calls.add("cancelled");
        }

        @Override
        public void onPurchaseRecorded(String sku, double price, String localPrice, String tokenId) {
            calls.add("recorded:" + sku + ":" + price + ":" + localPrice);
        }
    };

    @Before
    public void setUp() {
        // Clears products, owned purchases and any pending payment left by an earlier test before
        // the flags are reset.
        BillingClient.reset();
        AppDataManager data = AppDataManager.getInstance();
        data.setVip(false);
        data.setRemoveAds(false);
        data.setUnlimitedSteps(false);
        // Runs posted main-thread work first, because the billing client sets itself ready only
        // inside a posted callback; the readiness assert below depends on this.
        idle();
        billing = data.getBilling();
        assertTrue(billing.isReady());
        // Sends purchase outcomes to this test's handler, so they land in calls.
        billing.setPurchaseUpdatedListener(handler);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, where the billing client delivers every
        // result; until this runs, no listener has been called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The type becomes "subs" or "inapp" from the flag, and the price string and micros are what
     * product queries will answer. payNextPurchase makes this flow end paid, and idle delivers the
     * outcome to the handler.
     */
    private void buy(String product, boolean subscription, String price, long micros) {
        BillingClient.registerProduct(PKG + product, subscription ? "subs" : "inapp", price, micros, "USD");
        BillingClient.payNextPurchase();
        billing.purchaseProduct(activity, PKG + product, subscription);
        idle();
    }

    /**
     * The store answers on the main looper, so result stays empty until idle runs. An empty list
     * means the purchase was consumed or never paid.
     */
    private List<Purchase> owned(String type) {
        final List<Purchase> result = new ArrayList<>();
        billing.queryPurchases(type, (billingResult, purchases) -> result.addAll(purchases));
        idle();
        return result;
    }

    /** Leaves no purchase or purchase flag behind for the next test. */
    @After
    public void tearDown() {
        BillingClient.reset();
        AppDataManager.getInstance().setVip(false);
        AppDataManager.getInstance().setRemoveAds(false);
        AppDataManager.getInstance().setUnlimitedSteps(false);
    }

    @Test
    public void picturesUnlockFivePicturesAndAreConsumed() {
        buy("pictures", false, "$1.99", 1990000L);
        assertEquals(List.of("pictures"), calls);
        // Nothing of type inapp is still owned, so the pictures purchase was consumed.
        assertTrue(owned("inapp").isEmpty());
    }

    @Test
    public void stepsAreConsumedWithoutUnlimitedSteps() {
        buy("steps", false, "$0.99", 990000L);
        assertEquals(List.of("steps:false"), calls);
        assertFalse(AppDataManager.getInstance().isUnlimitedSteps());
        assertTrue(owned("inapp").isEmpty());
    }

    @Test
    public void infiniteStepsMakeThePlayerPremiumAndAreAcknowledged() {
        buy("infsteps", false, "$9.99", 9990000L);
        assertEquals(List.of("steps:true"), calls);
        assertTrue(AppDataManager.getInstance().isPremium());
        // Unlike steps, infinite steps are kept: one purchase remains, marked acknowledged.
        List<Purchase> kept = owned("inapp");
        assertEquals(1, kept.size());
        assertTrue(kept.get(0).isAcknowledged());
    }

    @Test
    public void noAdsRemovesAdsAndSendsThePurchaseEvent() {
        buy("noads", false, "$2.99", 2990000L);
        assertTrue(AppDataManager.getInstance().isRemoveAds());
        assertFalse(AppDataManager.getInstance().isPremium());
        // For this in-app product the handler is given price 0.0 and an empty local price, while
        // the yearly subscription below gets 29.99 and its formatted price.
        assertEquals(List.of("recorded:" + PKG + "noads:0.0:"), calls);
        Event purchase = lastEvent(EventType.PURCHASE);
        assertEquals(PKG + "noads", purchase.getData().optString("content_id"));
        // The purchase event carries the product id and 2.99, matching the $2.99 product
        // registered above.
        assertEquals(2.99, purchase.getData().optDouble("price"), 1e-9);
    }

    @Test
    public void starsAreRecordedAndConsumed() {
        buy("stars", false, "$0.99", 990000L);
        assertEquals(List.of("recorded:" + PKG + "stars:0.0:"), calls);
        assertTrue(owned("inapp").isEmpty());
    }

    @Test
    public void yearSubscriptionMakesVipRecordsThePriceAndSendsSubscribe() {
        // The formatted price "$ 29.99" has a space, and the recorded local price keeps it as
        // registered.
        buy("year", true, "$ 29.99", 29990000L);
        assertTrue(AppDataManager.getInstance().isPremium());
        assertEquals(List.of("recorded:" + PKG + "year:29.99:$ 29.99"), calls);
        assertTrue(owned("subs").get(0).isAcknowledged());
        assertEquals(PKG + "year", lastEvent(EventType.SUBSCRIBE).getData().optString("content_id"));
    }

    @Test
    public void themeIsOnlyAcknowledged() {
        // A product name outside the others gets no handler callback at all, yet it is still
        // acknowledged and kept owned.
        buy("flowers", false, "$4.99", 4990000L);
        assertTrue(calls.isEmpty());
        assertFalse(AppDataManager.getInstance().isPremium());
        assertTrue(owned("inapp").get(0).isAcknowledged());
    }

    @Test
    public void aFlowThatIsNotPaidEndsCancelled() {
        BillingClient.registerProduct(PKG + "noads", "inapp", "$2.99", 2990000L, "USD");
        // payNextPurchase is not called, so the client answers USER_CANCELED with no purchase and
        // nothing becomes owned.
        billing.purchaseProduct(activity, PKG + "noads", false);
        idle();
        assertEquals(List.of("cancelled"), calls);
        assertFalse(AppDataManager.getInstance().isRemoveAds());
        assertTrue(owned("inapp").isEmpty());
    }

    /**
     * Scans every tracked event and keeps the last one of the given type, so the newest event wins
     * when several match.
     */
    private static Event lastEvent(EventType type) {
        Event found = null;
        for (Event event : Tracker.getInstance().getEvents()) {
            if (event.getEventType() == type) {
                found = event;
            }
        }
        if (found == null) {
            // The types passed by these tests are never null, so this assertion always fails, with
            // a message that names the missing event type.
            assertNull("no " + type + " event", type);
        }
        return found;
    }
}
