/*
 * Shows one theme's pictures, passed in through the "theme" extra, as a two-column grid where each
 * cell pairs an ItemInfo with its saved Record, and lets the user buy the theme's product or a
 * star pack. initViews must run first: it wires the billing listener, loads the price and ads, and
 * builds the adapter only once the purchase query answers. onResume then refreshes the list after
 * a short delay. A tap on a picture goes to sharing, painting or an unlock step. Failing those, it
 * starts a purchase query whose answer passes through SubscriptionCallback, ResponseRunnable and
 * PurchaseFlowListener back into this activity's package-private members.
 */
package com.bralazo.color;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingResult;
import com.bumptech.glide.Glide;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.gson.Gson;
import com.bralazo.color.base.BaseActivity;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.bean.ThemeBean;
import com.bralazo.color.bean.UnlockPicBean;
import com.bralazo.color.greendao.GreenDaoManager;
import com.bralazo.color.greendao.model.Record;
import com.bralazo.color.iap.PurchaseHandler;
import com.qybteck.color.by.number.paint.R;

import app.ui.adapter.CoverListAdapter;

import app.callback.AdCallback;
import callback.NativeAdListener;

import billing.BillingManager;
import billing.IabDetail;
import billing.IabDetailsResponseListener;
import billing.PurchaseCallback;

import app.dialog.RewardPopup2;

import app.ads.InterstitialHelper;
import app.ads.RewardHelper;

import app.ads.AdPreloader;

import app.svg.SvgDownloadManager;

import app.util.AnalyticsEvents;
import app.util.DensityUtil;
import app.util.FunItemClickHelper;
import app.util.GsonProvider;
import app.util.LogUtils;
import app.util.NetworkHelper;
import app.util.RatingHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 专在线，区内容页面
 *
 */
public class FeaturedContentActivity extends BaseActivity implements View.OnClickListener {
    private NestedScrollView nestedScrollView;
    private RecyclerView contentRecycler;
    private ImageView backButton;
    private ImageView backgroundImage;
    private TextView priceText;
    /**
     * Stays null until the purchase query started in initViews answers and setupAdapter runs;
     * refreshItems skips the list rebuild while it is null.
     */
    private CoverListAdapter adapter;
    private LinearLayout buyArea;
    private TemplateView adTemplate;

    private LinearLayout starLayout;
    private TextView starCountText;

    private InterstitialHelper interstitialAd;

    private RewardHelper rewardAd;

    /**
     * Time in milliseconds of the last accepted picture tap, used by onItemClick to drop taps less
     * than 2 seconds apart.
     */
    private long lastClickTime;


    /**
     * Read from the intent in initViews; the other classes in the package reach it through
     * SubscriptionCallback.activity.
     */
    ThemeBean theme;

    private BillingManager billing;

    FunItemClickHelper itemActionHelper;

    /**
     * Bound to the main looper, so the delayed refresh posted in onResume runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Holds pairs of ItemInfo and Record (or null) in the same order as theme.getList(), so one
     * grid position indexes both lists. It is shared with the adapter, and setupAdapter and
     * refreshItems rebuild it in place.
     */
    List items = new ArrayList();

    /**
     * Receives purchase results from the billing manager; only a star pack purchase has an effect
     * here.
     */
    private PurchaseHandler purchaseListener = new PurchaseHandler() {
        @Override
        public void setStepsUnlocked(boolean unlocked) {
        }

        @Override
        public void onUserCancelled() {
            showSubscribeDialog();

        }

        @Override
        public void onPurchaseRecorded(String productId, double price, String currency, String orderId) {
            // A completed star pack purchase adds 100 stars and refreshes the counter at once,
            // without waiting for the next onResume.
            if("com.qybteck.color.by.number.paint.stars".equals(productId)){
                RatingHelper.addStars(100);
                updateStarCount();
            }
        }

        @Override
        public void onPicturesUnlocked() {
        }
    };

