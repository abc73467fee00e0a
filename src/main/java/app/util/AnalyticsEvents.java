/*
 * Sends named analytics events through the Kochava tracker, each method building one or two events
 * of a fixed type and sending them immediately. initTracker is the only method that starts the
 * tracker, using the key from string resources. Several methods attach the user id, which is
 * fetched from the AppDataManager singleton on every call, so a later change of id shows up in
 * later events.
 */
package app.util;

import android.content.Context;

import com.kochava.tracker.Tracker;
import com.kochava.tracker.events.Event;
import com.kochava.tracker.events.EventType;
import com.kochava.tracker.log.LogLevel;
import com.qybteck.color.by.number.paint.R;

import com.bralazo.color.AppDataManager;

public abstract class AnalyticsEvents {

    /**
     * The id is read on each call and not cached, so events carry whatever id AppDataManager holds
     * at send time.
     */
    private static String getUserId() {
        return AppDataManager.getInstance().getUserId();
    }

    public static void initTracker(Context context) {
        // Initialize the Kochava Tracker.
        Tracker.getInstance().startWithAppGuid(context, context.getString(R.string.kochava_sdk_key));
        Tracker.getInstance().setLogLevel(LogLevel.DEBUG);
    }

    /**
     * One ad click produces two events, AD_CLICK followed by VIEW, and both are named with the
     * same string.
     */
    public static void trackAdClick(String advertisement) {
        Event.buildWithEventType(EventType.AD_CLICK).setName(advertisement).send();
        Event.buildWithEventType(EventType.VIEW).setName(advertisement).send();
    }

    public static void trackAchievement(String achievement) {
        Event.buildWithEventType(EventType.ACHIEVEMENT).setName(achievement).setContentId(achievement).send();
    }

    /**
     * Each view also sends two events, AD_VIEW followed by SEARCH, both named with adCode.
     */
    public static void trackAdView(String adCode) {
        Event.buildWithEventType(EventType.AD_VIEW).setName(adCode).send();
        Event.buildWithEventType(EventType.SEARCH).setName(adCode).send();
    }

    public static void trackTutorialComplete(String tutorialItem) {
        Event.buildWithEventType(EventType.TUTORIAL_COMPLETE).setName(tutorialItem).setContentId(tutorialItem).send();
    }

    public static void trackLevelComplete(String levelItem) {
        Event.buildWithEventType(EventType.LEVEL_COMPLETE).setUserId(getUserId()).setContentId(levelItem).send();
    }

    public static void trackSearch(String searchItem) {
        Event.buildWithEventType(EventType.SEARCH).setContentId(searchItem).setUserId(getUserId()).send();
    }

    public static void trackRegistration() {
        Event.buildWithEventType(EventType.REGISTRATION_COMPLETE).setUserId(getUserId()).send();
    }

    /**
     * The originalPrice string is sent as the order id, while price goes into the numeric price
     * field.
     */
    public static void trackPurchase(String purchaseType, String currency, double price, String originalPrice) {
        Event.buildWithEventType(EventType.PURCHASE).setUserId(getUserId()).setContentId(purchaseType).setCurrency(currency).setPrice(price).setOrderId(originalPrice).send();
    }

    /**
     * This uses the same LEVEL_COMPLETE type as trackLevelComplete, so the two can be told apart
     * only by their content id.
     */
    public static void trackLevelEnd(String levelRating) {
        Event.buildWithEventType(EventType.LEVEL_COMPLETE).setUserId(getUserId()).setContentId(levelRating).send();
    }

    /**
     * The content id is the fixed string "stars buying", whatever the caller.
     */
    public static void trackAddToCart() {
        Event.buildWithEventType(EventType.ADD_TO_CART).setUserId(getUserId()).setContentId("stars buying").send();
    }

    public static void trackSubscribe(String subscriptionType, String currency, double price, String originalPrice) {
        // Calls made while AppDataManager reports an active subscription send nothing.
        if(AppDataManager.getInstance().isSubscribed()) return;
        Event.buildWithEventType(EventType.SUBSCRIBE).setUserId(getUserId()).setContentId(subscriptionType).setCurrency(currency).setPrice(price).setOrderId(originalPrice).send();
    }

}
