/*
 * Settings screen with shake and music switches kept in preferences, purchase entry points for
 * VIP, ad removal and a picture unlock pack, share, rate, contact and manage-subscription links,
 * two debug switches, and rewarded-video offers for a free hint or bucket. setupViews wires every
 * view, installs a purchase handler on the shared BillingManager, creates the EditCounter that
 * holds tip and bucket counts, and caches the VIP flag. A reward tap opens a popup through
 * showRewardDialog; choosing the video plays a rewarded ad, and adCallback grants one item once
 * the ad is both ready and dismissed. refreshPurchaseLabel and refreshCounters redraw the
 * VIP-dependent areas, and onResume and setUserVisibleHint call them only while the page is
 * visible.
 */
package app.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.bralazo.color.AppDataManager;
import com.bralazo.color.MainActivity;
import com.bralazo.color.SubActivity;
import com.bralazo.color.bean.UnlockPicBean;
import com.bralazo.color.iap.PurchaseHandler;
import com.makeramen.roundedimageview.RoundedImageView;
import com.qybteck.color.by.number.paint.R;

import java.util.Locale;

import app.ads.RewardHelper;
import app.dialog.RewardPopup;
import app.svg.EditCounter;
import app.util.ExternalLinks;
import app.util.GsonProvider;
import app.util.PrefsUtils;
import app.logging.LogInfo;
import app.util.ToastUtils;

import billing.BillingManager;

import app.callback.AdCallback;
import app.ads.AdPreloader;

