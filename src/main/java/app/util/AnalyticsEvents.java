package app.util;

import android.content.Context;

import com.kochava.tracker.Tracker;
import com.qybteck.color.by.number.paint.R;

import com.bralazo.color.AppDataManager;

public abstract class AnalyticsEvents {

    private static String getUserId() {
        // The id is read on each call, so events carry the id current when they are sent.
        return AppDataManager.getInstance().getUserId();
    }

    public static void initTracker(Context context) {
        // Initialize the Kochava Tracker.
        Tracker.getInstance().b(context, context.getString(R.string.kochava_sdk_key));
        Tracker.getInstance().c(f4.a_2.DEBUG);
    }

    public static void trackAdClick(String advertisement) {
        // Each ad click sends two events, AD_CLICK and VIEW, with the same string.
        z3.a_2.h(z3.c_2.AD_CLICK).b(advertisement).f();
        z3.a_2.h(z3.c_2.VIEW).b(advertisement).f();
    }

    public static void trackAchievement(String achievement) {
        z3.a_2.h(z3.c_2.ACHIEVEMENT).b(achievement).g(achievement).f();
    }

    public static void trackAdView(String adCode) {
        // Each ad view also sends a SEARCH event, so SEARCH counts include ad views.
        z3.a_2.h(z3.c_2.AD_VIEW).b(adCode).f();
        z3.a_2.h(z3.c_2.SEARCH).b(adCode).f();
    }

    public static void trackTutorialComplete(String tutorialItem) {
        z3.a_2.h(z3.c_2.TUTORIAL_COMPLETE).b(tutorialItem).g(tutorialItem).f();
    }

    public static void trackLevelComplete(String levelItem) {
        z3.a_2.h(z3.c_2.LEVEL_COMPLETE).c(getUserId()).g(levelItem).f();
    }

    public static void trackSearch(String searchItem) {
        z3.a_2.h(z3.c_2.SEARCH).g(searchItem).c(getUserId()).f();
    }

    public static void trackRegistration() {
        z3.a_2.h(z3.c_2.REGISTRATION_COMPLETE).c(getUserId()).f();
    }

    public static void trackPurchase(String purchaseType, String currency, double price, String originalPrice) {
        z3.a_2.h(z3.c_2.PURCHASE).c(getUserId()).g(purchaseType).e(currency).a(price).d(originalPrice).f();
    }

    public static void trackLevelEnd(String levelRating) {
        // This sends the same LEVEL_COMPLETE type as trackLevelComplete. Only the value passed
        // differs.
        z3.a_2.h(z3.c_2.LEVEL_COMPLETE).c(getUserId()).g(levelRating).f();
    }

    public static void trackAddToCart() {
        z3.a_2.h(z3.c_2.ADD_TO_CART).c(getUserId()).g("stars buying").f();
    }

    public static void trackSubscribe(String subscriptionType, String currency, double price, String originalPrice) {
        // Users who are already subscribed send no SUBSCRIBE event.
        if(AppDataManager.getInstance().isSubscribed()) return;
        z3.a_2.h(z3.c_2.SUBSCRIBE).c(getUserId()).g(subscriptionType).e(currency).a(price).d(originalPrice).f();
    }

}
