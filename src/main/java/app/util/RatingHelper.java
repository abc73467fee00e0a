/*
 * Reads and changes one star balance kept under a single prefs key; the writes and checks take
 * their Context from AppDataManager. getStarCount, addStars, spendStars and hasEnoughStars only
 * delegate, so both names of each pair act on the same balance.
 */
package app.util;

import android.content.Context;

import com.bralazo.color.AppDataManager;

/**
 * The star wallet. The balance is kept in the prefs, so every screen sees the same count.
 */
public abstract class RatingHelper {
    private static final String KEY_STARS = "star_count";

    public static int getStars(Context context) {
        // 0 is passed as the default, which covers a balance that was never stored.
        return (int) PrefsUtils.getValue(context, KEY_STARS, 0);
    }

    public static int getStarCount(Context context) {
        return getStars(context);
    }

    public static void add(int stars) {
        Context context = AppDataManager.getInstance().getContext();
        // The amount is added as given, with no range check; only consume compares it against the
        // balance.
        PrefsUtils.putValue(context, KEY_STARS, getStars(context) + stars);
    }

    public static void addStars(int stars) {
        add(stars);
    }

    /**
     * Enough stars for a picture that costs 10.
     */
    public static boolean hasFirstQuota() {
        return getStars(AppDataManager.getInstance().getContext()) >= 10;
    }

    /**
     * Enough stars for a picture that costs 20.
     */
    public static boolean hasSecondQuota() {
        return getStars(AppDataManager.getInstance().getContext()) >= 20;
    }

    public static boolean hasEnoughStars() {
        // Only the higher quota counts here: 15 stars gives false, 20 gives true.
        return hasSecondQuota();
    }

    /**
     * Takes the stars only when the balance covers them.
     */
    public static boolean consume(int stars) {
        Context context = AppDataManager.getInstance().getContext();
        int balance = getStars(context);
        // A short balance is left unwritten: 8 stars against a cost of 10 stays 8 and returns
        // false, while 10 against 10 leaves 0 and returns true.
        if (balance < stars) {
            return false;
        }
        PrefsUtils.putValue(context, KEY_STARS, balance - stars);
        return true;
    }

    public static boolean spendStars(int stars) {
        return consume(stars);
    }
}
