/*
 * A non-cancelable progress dialog with a spinning image and an optional message. For users who
 * are neither premium nor ad-free, it also shows a native ad in a large or small template slot.
 * Callers use showInfoWithAd or showInfoWithSmallAd, which show the dialog first so the views are
 * bound, set the message, then request a native ad through AdPreloader. A loaded ad fills its
 * slot. On failure, the ad cached in AppDataManager is used if one exists, and AdPreloader.preload
 * is called.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.qybteck.color.by.number.paint.R;

import com.bralazo.color.AppDataManager;
import callback.NativeAdListener;
import app.ads.AdPreloader;

public class LoadingDialog extends Dialog {

    private TextView infoText;
    private ImageView progressView;
    private TemplateView adTemplate;
    private TemplateView smallAdTemplate;

    /**
     * Defaults to the FunProgressDialog style.
     */
    public LoadingDialog(Context context) {
        this(context, R.style.FunProgressDialog);
    }
    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    public void showInfoWithAd(String info) {

        // Showing first makes Dialog run onCreate on the first call. That binds infoText and the
        // ad templates that the code below and the ad callbacks rely on.
        show();

        if (infoText != null) {
            infoText.setText(info);
        }

        // Ads are requested only when isPremium and isRemoveAds are both false; otherwise the ad
        // slots keep their layout visibility.
        if (!AppDataManager.getInstance().isPremium() && !AppDataManager.getInstance().isRemoveAds()) {
            AdPreloader.loadNativeAd(getContext(), new NativeAdListener() {
                @Override
                public void onAdLoaded(NativeAd nativeAd) {
                   adTemplate.setVisibility(View.VISIBLE);
                    NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(Color.WHITE)).build();
                    adTemplate.setStyles(styles);
                    adTemplate.setNativeAd(nativeAd);
                }

                @Override
                public void onAdFailed() {
                    // On a failed load, this reuses the ad held by AppDataManager. preload runs
                    // whether or not a cached ad was available.
                    if (AppDataManager.getInstance().getNativeAd()!=null) {
                         adTemplate.setVisibility(View.VISIBLE);
                        NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(Color.WHITE)).build();
                        adTemplate.setStyles(styles);
                        adTemplate.setNativeAd(AppDataManager.getInstance().getNativeAd());
                    }
                    AdPreloader.preload(getContext());
                }

            });
        }
    }
    /**
     * Same flow as showInfoWithAd, but it fills the small template instead of the large one.
     */
    public void showInfoWithSmallAd(String info) {

        show();

        if (infoText != null) {
            infoText.setText(info);
        }

        if (!AppDataManager.getInstance().isPremium() && !AppDataManager.getInstance().isRemoveAds()) {
            AdPreloader.loadNativeAd(getContext(), new NativeAdListener() {
                @Override
                public void onAdLoaded(NativeAd nativeAd) {
                    smallAdTemplate.setVisibility(View.VISIBLE);
                    NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(Color.WHITE)).build();
                    smallAdTemplate.setStyles(styles);
                    smallAdTemplate.setNativeAd(nativeAd);
                }

                @Override
                public void onAdFailed() {
                    if (AppDataManager.getInstance().getNativeAd()!=null) {
                        smallAdTemplate.setVisibility(View.VISIBLE);
                        NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(Color.WHITE)).build();
                        smallAdTemplate.setStyles(styles);
                        smallAdTemplate.setNativeAd(AppDataManager.getInstance().getNativeAd());
                    }
                    AdPreloader.preload(getContext());
                }

            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_progress);

        infoText = findViewById(R.id.infoText);
        progressView = findViewById(R.id.progressBar);
        adTemplate = findViewById(R.id.ads_template);
        smallAdTemplate = findViewById(R.id.ads_template_small);
        // Back presses and outside taps do not close the dialog, so the caller must dismiss it.
        setCancelable(false);

    }

    @Override
    public void show() {
        super.show();
        // Clearing the old animation before starting a new one restarts the loading spin from its
        // beginning on every show.
        if (progressView != null) {
            progressView.clearAnimation();
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.splash_loading);
            progressView.startAnimation(anim);
        }
    }
}
