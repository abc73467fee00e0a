/*
 * Launches outside apps through intents; every launcher goes through start, which adapts the
 * intent to the kind of context it is given.
 */
package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.qybteck.color.by.number.paint.R;

/**
 * Opens pages, the store listing, the share sheet and the mail app. Where no app handles the
 * intent, nothing opens.
 */
public abstract class ExternalLinks {

    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";

    public static void openLink(Context context, String url) {
        try {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * The store app when one is installed, else the store page in the browser.
     */
    public static void rateApp(Context context) {
        try {
            // The market scheme opens the store app; when nothing handles it, the catch falls back
            // to the web page of the same listing.
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            openLink(context, STORE_PAGE + context.getPackageName());
        }
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, STORE_PAGE + context.getPackageName());
        // Unlike the other methods there is no catch here, so an ActivityNotFoundException reaches
        // the caller.
        start(context, Intent.createChooser(intent, context.getString(R.string.app_name)));
    }

    public static void sendEmail(Activity activity, String email) {
        // The address becomes a mailto: URI, so only mail apps are offered.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        try {
            start(activity, intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    private static void start(Context context, Intent intent) {
        // Starting an activity from a context that is not an Activity needs a new task, so
        // application or service contexts get FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
