/*
 * Hosts the five-page home screen: a ViewPager of fragments switched by a bottom bar. Each tab
 * swaps its text label for an icon when its page is selected, and the bar's bottom margin slides
 * between 0 (shown) and minus its height (hidden), driven by scroll callbacks and a 200 ms reveal
 * animation. init finds the views and builds the fragments, reports launch time, starts price
 * queries on the shared billing manager, and schedules ad setup after the consent check. onResume
 * chooses between a rating dialog, an unlock-pictures dialog, a deep-linked picture and an
 * interstitial, using flags kept in the AppDataManager singleton.
 */
package com.bralazo.color;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingResult;
import com.bralazo.color.base.BaseActivity;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.bean.UnlockPicBean;
import com.bralazo.color.fragment.MainFragment;
import com.bralazo.color.greendao.GreenDaoManager;
import com.bralazo.color.greendao.model.Record;
import com.bralazo.color.iap.PurchaseHandler;
import com.qybteck.color.by.number.paint.R;

import app.ads.InterstitialHelper;
import app.ads.RewardHelper;
import billing.BillingManager;
import billing.IabDetail;
import billing.IabDetailsResponseListener;
import app.callback.AdCallback;
import app.dialog.LoadingDialog;
import app.dialog.RateDialog;
import app.dialog.RewardPopup2;
import app.dialog.UnlockPicsDialog;
import app.fragment.ArtFragment;
import app.fragment.DailyFragment;
import app.fragment.FavoriteFragment;
import app.fragment.FeaturedFragment;
import app.ads.AdPreloader;
import app.svg.SvgDownloadManager;
import app.logging.EventTracker;
import app.util.ByteCodec;
import app.util.ConsentManager;
import app.util.DateUtils;
import app.util.DensityUtil;
import app.util.EventReporter;
import app.util.GsonProvider;
import app.util.LogUtils;
import app.util.RatingHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The one bar animation. showBottomBar and scrollBottomBarBy both cancel it if it is running,
     * so a drag and a reveal do not move the margin at the same time.
     */
    private ValueAnimator animator;
    private ImageView favHeart;
    private BillingManager billingManager;
    LoadingDialog loadingDialog;
    private List fragments;
    private InterstitialHelper interstitialAd;
    private FrameLayout libraryLayout, artLayout, dailyLayout, featureLayout;
    private ViewPager viewPager;
    private TextView libText, artText, dailyText, featureText;
    private TextView libImage, artImage, dailyImage, featureImage;
    private RewardHelper rewardAd;
    private View bottomBar;
    /**
     * How far the bar hides, in pixels, converted from 63 dp in init; the bar's bottom margin is
     * kept between minus this value and 0.
     */
    private int bottomBarHeight;
    /**
     * Time of init, checked by day in onResume to restart the app from the splash screen once the
     * day has changed.
     */
    private long startTime;
    private boolean initialized = false;
    private boolean paused = false;

    /**
     * Shows the interstitial once after the ad-visible flag was set. The flag is cleared first, so
     * a repeated call does nothing, and the ad is shown only when it is ready and shouldSkipShow
     * does not say to skip it.
     */
    public void onAdReturn() {
        if (AppDataManager.getInstance().isAdVisible()) {
            AppDataManager.getInstance().setAdVisible(false);
            if (interstitialAd != null && interstitialAd.isReady()) {
                if (!AppDataManager.getInstance().shouldSkipShow()) {
                    interstitialAd.show();
                }
            }
        }
    }

    /**
     * Puts every tab back to its text label; onPageSelected then swaps in the icon for the chosen
     * page only.
     */
    void resetTabIcons() {
        libImage.setVisibility(View.GONE);
        artImage.setVisibility(View.GONE);
        dailyImage.setVisibility(View.GONE);
        featureImage.setVisibility(View.GONE);
        libText.setVisibility(View.VISIBLE);
        artText.setVisibility(View.VISIBLE);
        dailyText.setVisibility(View.VISIBLE);
        featureText.setVisibility(View.VISIBLE);
    }

    /**
     * Marks the selected tab and reveals the bar again on each page change. Positions follow
     * initFragments: 0 library, 1 featured, 3 daily, 4 art. Page 2 (favorites, opened by the
     * heart) has no tab case, so all four tabs show text there.
     */
    private ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int pos) {
            resetTabIcons();
            showBottomBar();
            switch (pos) {
                case 0:
                    libImage.setVisibility(View.VISIBLE);
                    libText.setVisibility(View.GONE);
                    break;
                case 1:
                    featureImage.setVisibility(View.VISIBLE);
                    featureText.setVisibility(View.GONE);
                    break;
                case 3:
                    dailyImage.setVisibility(View.VISIBLE);
                    dailyText.setVisibility(View.GONE);
                    break;
                case 4:
                    artImage.setVisibility(View.VISIBLE);
                    artText.setVisibility(View.GONE);
                    break;
            }
        }
    };

    public void openSubscription() {
        if (!AppDataManager.getInstance().isPremium()) {
            startActivity(new Intent(this, SubActivity.class));
            LogUtils.logInfo("rx", "jumpToSubPage");
        }
    }

    public void purchaseNoAds() {
        // Replaces whatever purchase listener the shared billing manager had, so this handler is
        // the one that hears the outcome of the no-ads purchase.
        billingManager.setPurchaseUpdatedListener(new PurchaseHandler() {
            @Override
            public void setStepsUnlocked(boolean unlocked) {
            }

            @Override
            public void onUserCancelled() {
            }

            @Override
            public void onPurchaseRecorded(String str, double d, String str2, String str3) {
                // Only the no-ads product counts: it shows the success toast and sets the
                // remove-ads flag, which delayedInit and initInterstitialAd check before setting
                // up ads.
                if ("com.qybteck.color.by.number.paint.noads".equalsIgnoreCase(str)) {
                    MainActivity.this.showToast(MainActivity.this.getString(R.string.purchase_success));
                    AppDataManager.getInstance().setRemoveAds(true);
                }
            }

            @Override
            public void onPicturesUnlocked() {
            }
        });
        this.billingManager.purchaseProduct(this, "com.qybteck.color.by.number.paint.noads", false);
    }

    /**
     * Slides the bar back to margin 0 over 200 ms on an accelerating curve, starting from wherever
     * it is now. For example, from -120 it ends at 0; from 0 it runs without visible movement.
     */
    public void showBottomBar() {
        int current = ((LinearLayout.LayoutParams) bottomBar.getLayoutParams()).bottomMargin;
        int target = 0;
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(current, target);
        animator.setDuration(200);
        animator.setRepeatCount(0);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                int margin = (Integer) animation.getAnimatedValue();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomBar.getLayoutParams();
                params.bottomMargin = margin;
                bottomBar.setLayoutParams(params);
            }
        });
        this.animator.start();
    }

    public void selectTab(int pos) {
        // Does nothing until both the pager and the fragment list exist.
        if (viewPager != null && this.fragments != null) {
            viewPager.setCurrentItem(pos);
        }
    }

    /**
     * The category query always goes to the MainFragment at index 0, even when pos names another
     * page.
     */
    public void selectTabWithQuery(int pos, String query) {
        selectTab(pos);
        ((MainFragment) this.fragments.get(0)).selectCategoryForType(query);
    }

    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls see it; a ringName extra sends the pager
        // to the first page.
        setIntent(intent);
        if (intent.getStringExtra("ringName") != null) {
            viewPager.setCurrentItem(0);
        }
    }

    protected void onResume() {
        super.onResume();
        // At most one of the rating and unlock dialogs shows per resume, and the rating dialog
        // takes priority. Each dialog clears its own flag, so it is not shown again on the next
        // resume.
        if (AppDataManager.getInstance().isLoaded() && !AppDataManager.getInstance().isAppRated()) {
            new RateDialog(this, false).show();
            AppDataManager.getInstance().setLoaded(false);
        } else if (AppDataManager.getInstance().isRewardGranted()) {
            UnlockPicsDialog unlockPicsDialog = new UnlockPicsDialog(this, R.style.NoTitleDialogStyle);
            unlockPicsDialog.setOnPurchaseUnlockPicsListener(new UnlockPicsDialog.UnlockListener() {
                public void onUnlock() {
                    // Buying the pictures product from the dialog adds 5 to the stored
                    // remaining-unlocks count and writes it back as JSON; the other purchase
                    // callbacks are ignored.
                    billingManager.setPurchaseUpdatedListener(new PurchaseHandler() {

                        @Override
                        public void setStepsUnlocked(boolean unlocked) {

                        }

                        @Override
                        public void onUserCancelled() {

                        }


                        @Override
                        public void onPurchaseRecorded(String sku, double price, String localPrice, String tokenId) {

                        }


                        @Override
                        public void onPicturesUnlocked() {
                            UnlockPicBean unlockPicBean = AppDataManager.getInstance().getUnlockPic();
                            unlockPicBean.remain += 5;
                            AppDataManager.getInstance().setUnlockInfo(GsonProvider.getGson().toJson(unlockPicBean));
                        }
                    });
                    billingManager.purchaseProduct(MainActivity.this, "com.qybteck.color.by.number.paint.pictures", false);
                }
            });
            unlockPicsDialog.show();
            // The flag is cleared as soon as the dialog is shown, not when the user acts on it.
            AppDataManager.getInstance().setRewardGranted(false);
        }
        AppDataManager.getInstance().checkNextDayAchievement();
        // When the day has changed since init, this opens the splash screen and finishes; the
        // steps below still run during this call.
        redirectIfExpired(this.startTime);
        // A picture uuid left by the splash screen's deep link opens that picture: the coloring
        // screen if it has no record or is unfinished, otherwise the share screen. The uuid is
        // cleared even when no picture matches, so each link is handled only once.
        if (!TextUtils.isEmpty(SplashActivity.schemePicUuid)) {
            ItemInfo info = AppDataManager.getInstance().findItemByUuid(SplashActivity.schemePicUuid);
            if (info != null) {
                Record record = GreenDaoManager.getInstance().getRecord(info.Uuid);
                if (record == null || !record.isCurrentComplete()) {
                    SvgDownloadManager.getInstance().start(info);
                    SvgActivity.startFreeCollection(this, info);
                } else {
                    ShareActivity.startShare(this, info);
                }
            }
            SplashActivity.schemePicUuid = "";
        } else if (!AppDataManager.getInstance().isAdLoaded() && AppDataManager.getInstance().isAdVisible()) {
            LogUtils.logInfo("rx", "MainActivity shouldShowInterstitial ");
            AppDataManager.getInstance().setAdVisible(false);
            if (interstitialAd != null && interstitialAd.isReady()) {
                if (!AppDataManager.getInstance().shouldSkipShow()) {
                    interstitialAd.show();
                }
            }
        }
        EventTracker.onActivityResume(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    protected void init() {
        this.bottomBarHeight = DensityUtil.dp2px(this, 63.0f);
        this.startTime = System.currentTimeMillis();
        // Order matters: views must be found before initFragments uses the pager.
        this.setupViews();
        this.initFragments();
        this.afterInit();
        // Reports the time from the splash screen's launch stamp to here. launchTime is reset to 0
        // so the report is sent once; a JSON error is swallowed and the event is still sent.
        if (SplashActivity.launchTime > 0) {
            JSONObject json = new JSONObject();
            try {
                json.put("launch_main_time", System.currentTimeMillis() - SplashActivity.launchTime);
                json.put("class", "MainActivity");
                json.put("method", "MainActivity$init");

            } catch (Exception e) {

            }
            EventReporter.report("cost_time", json);
            SplashActivity.launchTime = 0;
        }
        // The pictures price query is skipped when AppDataManager has no billing manager.
        this.billingManager = AppDataManager.getInstance().getBilling();
        if (billingManager != null) {
            this.loadPicturesPrice();
        }
        AppDataManager.getInstance().getSubscriptionSku();
        this.loadFlowersPrice();
        ConsentManager consentManager = new ConsentManager(this);
        // Ad setup waits until the consent check calls back.
        consentManager.checkConsentEnv(new ConsentManager.ConsentCallback() {
            @Override
            public void onComplete() {
                delayedInit();
            }
        });
    }

    public void afterInit() {
    }

    private void setupViews() {
        this.viewPager = this.findViewById(R.id.viewPager);
        this.libraryLayout = findViewById(R.id.library_layout);
        this.artLayout = findViewById(R.id.art_layout);
        this.dailyLayout = findViewById(R.id.daily_layout);
        this.featureLayout = findViewById(R.id.feature_layout);
        this.libraryLayout.setOnClickListener(this);
        this.artLayout.setOnClickListener(this);
        this.dailyLayout.setOnClickListener(this);
        this.featureLayout.setOnClickListener(this);
        this.libText = findViewById(R.id.lib_text);
        this.artText = findViewById(R.id.art_text);
        this.dailyText = findViewById(R.id.daily_text);
        this.featureText = findViewById(R.id.feature_text);
        this.libImage = findViewById(R.id.lib_image);
        this.artImage = findViewById(R.id.art_image);
        this.dailyImage = findViewById(R.id.daily_image);
        this.featureImage = findViewById(R.id.feature_image);
        this.bottomBar = findViewById(R.id.bottom);
        // The library tab starts selected, matching page 0.
        libImage.setVisibility(View.VISIBLE);
        libText.setVisibility(View.GONE);
        favHeart = findViewById(R.id.fav_heart);
        favHeart.setOnClickListener(this);
        // The heart image is loaded from the app's assets; clicking the heart opens the favorites
        // page at position 2.
        ByteCodec.loadImage(this, String.format("file:///android_asset/%s", new Object[]{"webp/fav_heart.webp"}), favHeart);
    }

    private void initFragments() {
        this.fragments = new ArrayList();
        this.fragments.add(new MainFragment());
        this.fragments.add(new FeaturedFragment());
        this.fragments.add(new FavoriteFragment());
        this.fragments.add(new DailyFragment());
        this.fragments.add(new ArtFragment());
        // A limit equal to the page count keeps all five fragments alive once they are created, so
        // switching tabs does not rebuild them.
        this.viewPager.setOffscreenPageLimit(this.fragments.size());
        // The adapter serves the prebuilt list, so page positions equal list indexes: 0
        // MainFragment, 1 Featured, 2 Favorite, 3 Daily, 4 Art.
        this.viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            public int getCount() {
                return fragments.size();
            }

            public Fragment getItem(int pos) {
                return (Fragment) fragments.get(pos);
            }
        });
        this.viewPager.addOnPageChangeListener(this.pageChangeListener);
        this.viewPager.setCurrentItem(0);
    }

    private void loadPicturesPrice() {
        // Queries from a new thread. The first detail returned becomes PRICE_LOW; an empty list or
        // an empty price leaves the old value.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> skuList = new ArrayList<>();
                skuList.add("com.qybteck.color.by.number.paint.pictures");
                billingManager.queryInAppDetails(skuList, new IabDetailsResponseListener() {
                    @Override
                    public void onDetailsResponse(BillingResult billingResult, final List skuDetailsList) {
                        if (skuDetailsList != null && skuDetailsList.size() > 0) {
                            IabDetail productDetail = (IabDetail) skuDetailsList.get(0);
                            Log.d("lucky", "productDetail.getPrice() : " + productDetail.getPrice());
                            if (!TextUtils.isEmpty(productDetail.getPrice())) {
                                AppDataManager.PRICE_LOW = productDetail.getPrice();
                            }
                        }
                    }
                });

            }
        }).start();
    }

    /**
     * Schedules ad setup on the calling thread's looper: preloading at 100 ms, interstitial at
     * 1000 ms, reward at 1500 ms. Preloading and the interstitial are skipped for premium or
     * remove-ads users; the reward ad is skipped only for premium users.
     */
    private void delayedInit() {
        // init ads.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!AppDataManager.getInstance().isPremium() && !AppDataManager.getInstance().isRemoveAds()) {
                    AdPreloader.preload(MainActivity.this);
                }
            }
        }, 100);
        // init interstitialAds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initInterstitialAd();
            }
        }, 1000);
        // init rewardAds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initRewardAd();
            }
        }, 1500);
    }

    private void initRewardAd() {
        if (!AppDataManager.getInstance().isPremium()) {
            // The field is filled only while it is null, so later calls keep the first helper.
            if (rewardAd == null) {
                rewardAd = RewardHelper.getInstance(this);
            }
        }
    }

    private void initInterstitialAd() {
        if (!AppDataManager.getInstance().isPremium() && !AppDataManager.getInstance().isRemoveAds()) {
            interstitialAd = InterstitialHelper.getInstance(this);
        }
    }

    /**
     * Does nothing unless a reward ad is ready. Watching it from the popup and earning the reward
     * passes 10 to RatingHelper.add; the popup's other buttons do nothing here.
     */
    public void showRewardAd() {
        if (this.rewardAd != null && rewardAd.isReady()) {
            RewardPopup2 rewardPopup = new RewardPopup2(this);
            rewardPopup.setListener(new RewardPopup2.RewardPopupListener() {
                @Override
                public void onWatch(boolean isShowWatch) {
                    rewardAd.show(MainActivity.this, new AdCallback() {
                        @Override
                        public void onClosed() {
                        }

                        @Override
                        public void onRewarded() {
                            RatingHelper.add(10);
                        }
                    });
                }

                @Override
                public void onClose() {
                }

                @Override
                public void onBuyNow() {
                }

                @Override
                public void onVip(boolean isShowWatch) {
                }

                @Override
                public void onRemoveAds() {
                }
            });
            rewardPopup.showWinStarPopup();
        }
    }

    /**
     * Same as loadPicturesPrice, but for the flowers product, storing PRICE_HIGH.
     */
    private void loadFlowersPrice() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> skuList = new ArrayList<>();
                skuList.add("com.qybteck.color.by.number.paint.flowers");
                billingManager.queryInAppDetails(skuList, new IabDetailsResponseListener() {
                    @Override
                    public void onDetailsResponse(BillingResult billingResult, final List skuDetailsList) {
                        if (skuDetailsList != null && skuDetailsList.size() > 0) {
                            IabDetail productDetail = (IabDetail) skuDetailsList.get(0);
                            Log.d("lucky", "ALBUM_GIRLFLOWER productDetail.getPrice() : " + productDetail.getPrice());
                            if (!TextUtils.isEmpty(productDetail.getPrice())) {
                                AppDataManager.PRICE_HIGH = productDetail.getPrice();
                            }
                        }
                    }
                });

            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        // Maps each tab view to its pager position, matching the fragment order in initFragments.
        switch (v.getId()) {
            case R.id.home_sub_gif_image:
                this.openSubscription();
                break;
            case R.id.library_layout:
                this.selectTab(0);
                break;
            case R.id.art_layout:
                this.selectTab(4);
                break;
            case R.id.daily_layout:
                this.selectTab(3);
                break;
            case R.id.feature_layout:
                this.selectTab(1);
                break;
            case R.id.fav_heart:
                this.selectTab(2);
                break;
        }
    }

    /**
     * Time the bar margin was last moved by scrolling; hideBarTask reveals the bar once this is
     * more than 3000 ms old.
     */
    private long lastInteractionTime = 0;
    /**
     * Last absolute scroll position seen by onScrollChanged, used there to compute a step.
     */
    private int lastOffset = 0;

    /**
     * Moves the bar margin by offset (negative hides), clamped to [-bottomBarHeight, 0]. With a
     * height of 189: at 0, +20 is ignored and -30 gives -30; at -180, -50 gives -230, clamped to
     * -189. At either end, only moves that land back in range are taken.
     */
    public void scrollBottomBarBy(int offset) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomBar.getLayoutParams();
        int target = params.bottomMargin + offset;
        // Move while the bar is between its ends, or when the new margin stays in range.
        if (params.bottomMargin != 0 && params.bottomMargin != -bottomBarHeight
                || target <= 0 && target >= -bottomBarHeight) {
            if (animator != null && animator.isRunning()) {
                animator.cancel();
            }

            // A margin strictly between the ends can overshoot in one step, so clamp it.
            if (target > 0) {
                target = 0;
            }

            if (target < -bottomBarHeight) {
                target = -bottomBarHeight;
            }

            params.bottomMargin = target;
            bottomBar.setLayoutParams(params);
            // Stamps the move for hideBarTask's 3000 ms idle check.
            lastInteractionTime = System.currentTimeMillis();
        }
    }

    /**
     * Turns an absolute scroll position into a step: going from 100 to 140 moves the margin by
     * +40, toward shown. A repeated position is ignored.
     */
    public void onScrollChanged(int offset) {
        if (lastOffset == offset) {
            return;
        }
        scrollBottomBarBy(offset - lastOffset);
        lastOffset = offset;
    }

    /**
     * A positive offset hides the bar by that many pixels.
     */
    public void hideBottomBarBy(int offset) {
        scrollBottomBarBy(-offset);
    }

    private void redirectIfExpired(long startTime) {
        // When startTime is not on the same day as now, the splash screen is started and this
        // activity finished.
        if (!DateUtils.isSameDay(startTime, System.currentTimeMillis())) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
    }

    /**
     * Runs off the UI thread, so the reveal is posted with runOnUiThread. It fires only when the
     * bar has been idle for more than 3000 ms and is not fully shown.
     */
    private TimerTask hideBarTask = new TimerTask() {
        @Override
        public void run() {
            if (System.currentTimeMillis() - lastInteractionTime > 3000) {
                if (bottomBar != null) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
                    if (params.bottomMargin != 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showBottomBar();
                            }
                        });
                    }
                }
            }
        }
    };
}
