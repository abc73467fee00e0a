/*
 * All three public entry points lead to loadNativeAd, which builds an AdLoader for the native_high
 * ad unit string and sends one request. On success the ad is stored in AppDataManager and then
 * handed to the listener, if one was given. On failure the error is logged and the listener, if
 * any, gets onAdFailed. preload without a listener only fills the shared slot, and every call
 * starts a separate request.
 */
package app.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.qybteck.color.by.number.paint.R;

import com.bralazo.color.AppDataManager;

import app.util.LogUtils;
import callback.NativeAdListener;

/**
 * Loads AdMob native ads. Every loaded ad is also kept in AppDataManager, so screens without a
 * listener of their own can show the latest one.
 */
public class AdPreloader {

    public static void preload(Context context) {
        loadNativeAd(context, null);
    }

    public static void preload(Context context, NativeAdListener listener) {
        loadNativeAd(context, listener);
    }

    public static void preloadNativeAd(Context context, NativeAdListener listener) {
        loadNativeAd(context, listener);
    }

    public static void loadNativeAd(Context context, final NativeAdListener listener) {
        AdLoader adLoader = new AdLoader.Builder(context, context.getString(R.string.native_high))
                .forNativeAd(nativeAd -> {
                    // Stored before the listener runs, so a listener that reads AppDataManager
                    // already sees this ad.
                    AppDataManager.getInstance().setNativeAd(nativeAd);
                    if (listener != null) {
                        listener.onAdLoaded(nativeAd);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        LogUtils.logInfo("luck", "native onAdFailedToLoad: " + error.getMessage());
                        if (listener != null) {
                            listener.onAdFailed();
                        }
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }
}