import app.base.BaseFragment;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {
    private TextView shakeText;
    private TextView musicText;
    private TextView goVipText;
    private TextView removeAdsText;
    private TextView manageSubsText;
    private TextView debugPurchaseText;
    private TextView cleanIapsText;
    private TextView debugGodmodeText;
    private TextView remainHintText;
    private TextView remainBucketText;
    private TextView remainUnlockText;
    private RoundedImageView vipImage;
    private LinearLayout freeHintLayout;
    private LinearLayout freeBucketLayout;
    private LinearLayout unlockPicLayout;
    private LinearLayout iapAreaLayout;
    private CardView debugPurchaseCard;
    private CardView rewardCard;
    private BillingManager billingManager;
    /**
     * Picks the action for the vip image in onClick: when empty, users are sent to the
     * subscription screen or tab 0; otherwise no-ads is bought through MainActivity. Nothing shown
     * here assigns it.
     */
    private String purchaseSku = "";
    private TemplateView adsTemplate;
    /**
     * Stops a second reward popup from opening while one is up. Only the popup's onClose clears
     * it.
     */
    private boolean rewardRequesting = false;
    private EditCounter rewardManager;
    private RewardHelper adLoader;
    /**
     * Filled in onResume only when the page is visible, and used in the manage-subscriptions link
     * for premium users. It stays empty until then.
     */
    private String subscriptionSku = "";

    /**
     * Read once at the end of setupViews. The refresh methods use this cached value, while the
     * ad-removal and premium checks elsewhere read AppDataManager again.
     */
    private boolean isVip;
    /**
     * Codes shared by showRewardDialog's mode and pendingReward; modeNone means no reward is owed.
     */
    private final int modeNone = 0;
    private final int modeHint = 1;
    private final int modeBucket = 2;
    /**
     * adReady records that onAdReady has fired and adPending that onAdDismissed fired first.
     * showRewardDialog clears both before each ad is shown.
     */
    private boolean adReady = false;
    private boolean adPending = false;
    /**
     * Set just before an ad is shown. After a grant it is reset to modeNone, so a later pass
     * through either branch matches no case and adds nothing.
     */
    private int pendingReward = 0;

    // The reward is granted once both callbacks have fired, in either order.
    AdCallback adCallback = new AdCallback() {
        @Override
        public void onAdDismissed() {
            // If onAdReady has already fired, one tip or bucket is granted now. Otherwise the
            // dismissal is recorded so that onAdReady grants it later.
            if (adReady) {
                switch (pendingReward) {
                    case modeHint:
                        rewardManager.addTips(1);
                        break;
                    case modeBucket:
                        rewardManager.addBuckets(1);
                        break;
                }
                pendingReward = modeNone;
                // Redraws the remaining counts so the new tip or bucket shows at once.
                refreshCounters();
                adReady = false;
            } else {
                adPending = true;
            }
        }

        @Override
        public void onAdReady() {
            // Example: the ad is dismissed first, so adPending becomes true. This call then sees
            // it, adds one bucket when pendingReward is modeBucket, and clears adPending. If this
            // call comes first, only adReady is left set for onAdDismissed to find.
            adReady = true;
            if (adPending) {
                switch (pendingReward) {
                    case modeHint:
                        rewardManager.addTips(1);
                        break;
                    case modeBucket:
                        rewardManager.addBuckets(1);
                        break;
                }
                pendingReward = modeNone;
                refreshCounters();
                adPending = false;
            } else {
                adReady = true;
            }

        }
    };

    /**
     * Checks the current premium flag rather than the cached isVip.
     */
    private void openSubscription() {
        if (AppDataManager.getInstance().isPremium()) {
            ToastUtils.showShortToast(context, getString(R.string.you_are_already_a_vip));
        } else {
            startActivity(new Intent(getActivity(), SubActivity.class));
        }
    }

    /**
     * VIP users never get a loader, so adLoader stays null and showRewardDialog treats the ad as
     * not ready.
     */
    private void initAdLoader() {
        if (isVip) {
            return;
        }
        if (adLoader == null) {
            adLoader = RewardHelper.getInstance(getActivity());
        }
    }

    /**
     * Ad-free or premium users get the template hidden, and the method returns before the preload
     * call. Otherwise the cached native ad is shown with a white background if one exists, and
     * AdPreloader.preload is called either way.
     */
    private void loadNativeAd() {
        if (AppDataManager.getInstance().isRemoveAds() || AppDataManager.getInstance().isPremium()) {
            adsTemplate.setVisibility(View.GONE);
            return;
        }
        if (AppDataManager.getInstance().getNativeAd() != null) {
            adsTemplate.setVisibility(View.VISIBLE);

            NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(Color.WHITE)).build();
            adsTemplate.setStyles(styles);
            adsTemplate.setNativeAd(AppDataManager.getInstance().getNativeAd());
        } else {
            adsTemplate.setVisibility(View.GONE);
        }
        AdPreloader.preload(getContext());
    }

    /**
     * refreshCounters runs first. For VIP users the label follows the purchased subscription id:
     * the year id gives Yearly and the month id gives Monthly; any other id, or an empty one,
     * gives Weekly.
     */
    private void refreshPurchaseLabel() {
        refreshCounters();
        if (isVip) {
            String subSku = AppDataManager.getInstance().getPurchasedSub();
            if (!TextUtils.isEmpty(subSku)) {
                if ("com.qybteck.color.by.number.paint.year".equalsIgnoreCase(subSku)) {
                    goVipText.setText(R.string.YearlyPurchased);
                } else if ("com.qybteck.color.by.number.paint.month".equalsIgnoreCase(subSku)) {
                    goVipText.setText(R.string.MonthlyPurchased);
                } else {
                    goVipText.setText(R.string.WeeklyPurchased);
                }
            } else {
                goVipText.setText(R.string.WeeklyPurchased);
            }
        } else {
            goVipText.setText(getString(R.string.GoVIP));
        }
    }

    /**
     * mode is expected to be modeHint or modeBucket; any other value leaves all four strings
     * empty. The rewardRequesting guard makes a repeated tap do nothing while the popup is open.
     */
    private void showRewardDialog(int mode) {
        if (rewardRequesting) {
            return;
        }
        rewardRequesting = true;
        RewardPopup pop = new RewardPopup(getActivity());
        pop.setListener(new RewardPopup.RewardListener() {
            @Override
            public void onClose() {
                rewardRequesting = false;
            }

            @Override
            public void onActionClick(boolean showVideoAction) {
                if (showVideoAction) {
                    // Clearing both flags here keeps callbacks from an earlier ad from counting
                    // toward this one. pendingReward is set before show so the callback knows
                    // which item to grant.
                    adPending = false;
                    adReady = false;
                    switch (mode) {
                        case modeHint:
                            pendingReward = modeHint;
                            adLoader.show(getActivity(), adCallback);
                            break;
                        case modeBucket:
                            pendingReward = modeBucket;
                            adLoader.show(getActivity(), adCallback);
                            break;
                    }
                } else {
                    if (!showVideoAction) {
                        Intent sub = new Intent(getActivity(), SubActivity.class);
                        startActivity(sub);
                    }

                }
            }

            // The tip action starts a purchase of the yearly subscription whenever billingManager
            // is set.
            @Override
            public void onTipClick(boolean showVideoAction) {
                if (billingManager != null) {
                    billingManager.purchaseProduct(getActivity(), "com.qybteck.color.by.number.paint.year", true);
                }
            }
        });

        // loadStat selects the texts and is passed on to the popup. Example: in hint mode with a
        // ready ad the popup shows GetHintTtile and GetHintMsg; with no ad it shows NoAdsTitle and
        // HintsReward. The button labels are the same in both cases.
        boolean loadStat = adLoader == null ? false : adLoader.isReady();
        String title = "", msg = "", ok_string = "", cancel_string = "";
        if (mode == modeHint) {
            if (loadStat) {
                title = getString(R.string.GetHintTtile);
                msg = getString(R.string.GetHintMsg);
                ok_string = getString(R.string.get_for_free);
                cancel_string = getString(R.string.free_trial);
            } else {
                title = getString(R.string.NoAdsTitle);
                msg = getString(R.string.HintsReward);
                ok_string = getString(R.string.get_for_free);
                cancel_string = getString(R.string.free_trial);
            }
        } else if (mode == modeBucket) {
            if (loadStat) {
                title = getString(R.string.GetOilBucketTitle);
                msg = getString(R.string.GetOilBucketMsg);
                ok_string = getString(R.string.get_for_free);
                cancel_string = getString(R.string.free_trial);
            } else {
                title = getString(R.string.NoAdsTitle);
                msg = getString(R.string.OilBucketsReward);
                ok_string = getString(R.string.get_for_free);
                cancel_string = getString(R.string.free_trial);
            }
        }
        pop.showRewardDialog(title, msg, ok_string, cancel_string, loadStat);
    }

    /**
     * The purchase area and reward card are hidden for VIP users. Counts are written only for
     * non-VIP users, so hidden labels keep their old values.
     */
    private void refreshCounters() {
        iapAreaLayout.setVisibility(isVip ? View.GONE : View.VISIBLE);
        if (AppDataManager.getInstance().isRemoveAds()) {
            removeAdsText.setText(getString(R.string.ads_removed));
        } else {
            removeAdsText.setText(getString(R.string.remove_ads));
        }
        rewardCard.setVisibility(isVip ? View.GONE : View.VISIBLE);
        if (!isVip) {
            remainHintText.setText(String.valueOf(rewardManager.getTipCount()));
            remainBucketText.setText(String.valueOf(rewardManager.getBucketCount()));
            remainUnlockText.setText(String.valueOf(AppDataManager.getInstance().getRemainSteps()));
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_set_layout;
    }

    @Override
    protected void setupViews() {
        // Installs this fragment's purchase handler on the app-wide BillingManager, so purchase
        // results reach the counters shown here.
        billingManager = AppDataManager.getInstance().getBilling();
        billingManager.setPurchaseUpdatedListener(new PurchaseHandler() {
            @Override
            public void onUserCancelled() {
            }

            @Override
            public void onPurchaseRecorded(String sku, double priceUSD, String currency, String type) {
                // Only the no-ads id changes state here. The label changes on the next
                // refreshCounters.
                if ("com.qybteck.color.by.number.paint.noads".equalsIgnoreCase(sku)) {
                    AppDataManager.getInstance().setRemoveAds(true);
                }
            }

            @Override
            public void onPicturesUnlocked() {
                UnlockPicBean bean = AppDataManager.getInstance().getUnlockPic();
                // Each unlock-pack purchase adds 5 to remain and stores the bean again as JSON.
                // Example: remain 2 becomes 7.
                bean.remain += 5;
                AppDataManager.getInstance().setUnlockInfo(GsonProvider.getGson().toJson(bean));
                refreshCounters();
            }

            @Override
            public void setStepsUnlocked(boolean unlockStepsAllowed) {
                refreshCounters();
            }
        });
        // Must exist before any refreshCounters call, since the hint and bucket counts are read
        // from it.
        rewardManager = new EditCounter(getContext());

        vipImage = rootView.findViewById(R.id.vip);
        vipImage.setOnClickListener(this);
        rootView.findViewById(R.id.rate_us).setOnClickListener(this);
        rootView.findViewById(R.id.share).setOnClickListener(this);
        rootView.findViewById(R.id.contact).setOnClickListener(this);

        shakeText = rootView.findViewById(R.id.shake);
        musicText = rootView.findViewById(R.id.music);

        goVipText = rootView.findViewById(R.id.go_vip);
        removeAdsText = rootView.findViewById(R.id.remove_ads);
        manageSubsText = rootView.findViewById(R.id.manage_subscriptions);

        goVipText.setOnClickListener(this);
        removeAdsText.setOnClickListener(this);
        manageSubsText.setOnClickListener(this);


        debugPurchaseText = rootView.findViewById(R.id.debug_purchase);
        debugPurchaseText.setOnClickListener(this);
        debugPurchaseCard = rootView.findViewById(R.id.cv_debug_purchase);
        // The debug card starts hidden, but its switches still have click handlers.
        debugPurchaseCard.setVisibility(View.GONE);
        cleanIapsText = rootView.findViewById(R.id.clean_iaps);
        cleanIapsText.setOnClickListener(this);

        debugGodmodeText = rootView.findViewById(R.id.debug_godmode);
        debugGodmodeText.setOnClickListener(this);

        rewardCard = rootView.findViewById(R.id.cv_reward_area);
        iapAreaLayout = rootView.findViewById(R.id.ll_iap_area);
        freeHintLayout = rootView.findViewById(R.id.cv_free_hint);
        freeBucketLayout = rootView.findViewById(R.id.cv_free_bucket);
        unlockPicLayout = rootView.findViewById(R.id.cv_unlock_pic);
        freeHintLayout.setOnClickListener(this);
        freeBucketLayout.setOnClickListener(this);
        unlockPicLayout.setOnClickListener(this);
        remainHintText = rootView.findViewById(R.id.remain_hint);
        remainBucketText = rootView.findViewById(R.id.remain_bucket);
        remainUnlockText = rootView.findViewById(R.id.remain_unlock);
        adsTemplate = rootView.findViewById(R.id.ads_template);

        shakeText.setOnClickListener(this);
        musicText.setOnClickListener(this);
        // Both switches default to on when nothing has been stored yet.
        boolean music = (Boolean) PrefsUtils.getValue(context, "music_switch", Boolean.TRUE);
        boolean shock = (Boolean) PrefsUtils.getValue(context, "shock_switch", Boolean.TRUE);
        shakeText.setSelected(shock);
        musicText.setSelected(music);

        if (AppDataManager.getInstance().isRemoveAds()) {
            removeAdsText.setText(getString(R.string.ads_removed));
        } else {
            removeAdsText.setText(getString(R.string.remove_ads));
        }

        // Reads getContext() again, separately from the context used above, and leaves the version
        // label unset when it is null.
        Context context = getContext();
        if (context != null) {
            TextView version = rootView.findViewById(R.id.version);
            String ver = LogInfo.readVersionName(context);
            version.setText(String.format(Locale.ENGLISH, "%s", ver));
        }

        // isVip must be set before initAdLoader, which checks it to decide whether a loader is
        // created at all.
        isVip = AppDataManager.getInstance().isPremium();
        initAdLoader();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vip:

                // A non-empty purchaseSku takes priority over the VIP state.
                if (TextUtils.isEmpty(purchaseSku)) {
                    if (!isVip) {
                        openSubscription();
                    } else {
                        // VIP users are sent to tab 0 with the "sub_anchor" query instead of the
                        // subscription screen, when the host is the main screen.
                        MainActivity mainActivity = getActivity() instanceof MainActivity ? (MainActivity) getActivity() : null;
                        if (mainActivity != null) {
                            mainActivity.selectTabWithQuery(0, "sub_anchor");
                        }
                    }
                } else {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).purchaseNoAds();
                    }
                }
                break;
            case R.id.share:
                ExternalLinks.shareApp(context);
                break;
            case R.id.rate_us:
                ExternalLinks.rateApp(context);
                break;
            case R.id.contact:
                ExternalLinks.sendEmail(getActivity(), context.getString(R.string.support_email));
                break;
            case R.id.shake:
                if (shakeText.isSelected()) {
                    shakeText.setSelected(false);
                } else {
                    shakeText.setSelected(true);
                }
                // The stored value follows the switch's new selected state.
                PrefsUtils.putValue(context, "shock_switch", shakeText.isSelected());
                break;
            case R.id.music:
                if (musicText.isSelected()) {
                    musicText.setSelected(false);
                } else {
                    musicText.setSelected(true);
                }
                PrefsUtils.putValue(context, "music_switch", musicText.isSelected());
                break;
            case R.id.remove_ads:
                billingManager.purchaseProduct(getActivity(), "com.qybteck.color.by.number.paint.noads", false);
                break;
            case R.id.go_vip:
                openSubscription();
                break;
            case R.id.manage_subscriptions:
                String url;
                // Non-premium users get the general subscriptions page. Premium users get the sku
                // and package query, with the sku taken from the last visible onResume.
                if (!AppDataManager.getInstance().isPremium()) {
                    url = "https://play.google.com/store/account/subscriptions";
                } else {
                    url = String.format("https://play.google.com/store/account/subscriptions?sku=%s&package=%s", subscriptionSku, getContext().getPackageName());
                }
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                break;
            case R.id.debug_purchase:
                if (debugPurchaseText.isSelected()) {
                    debugPurchaseText.setSelected(false);
                } else {
                    debugPurchaseText.setSelected(true);
                }
                // Writes a static flag on AppDataManager, not a per-instance setting.
                AppDataManager.adShownFlag = debugPurchaseText.isSelected();
                break;
            case R.id.debug_godmode:
                if (debugGodmodeText.isSelected()) {
                    debugGodmodeText.setSelected(false);
                } else {
                    debugGodmodeText.setSelected(true);
                }
                // The god-mode switch is passed to AppDataManager as its force-access flag.
                AppDataManager.getInstance().setForceAccess(debugGodmodeText.isSelected());
                break;
            case R.id.cv_free_hint:
                showRewardDialog(modeHint);
                break;
            case R.id.cv_free_bucket:
                showRewardDialog(modeBucket);
                break;
            case R.id.cv_unlock_pic:
                // The result arrives through onPicturesUnlocked in the purchase handler set up in
                // setupViews.
                billingManager.purchaseProduct(getActivity(), "com.qybteck.color.by.number.paint.pictures", false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Work is skipped while the page is hidden. setUserVisibleHint refreshes the labels later
        // when it is shown.
        if (getUserVisibleHint()) {
            refreshPurchaseLabel();
            loadNativeAd();
            subscriptionSku = AppDataManager.getInstance().getSubscriptionSku();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A pager can mark the page visible before its views are set up.
        if (isVisibleToUser && rootView != null) {
            refreshPurchaseLabel();
        }
    }
}