    /**
     * 购买专题页
     */
    final void purchaseFeaturedProduct() {
        // Asks for the details of the theme's single product id; the purchase flow starts only
        // inside the asynchronous answer.
        ArrayList<String> skuList = new ArrayList<>();
        skuList.add(theme.ProductId);

        billing.queryInAppDetails(skuList, new IabDetailsResponseListener() {
            @Override
            public void onDetailsResponse(BillingResult billingResult, List detailsList) {
                // Response code 0 is the billing library's OK result; an error or an empty list
                // ends the attempt without any message.
                if (billingResult.getResponseCode() == 0 && detailsList.size() > 0) {
                    // FunItemClickHelper replaces the listener on resume, so it is set again here.
                    billing.setPurchaseUpdatedListener(purchaseListener);
                    billing.buy(FeaturedContentActivity.this, (IabDetail) detailsList.get(0));
                }

            }
        });
    }


    /**
     * Buys the star pack when billing is connected; otherwise it falls back to the reward ad
     * popup, which shows nothing unless a reward ad is ready.
     */
    private void buyStars(){
        boolean ready = billing != null && billing.isReady();
        if(ready){
            ArrayList<String> skuList = new ArrayList<>();
            skuList.add("com.qybteck.color.by.number.paint.stars");

            billing.queryInAppDetails(skuList, new IabDetailsResponseListener() {
                @Override
                public void onDetailsResponse(BillingResult billingResult, List detailsList) {
                    if (billingResult.getResponseCode() == 0 && detailsList.size() > 0) {
                        // FunItemClickHelper replaces the listener on resume, so it is set again here.
                        billing.setPurchaseUpdatedListener(purchaseListener);
                        billing.buy(FeaturedContentActivity.this, (IabDetail) detailsList.get(0));
                    }

                }
            });
        }else {
            showSubscribeDialog();

        }
    }


    private void refreshItems() {
        // Runs 200 ms after each onResume, so the list reflects progress and unlocks made in the
        // painting screens.
        if (theme == null) return;

        items.clear();
        // Rebuilds every pair from the latest records; with no adapter yet the list is left empty
        // and setupAdapter fills it later.
        if (adapter != null && theme.getList() != null && theme.getList().size() > 0) {
            List<Record> records = GreenDaoManager.getInstance().getAllRecord();
            for (ItemInfo item : theme.getList()) {
                Record record = findRecord(records, item.Uuid);
                items.add(new Pair(item, record));
            }
            adapter.setItems(items);
            adapter.notifyDataSetChanged();

        }

        // The buy area is shown only when the theme has a product id, the unlock flag for that id
        // is not set, and the purchase query reports no access; an empty id hides it without any
        // query.
        if(!TextUtils.isEmpty(theme.ProductId) && !AppDataManager.getInstance().isFlowersFirstComplete(theme.ProductId)) {
            AppDataManager.getInstance().queryPurchases(theme.ProductId, new PurchaseCallback() {
                @Override
                public void onResult(boolean isAccess2Album) {
                    if(isAccess2Album){
                        buyArea.setVisibility(View.INVISIBLE);
                    }else{
                        buyArea.setVisibility(View.VISIBLE);
                    }
                }
            });
        }else {
            buyArea.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Linear, case-insensitive match on uuid; returns null for a null or empty list or when no
     * record matches, which marks a picture never started.
     */
    private Record findRecord(List<Record> records, String uuid) {
        if (records != null && records.size() > 0) {
            for (Record record : records) {
                if (record.getUuid().equalsIgnoreCase(uuid)) {
                    return record;
                }
            }

        }
        return null;
    }

    /**
     * Launches this activity with the theme under the "theme" key that initViews reads back.
     */
    public static void start(Activity ctx, ThemeBean theme) {
        Intent intent = new Intent(ctx, FeaturedContentActivity.class);
        intent.putExtra("theme", theme);
        ctx.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_featured_content;
    }

    @Override
    protected void initViews() {
        nestedScrollView = findViewById(R.id.nested_view);
        buyArea = findViewById(R.id.ll_buy_area);
        backgroundImage = findViewById(R.id.backgroud);
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        priceText = findViewById(R.id.featured_price);
        priceText.setOnClickListener(this);
        contentRecycler = findViewById(R.id.rv_content);
        starLayout = findViewById(R.id.ll_star);
        starLayout.setOnClickListener(v -> onStarsClick(v));
        starCountText = findViewById(R.id.star_count);
        theme = (ThemeBean) getIntent().getExtras().get("theme");
        // Without a theme nothing else can be set up, so the activity closes before billing,
        // images or ads are touched.
        if (theme == null) {
            LogUtils.logError("FeaturedContentActivity Error !");
            finish();
            return;
        }

        // The shared billing manager from AppDataManager; loadPrice, purchaseFeaturedProduct and
        // buyStars all use it.
        billing = AppDataManager.getInstance().getBilling();

        billing.setPurchaseUpdatedListener(purchaseListener);

        Glide.with(this).load(NetworkHelper.buildApiUrl(theme.Background)).into(backgroundImage);
        // 12 dp is the full outer margin and inner edges get half, so two neighbouring cells
        // together also leave 12 dp. At density 3 padding is 36 px: position 0 gets left 36 and
        // right 18, position 1 gets left 18 and right 36, and every cell gets 18 above and below.
        int padding = DensityUtil.dpToPx(this, 12.0F);
        contentRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        contentRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view); // item position
                // Even adapter positions form the left column of the two-column grid.
                boolean isLeft = position % 2 == 0;
                outRect.left = isLeft ? padding : padding/2;
                outRect.right = isLeft ? padding/2 : padding;
                outRect.top = padding/2;
                outRect.bottom = padding/2;
            }
        });
        loadPrice();
        loadInterstitialAd();

        loadNativeAd();

        final String productId = theme.ProductId;
        Log.d("FeaturedContent", "isAccess2Album productId: " + productId);
        // The adapter is created only in this callback, because it needs to know whether the theme
        // is already owned.
        AppDataManager.getInstance().queryPurchases(productId, new PurchaseCallback() {
            @Override
            public void onResult(boolean isAccess2Album) {
                Log.d("FeaturedContent", "isAccess2Album: " + isAccess2Album);
                setupAdapter(isAccess2Album);
            }
        });
    }

    private void loadInterstitialAd() {
        // The interstitial is set up only for users with neither premium nor remove-ads; the
        // reward ad below needs only non-premium.
        if (!AppDataManager.getInstance().isPremium() && !AppDataManager.getInstance().isRemoveAds() && interstitialAd == null) {
            interstitialAd = InterstitialHelper.getInstance(this);
        }

        if (!AppDataManager.getInstance().isPremium()) {
            rewardAd = RewardHelper.getInstance(this);
        }

    }

    private void loadNativeAd() {
        // Views are looked up again on each call, because onAdFailed calls this method again.
        RelativeLayout nativeAdsArea = findViewById(R.id.featured_sub_native_container);
        adTemplate = findViewById(R.id.ads_template);

        if (!AppDataManager.getInstance().isPremium() && !AppDataManager.getInstance().isRemoveAds()) {
            AdPreloader.preload(this, new NativeAdListener() {
                @Override
                public void onNativeAdLoaded(NativeAd nativeAd) {
                    // Styles the template with a white background, attaches the ad, and only then
                    // shows the container.
                    NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(Color.WHITE)).build();
                    adTemplate.setStyles(styles);
                    adTemplate.setNativeAd(nativeAd);
                    nativeAdsArea.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailed() {
                    // On failure the full preload is retried after 3 seconds, for as long as the
                    // activity lives.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Ends the retry loop once the activity is destroyed.
                            if (!isDestroyed()) {
                                loadNativeAd();
                            }
                        }
                    }, 3000);
                }
            });
        } else {
            nativeAdsArea.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.featured_price:
                purchaseFeaturedProduct();
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Delayed by 200 ms on the main handler; refreshItems then re-reads records and purchase
        // state.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshItems();
            }
        }, 200);

        // Created once per activity instance and kept; ResponseRunnable uses it to build the
        // preview dialog.
        if (itemActionHelper == null) {
            itemActionHelper = new FunItemClickHelper(FeaturedContentActivity.this);
        }


        // openSvgFree sets this flag and openSvgPaid clears it, so an interstitial can follow only
        // a return from the free painting screen, at most once per set. The flag is cleared before
        // the checks, so an ad that is not ready does not carry the chance over.
        if (AppDataManager.getInstance().isAdVisible()) {
            AppDataManager.getInstance().setAdVisible(false);
            if (interstitialAd != null && interstitialAd.isReady() && !AppDataManager.getInstance().shouldSkipShow()) {
                interstitialAd.showWithListener(null);
            }
        }

        // A preview dialog left open by ResponseRunnable is closed if the user has become premium
        // in the meantime.
        if (AppDataManager.getInstance().isPremium() && pendingRequest != null) {
            pendingRequest.dismiss();

        }

        // Premium users never see the star counter; for everyone else it is refreshed on each
        // resume.
        if (AppDataManager.getInstance().isPremium()) {
            starLayout.setVisibility(View.GONE);
        } else {
            starLayout.setVisibility(View.VISIBLE);
            updateStarCount();

        }
    }

    private void onItemClick(View view, int position) {
        long current = System.currentTimeMillis();
        // Example: with taps at 10,000 and 11,500 ms, the second is dropped and lastClickTime
        // stays 10,000, so a tap at 12,100 ms goes through.
        if((current - lastClickTime) < 2000){ //防抖
            return;
        }
        lastClickTime = current;
        Pair itemPair = (Pair) items.get(position);
        Record record = (Record) itemPair.second;

        // The order of checks decides the screen. Finished pictures go to sharing. Premium, an
        // unlocked picture or the theme's unlock flag open the paid screen. Started pictures open
        // the free screen. The rest try an unlock step and then a purchase query.
        if (record != null && record.isCurrentComplete()) {
            openShare((ItemInfo) theme.getList().get(position));
        } else if (AppDataManager.getInstance().isPremium() && AppDataManager.getInstance().isPremium()) {
            openSvgPaid((ItemInfo) theme.getList().get(position));
        } else if (AppDataManager.getInstance().isPictureUnlocked(((ItemInfo) theme.getList().get(position)).Uuid)) {
            openSvgPaid((ItemInfo) theme.getList().get(position));
        } else if(AppDataManager.getInstance().isFlowersFirstComplete(theme.ProductId)){
            openSvgPaid((ItemInfo) theme.getList().get(position));
        } else if (record != null && record.getProgressSize() > 0) {
            openSvgFree((ItemInfo) theme.getList().get(position));
        } else {
            // Spends one unlock step: lowers remain, records the uuid in both the bean and
            // AppDataManager, saves the bean as JSON, and opens the picture.
            if (AppDataManager.getInstance().hasRemainingSteps() && !AppDataManager.getInstance().isPictureUnlocked(((ItemInfo) theme.getList().get(position)).Uuid)) {
                UnlockPicBean bean = AppDataManager.getInstance().getUnlockPic();
                bean.remain -= 1;
                List<String> uuids = bean.uuids;
                if (uuids != null) {
                    uuids.add(((ItemInfo) theme.getList().get(position)).Uuid);
                }
                AppDataManager.getInstance().addUnlockedUuid(((ItemInfo) theme.getList().get(position)).Uuid);
                String unlocksData = new Gson().toJson(bean);
                AppDataManager.getInstance().setUnlockInfo(unlocksData);
                openSvgPaid((ItemInfo) theme.getList().get(position));
                return;
            }

            // Asynchronous; the answer arrives in SubscriptionCallback with this position, which
            // is used to pick the ItemInfo again.
            AppDataManager.getInstance().queryPurchases(theme.ProductId, new SubscriptionCallback(this, position));
        }

    }

    /**
     * Starts the SVG download and opens the painting screen; setting the ad flag makes the next
     * onResume eligible for an interstitial.
     */
    final void openSvgFree(ItemInfo item) {
        SvgDownloadManager.getInstance().start(item);

        SvgActivity.startSvgActivity(this, item);
        AppDataManager.getInstance().setAdVisible(true);
    }

    /**
     * Starts the same download as openSvgFree but uses the other screen entry and clears the ad
     * flag, so no interstitial follows.
     */
    final void openSvgPaid(ItemInfo item) {
        SvgDownloadManager.getInstance().start(item);

        SvgActivity.startFreeCollection(this, item);
        AppDataManager.getInstance().setAdVisible(false);
    }

    private void openShare(ItemInfo item) {
        ShareActivity.startShare(this, item);
    }

    /**
     * 设置adapter，列表数据
     *
     * @param accessToAlbum
     */
    private void setupAdapter(boolean accessToAlbum) {
        // The owned state is passed to the adapter; the highlight and large-layout flags depend on
        // the product id matching fixed ids.
        adapter = new CoverListAdapter(this, theme.ProductId, accessToAlbum);
        adapter.setHighlighted("com.qybteck.color.by.number.paint.zodiac".equalsIgnoreCase(theme.ProductId));
        boolean isLargeLayout = "com.qybteck.color.by.number.paint.flowers".equalsIgnoreCase(theme.ProductId)
                || "com.qybteck.color.by.number.paint.jp".equalsIgnoreCase(theme.ProductId);
        adapter.setLargeLayout(isLargeLayout);
        items.clear();
        // Same pairing as refreshItems: position i of items matches item i of theme.getList().
        if (theme != null && theme.getList() != null && theme.getList().size() > 0) {
            List<Record> records = GreenDaoManager.getInstance().getAllRecord();
            for (ItemInfo item : theme.getList()) {
                Record record = findRecord(records, item.Uuid);
                items.add(new Pair(item, record));
            }
            adapter.setItems(items);
        }
        adapter.setOnRecyclerViewItemClickListener((view, pos) -> {
            onItemClick(view, pos);
        });
        contentRecycler.setAdapter(adapter);
    }

    /**
     * Fills the price label from the first product detail; only the list is checked, not the
     * response code.
     */
    private void loadPrice() {
        if (!TextUtils.isEmpty(theme.ProductId)) {
            ArrayList<String> skuList = new ArrayList<>();
            skuList.add(theme.ProductId);
            billing.queryInAppDetails(skuList, new IabDetailsResponseListener() {
                @Override
                public void onDetailsResponse(BillingResult billingResult, List detailsList) {
                    if (detailsList != null && detailsList.size() > 0) {
                        IabDetail skuDetails = (IabDetail) detailsList.get(0);

                        if (skuDetails != null) {
                            priceText.setText(skuDetails.getPrice());
                        }
                    }
                }
            });
        }
    }



    /**
     * Logs an add-to-cart analytics event before starting the star pack purchase.
     */
    private void onStarsClick(View view){
        AnalyticsEvents.trackAddToCart();
        buyStars();
    }

    /**
     * Reads the stored star balance; called on resume and after a star purchase.
     */
    private void updateStarCount(){
        int stars = RatingHelper.getStars(this);
        starCountText.setText(String.valueOf(stars));
    }


    /**
     * The preview dialog built by ResponseRunnable, kept so onResume can dismiss it.
     */
    RewardPopup2 pendingRequest;

    public void showSubscribeDialog() {

        // Nothing is shown unless a reward ad exists and is loaded; rewardAd is null for premium
        // users.
        if (rewardAd != null && rewardAd.isReady()) {
            RewardPopup2 rewardPopup2 = new RewardPopup2(FeaturedContentActivity.this);
            rewardPopup2.setListener(new RewardPopup2.RewardPopupListener() {
                @Override
                public void onClose() {

                }

                @Override
                public void onWatch(boolean isWatch) {
                    rewardAd.show(FeaturedContentActivity.this, new AdCallback() {
                        @Override public void onReward() {
                            // A granted reward adds 10 stars; the counter shows them on the next
                            // onResume.
                            RatingHelper.addStars(10);
                        }
                        @Override public void onClosed() {
                        }
                    });

                }

                @Override
                public void onVip(boolean isVip) {

                }

                @Override
                public void onRemoveAds() {

                }

                @Override
                public void onBuyNow() {

                }


            });
            rewardPopup2.showWinStarPopup();

        }
    }


    /**
     * Marks a picture unlocked like the step unlock in onItemClick but leaves the remaining step
     * count untouched; ResponseRunnable calls it after spending stars.
     */
    protected void saveUnlock(ItemInfo item) {
        UnlockPicBean bean = AppDataManager.getInstance().getUnlockPic();
        List<String> uuids = bean.uuids;
        if (uuids != null) {
            uuids.add(item.Uuid);
        }
        AppDataManager.getInstance().addUnlockedUuid(item.Uuid);
        String unlocksData = GsonProvider.getGson().toJson(bean);
        AppDataManager.getInstance().setUnlockInfo(unlocksData);
    }
}
