/*
 * Builds the home screen of a colouring app: a banner carousel read from a cached JSON file, today
 * and yesterday daily picture cards, a featured theme card, horizontal rows for theme collections,
 * Top 10 and Today New, a native ad, a subscription GIF, a star counter, and category tabs (a
 * RadioGroup kept in step with a ViewPager of MainTabView pages). Picture data, daily items and
 * banners come from AppDataManager, and painting progress comes from GreenDaoManager records; each
 * list is built as Pair<ItemInfo, Record> so a cell can show progress. initViews wires everything
 * once, in an order where loadPictureData runs before the rows that read pictureData and
 * topCategory. onResume and setUserVisibleHint then re-run the refresh methods so progress
 * reflects what the user just painted. Picture clicks go through pictureOpener, which is created
 * in onResume, and most are debounced by the shared lastClickTime with a 2000 ms window.
 */
package com.bralazo.color.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.card.MaterialCardView;
import com.bralazo.color.AppDataManager;
import com.bralazo.color.FeaturedContentActivity;
import com.bralazo.color.HomeThemeActivity;
import com.bralazo.color.MainActivity;
import com.bralazo.color.SubActivity;
import com.bralazo.color.bean.BannerData;
import com.bralazo.color.bean.CategoryBean;
import com.bralazo.color.bean.CollectionBean;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.bean.PictureData;
import com.bralazo.color.bean.ThemeBean;
import com.bralazo.color.greendao.GreenDaoManager;
import com.bralazo.color.greendao.model.Record;
import com.bralazo.color.iap.PurchaseHandler;
import com.bralazo.color.view.MainTabView;
import com.bralazo.color.view.TabRadioButton;
import com.qybteck.color.by.number.paint.R;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import app.ui.adapter.BaseGroupAdapter;
import app.ui.adapter.OnItemClickListener;
import app.ui.adapter.TabPagerAdapter;
import app.ui.adapter.ThemeAdapter;
import app.ui.adapter.TopTenAdapter;

import app.ads.AdPreloader;

import app.base.BaseFragment;

import billing.BillingManager;

import comparator.ItemDateComparator;

import callback.NativeAdListener;

import app.util.AnalyticsEvents;
import app.util.BannerImageLoader;
import app.util.DateUtils;
import app.util.DensityUtil;
import app.util.FileUtils;
import app.util.FunItemClickHelper;
import app.util.GifSupport;
import app.util.GlideHelper;
import app.util.GsonProvider;
import app.util.LogUtils;
import app.util.NetworkHelper;
import app.util.RatingHelper;
import app.util.ScreenUtils;
import app.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Implements View.OnClickListener so the daily, collection and featured-theme views registered in
 * setupDaily and setupFeature can share the single onClick switch below.
 */
public class MainFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Null check lets this run from tabListener scroll callbacks even if initViews has not yet
     * looked up the button.
     */
    public void setTopButtonVisible(boolean visible) {
        if (scrollTopView != null) {
            scrollTopView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * @param type banner type
     */
    public void selectCategoryForType(String type) {
        // Returns quietly until both banners and picture data exist. type must not be null,
        // because it is the receiver of equalsIgnoreCase. The scan does not stop at the first
        // match, so when several banners or categories match, the last matching category index
        // wins.
        if (pictureData == null || banners == null) {
            return;
        }
        for (int i = 0; i < banners.size(); i++) {
            if (type.equalsIgnoreCase(banners.get(i).getType())) {
                BannerData.Target target = banners.get(i).getTarget();
                if (target != null && !TextUtils.isEmpty(target.getCategoryUuid())) {
                    List<CategoryBean> categoryBeans = pictureData.Category;
                    for (int j = 0; j < categoryBeans.size(); j++) {
                        // Indexes pictureData.Category after prepareTabs has filtered it, so j is
                        // also the tab and page index; for example with filtered categories [A, B]
                        // and a target uuid equal to B's, the pager moves to page 1.
                        if (categoryBeans.get(j).CategoryUuid.equals(target.getCategoryUuid())) {
                            viewPager.setCurrentItem(j);
                        }
                    }
                }
            }
        }
    }

    private Toolbar toolbar;
    private Banner banner;
    /**
     * Starts as an empty list rather than null so selectCategoryForType and the size check in
     * setUserVisibleHint work before any banner file has been read; setupBanners replaces it with
     * the parsed list.
     */
    private List<BannerData.BannerBean> banners = new ArrayList<>();
    /**
     * Only the banners whose type the carousel supports, in the same order as the image URLs
     * handed to the Banner view, so a click position indexes this list directly.
     */
    private List<BannerData.BannerBean> visibleBanners;
    private TemplateView adTemplate;

    /**
     * One indicator dot ImageView per visible banner, in carousel order; rebuilt by setupBanners.
     */
    private List indicatorViews;
    private LinearLayout indicatorLayout;
    private RadioGroup tabGroup;

    private ViewPager viewPager;
    private HorizontalScrollView tabScrollView;
    private View scrollTopView;
    private RelativeLayout nativeAdContainer;

    private RecyclerView homeThemesRecyclerView;
    private ThemeAdapter themeAdapter;

    private RecyclerView top10Recycler;
    private RecyclerView todayNewRecyclerView;
    private TopTenAdapter top10Adapter, todayNewAdapter;

    private RelativeLayout subGifContainer;
    private ImageView subGifImage;

    /**
     * tabTitles and tabViews are parallel lists indexed like the radio buttons and pager pages;
     * setupTabs clears and refills both together.
     */
    private List tabTitles = new ArrayList<>();

    private List tabViews = new ArrayList<>();

    private BannerData bannerData;
    private PictureData pictureData;

    private AppBarLayout appBar;
    private List<ThemeBean> themes = new ArrayList<>();
    private ThemeBean featuredTheme;

    private Button closeGifButton;

    /**
     * Set at the start of initViews; setUserVisibleHint checks it so its refresh work never
     * touches views that do not exist yet.
     */
    private boolean initialized = false;
    /**
     * Shared debounce timestamp for daily cards, Top 10, Today New and tab list clicks, so a click
     * in any of them blocks clicks in all of them for 2000 ms.
     */
    private long lastClickTime;
    /**
     * Separate debounce timestamp used only by picture-type banners, so banner clicks and list
     * clicks do not block each other.
     */
    private long lastPictureClickTime;
    /**
     * Item position to restore after the next tab reload; -1 means scroll to top.
     * onPictureItemClick sets it, and updateItemData and tab changes reset it.
     */
    private int pendingPosition = -1;
    /**
     * Carousel page last reported to the indicator listener; used to find which dot to unselect on
     * the next page change.
     */
    private int bannerPosition = 0;
    private FunItemClickHelper pictureOpener;

    private BillingManager purchaseManager;
    private LinearLayout starLayout;
    private TextView starCount;
    /**
     * The category with the fixed uuid checked in prepareTabs and getTop10Data; it is kept out of
     * the tab list and feeds the Top 10 row instead.
     */
    private CategoryBean topCategory;

    private List dailyItems;

    /**
     * Shared layout params for unselected indicator dots, with a 10 dp right margin; the selected
     * dot gets a widened copy.
     */
    private LinearLayout.LayoutParams indicatorParams;

    /**
     * Receiver registered in registerLocaleReceiver; on a system locale change it rebuilds the
     * tabs so their titles use the new locale's translations.
     */
    public class LocaleChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter only carries ACTION_LOCALE_CHANGED, so this check compares a non-null
            // action.
            if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
                // 处理语言变化的逻辑
                Log.d("MainFragment", "Language change");
                prepareTabs();
            }
        }
    }

    private LocaleChangeReceiver localeReceiver;

    /**
     * Converts the checked radio id into a child index, which equals the page index because
     * setupTabs adds buttons and pages in the same loop. It clears pendingPosition so the reload
     * scrolls the new tab to the top instead of restoring an old item.
     */
    private RadioGroup.OnCheckedChangeListener tabCheckedListener =
            new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    View radioButton = group.findViewById(checkedId);
                    int tabPosition = group.indexOfChild(radioButton);
                    viewPager.setCurrentItem(tabPosition, true);
                    pendingPosition = -1;
                    onTabSelected(tabPosition);
                }
            };

    /**
     * Callbacks from every MainTabView page: item clicks go through the debounced
     * onPictureItemClick, and scrolling feeds both the activity's bottom bar and the scroll-to-top
     * button.
     */
    private MainTabView.TabListener tabListener = new MainTabView.TabListener() {

        @Override
        public void onItemClick(int position, ItemInfo info, Record record) {
            onPictureItemClick(position, info, record);
        }

        @Override
        public void onShowBottomBar() {
            getMainActivity().showBottomBar();
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            Log.d("onScrolled", "recyclerView dx: " + dx + " dy: " + dy);
            // Passes false so the activity receives hideBottomBarBy(dy) rather than
            // onScrollChanged.
            dispatchActivityScroll(false, dy);

            // show top button
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

            if (layoutManager instanceof GridLayoutManager) {
                int position = ((GridLayoutManager) layoutManager)
                        .findFirstVisibleItemPosition();
                // The button appears once the first visible grid item is index 2 or later; at
                // index 0 or 1 the list is treated as already at the top.
                if (position > 1) {
                    setTopButtonVisible(true);
                } else {
                    setTopButtonVisible(false);
                }
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_layout;
    }

    @Override
    protected void initViews() {
        // Set before anything else so a setUserVisibleHint call arriving during the rest of setup
        // already sees the fragment as initialized.
        initialized = true;

        toolbar = rootView.findViewById(R.id.toolbar);
        banner = rootView.findViewById(R.id.banner);
        appBar = rootView.findViewById(R.id.appbar);
        tabGroup = rootView.findViewById(R.id.radio_group);
        viewPager = rootView.findViewById(R.id.viewPager);
        tabScrollView =
                rootView.findViewById(R.id.scrollView);

        scrollTopView = rootView.findViewById(R.id.top);
        scrollTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollCurrentTabToTop();
            }
        });

        // Held for purchaseStars, which falls back to a rewarded ad when this is null or not
        // ready.
        purchaseManager = AppDataManager.getInstance().getBilling();

        starLayout = rootView.findViewById(R.id.ll_star);
        starLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStarLayoutClick(v);
            }
        });
        starCount = rootView.findViewById(R.id.star_count);
        // Order matters: loadPictureData fills pictureData and, through prepareTabs, topCategory,
        // which setupHomeThemes, setupTop10, setupTodayNew and setupFeature all read.
        // setupNativeAd and setupDaily only need views, and the locale receiver is registered
        // last.
        loadBanners();
        loadDailyItems();
        loadPictureData();
        setupHomeThemes();
        setupTop10();
        setupTodayNew();
        setupNativeAd();
        setupFeature();
        setupDaily();
        registerLocaleReceiver();
    }

    private void loadDailyItems() {
        // Keeps the list object AppDataManager returns; setupDaily sorts it in place.
        dailyItems = AppDataManager.getInstance().getDailyItems();
    }

    /**
     * Runs both at init and from refreshDaily, so it re-attaches the same listeners and re-reads
     * the today record each time. After sorting with ItemDateComparator, index 0 is used as today
     * and index 1 as yesterday. With fewer than two items, no image is loaded and both containers
     * keep their layout visibility.
     */
    private void setupDaily() {
        TextView dailyMore = rootView.findViewById(R.id.home_daily_more);
        dailyMore.setOnClickListener(this);
        ImageView todayRealImage = rootView.findViewById(R.id.home_daily_today_img_real);
        todayRealImage.setOnClickListener(this);
        ImageView todayImage = rootView.findViewById(R.id.home_daily_today_img);
        todayImage.setOnClickListener(this);
        ImageView yesterdayImage =
                rootView.findViewById(R.id.home_daily_yesterday_img);
        yesterdayImage.setOnClickListener(this);

        MaterialCardView todayContainer =
                rootView.findViewById(R.id.home_daily_today_container);
        CardView realContainer = rootView.findViewById(R.id.home_daily_today_container_real);
        if (dailyItems != null && dailyItems.size() > 0) {
            LogUtils.logDebug("setupDailyData: " + dailyItems.size());
            Collections.sort(dailyItems, new ItemDateComparator());

            if (dailyItems.size() >= 2) {
                loadCoverImage(todayImage, (ItemInfo) dailyItems.get(0));
                loadCoverImage(yesterdayImage, (ItemInfo) dailyItems.get(1));

                Record record = GreenDaoManager.getInstance().getRecord(((ItemInfo) dailyItems.get(0)).Uuid);
                // When today's picture already has progress, the plain card is swapped for the
                // real container, whose cover loadCoverImage draws from the saved progress rather
                // than the remote preview.
                if (record != null && record.getProgressSize() > 0) {
                    todayContainer.setVisibility(View.GONE);
                    loadCoverImage(todayRealImage, (ItemInfo) dailyItems.get(0));
                    realContainer.setVisibility(View.VISIBLE);
                } else {
                    todayContainer.setVisibility(View.VISIBLE);
                    realContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    private void registerLocaleReceiver() {
        localeReceiver = new LocaleChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);

        // Context.RECEIVER_NOT_EXPORTED exists only from API 33, so older versions use the
        // two-argument overload. The matching unregister is in onDestroyView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(localeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(localeReceiver, filter);
        }
    }

    private void setupNativeAd() {
        nativeAdContainer = rootView.findViewById(R.id.home_native_ad_container);
        adTemplate = rootView.findViewById(R.id.ads_template);
        // Premium and ad-free users never request an ad; the container is simply hidden.
        if (AppDataManager.getInstance().isPremium() || AppDataManager.getInstance().isRemoveAds()) {
            nativeAdContainer.setVisibility(View.GONE);
        } else {
            AdPreloader.preloadNativeAd(getActivity(), new NativeAdListener() {
                @Override
                public void onNativeAdLoaded(NativeAd ad) {
                    NativeTemplateStyle styles = new NativeTemplateStyle.Builder()
                            .withMainBackgroundColor(new ColorDrawable(Color.WHITE))
                            .build();
                    adTemplate.setStyles(styles);
                    adTemplate.setNativeAd(ad);

                    // Status is checked again because the user may become premium or ad-free while
                    // the ad is loading.
                    if (!AppDataManager.getInstance().isPremium()
                            && !AppDataManager.getInstance().isRemoveAds()) {
                        nativeAdContainer.setVisibility(View.VISIBLE);
                    } else {
                        nativeAdContainer.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onNativeAdFailed() {
                    // 加载失败后延迟重试, while the fragment still has its view.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getView() != null) {
                                setupNativeAd();
                            }
                        }
                    }, 3000);
                }
            });
        }
    }

    /**
     * Listeners are attached before the data checks, so the views respond even without data. In
     * that case featuredTheme stays null, and onClick ignores root_layout. The first entry of
     * pictureData.Theme is the featured theme.
     */
    private void setupFeature() {
        ImageView themeCoverImage =
                rootView.findViewById(R.id.home_feature_cover);
        TextView themeTitle = rootView.findViewById(R.id.home_feature_title);
        TextView themeDesc = rootView.findViewById(R.id.home_feature_desc);
        CardView rootLayout = rootView.findViewById(R.id.root_layout);
        rootLayout.setOnClickListener(this);
        TextView collectionMore =
                rootView.findViewById(R.id.home_collections_more);
        collectionMore.setOnClickListener(this);
        if (pictureData != null) {
            List<ThemeBean> themeBeans = pictureData.Theme;
            if (themeBeans == null || themeBeans.size() <= 0) {
                return;
            }

            featuredTheme = pictureData.Theme.get(0);
            themeTitle.setText(featuredTheme.getTranslateName(featuredTheme.Name));
            themeDesc.setText(featuredTheme.getTranslateName(featuredTheme.Description));
            // The cover image is skipped entirely when GifSupport.canLoad reports the activity
            // cannot load images; the same gate is used before every Glide call below.
            if (GifSupport.canLoad(getActivity())) {
                Glide.with(getActivity())
                        .load(NetworkHelper.buildApiUrl(featuredTheme.Cover))
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.bg_placeholder_rectangle)
                                .dontTransform())
                        .into(themeCoverImage);
            }
        }
    }

    /**
     * Reads the cached banner JSON written under FileUtils.getBannerPath. If the file is missing,
     * bannerData keeps its previous value, which is null on the first call, and the carousel is
     * not built. setUserVisibleHint calls this again while banners is still empty.
     */
    private void loadBanners() {

        File bannerFile = new File(FileUtils.getBannerPath(context) + "banner_items");
        if (bannerFile.exists()) {
            String json = FileUtils.readFile(bannerFile.getAbsolutePath());
            bannerData = GsonProvider.getGson().fromJson(json, BannerData.class);
        }

        if (bannerData != null) {
            setupBanners(bannerData);
        } else {
            LogUtils.logInfo("rx", "banner not ready");
        }
    }

    private void setupBanners(BannerData data) {

        // Replaces the field with the parsed list and shares it with AppDataManager.
        // selectCategoryForType searches this full list, not only the visible subset.
        banners = data.getBanner();
        AppDataManager.getInstance().setAdList(banners);

        List<String> images = new ArrayList<>();
        visibleBanners = new ArrayList<>();
        for (int i = 0; i < banners.size(); i++) {
            String bannerType = banners.get(i).getType();
            // Only these types reach the carousel; any other type is dropped here, so it gets
            // neither an image nor a dot. "anchor" has no branch of its own in the click handler
            // and falls through to the category branch at the end.
            if ("anchor".equalsIgnoreCase(bannerType)
                    || "subscription".equalsIgnoreCase(bannerType)
                    || "remove_ads_banner".equalsIgnoreCase(bannerType)
                    || "daily".equalsIgnoreCase(bannerType)
                    || "collections".equalsIgnoreCase(bannerType)
                    || "picture".equalsIgnoreCase(bannerType)
                    || "reference_link".equalsIgnoreCase(bannerType)) {
                images.add(NetworkHelper.buildApiUrl(banners.get(i).getImage()));
                visibleBanners.add(banners.get(i));
            }
        }
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                LogUtils.logDebug("OnBannerClick");
                // Global fast-click guard from ScreenUtils, applied before any banner type is
                // handled; picture banners add their own 2000 ms window on top.
                if (ScreenUtils.isFastClick()) {
                    return;
                }
                // Valid because images and visibleBanners were filled in the same loop, so
                // carousel position i is visibleBanners entry i.
                String type = visibleBanners.get(position).getType();
                if ("subscription".equals(type)) {
                    boolean isVip = AppDataManager.getInstance().isPremium();
                    if (isVip) {
                        ToastUtils.showShortToast(getContext(),
                                getString(R.string.you_are_already_a_vip));
                    } else {
                        // 跳转到订阅页面
                        Intent toSub = new Intent(getActivity(), SubActivity.class);
                        startActivity(toSub);
                    }
                } else if ("remove_ads_banner".equalsIgnoreCase(type)) {
                    // 支付流程
                    FragmentActivity activity = getActivity();
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).purchaseNoAds();
                    }
                } else if ("daily".equalsIgnoreCase(type)) {
                    // daily
                    MainActivity mainActivity = (MainActivity) getActivity();
                    if (mainActivity != null) {
                        // Switches MainActivity to tab index 3, the same index that
                        // home_daily_more uses.
                        mainActivity.selectTab(3);
                    }
                } else if ("collections".equalsIgnoreCase(type)) {
                    // collections
                    String themeUuid = visibleBanners.get(position).getTarget().getTheme_uuid();
                    if (!TextUtils.isEmpty(themeUuid)) {
                        // Looks the uuid up case-insensitively in themes, which loadPictureData
                        // filled from pictureData.Theme, and opens the first match. An empty uuid
                        // or an unknown theme does nothing.
                        for (int i = 0; i < themes.size(); i++) {
                            if (themeUuid.equalsIgnoreCase(themes.get(i).ThemeUuid)) {
                                FeaturedContentActivity.start(getActivity(), themes.get(i));
                                return;
                            }
                        }
                    }
                } else if ("picture".equalsIgnoreCase(type)) {
                    // 防抖处理
                    long currentTime = System.currentTimeMillis();
                    // Example: a click at 10.0 s sets the stamp, a second at 11.5 s is dropped
                    // (1500 < 2000), and a third at 12.1 s is accepted.
                    if (currentTime - lastPictureClickTime < 2000) {
                        // 屏蔽快速点击
                        return;
                    }
                    lastPictureClickTime = currentTime;

                    String pictureUuid = visibleBanners.get(position).getTarget().getPicture_uuid();

                    // pictureOpener is created in the first onResume, so a click before that is
                    // ignored. An unknown picture uuid (findItemByUuid returns null) also does
                    // nothing; the record may be null for a never-started picture.
                    if (pictureOpener != null) {
                        ItemInfo itemInfo = AppDataManager.getInstance().findItemByUuid(pictureUuid);
                        Record record = null;
                        if (itemInfo != null) {
                            record =
                                    GreenDaoManager.getInstance().getRecord(itemInfo.Uuid);
                        }
                        if (itemInfo != null) {
                            pictureOpener.onItemClick(itemInfo, record);
                        }
                    }

                } else if ("reference_link".equalsIgnoreCase(type)) {
                    String url = visibleBanners.get(position).getTarget().getReference_link();
                    // Web URLs go to an ACTION_VIEW intent. Any other non-null string is handed to
                    // ScreenUtils.openExternal, and a null link does nothing.
                    if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } else if (url != null) {
                        ScreenUtils.openExternal(getActivity(), url);
                    }

                } else {
                    // categoryId --> check in tabs
                    if (pictureData == null) {
                        showToast(getString(R.string.CheckNetwork));
                        return;
                    }

                    BannerData.Target target = visibleBanners.get(position).getTarget();
                    if (target == null || TextUtils.isEmpty(target.getCategoryUuid())) {
                        return;
                    }
                    List<CategoryBean> categoryBeans = pictureData.Category;
                    for (int i = 0; i < categoryBeans.size(); i++) {
                        if (categoryBeans.get(i).CategoryUuid.equals(target.getCategoryUuid())) {
                            // 滚动到 category
                            appBar.setExpanded(false, true);
                            viewPager.setCurrentItem(i);
                        }
                    }
                }
            }
        });
        // Starts auto-play with a 3000 ms delay between pages, using BannerImageLoader to fetch
        // each URL built above.
        banner.setImages(images)
                .setDelayTime(3000)
                .setBannerStyle(0)
                .setImageLoader(new BannerImageLoader())
                .start();

        indicatorParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Converts 10 dp to pixels with the current display metrics; for example, at a density of
        // 2.0 the margin is 20 px.
        indicatorParams.rightMargin = (int) (TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                        getResources().getDisplayMetrics()));

        indicatorLayout = rootView.findViewById(R.id.indicator);
        // Clearing first keeps dots from piling up when setupBanners runs again after a reload.
        indicatorLayout.removeAllViews();
        indicatorViews = new ArrayList<ImageView>();
        for (int i = 0; i < images.size(); i++) {
            ImageView point = new ImageView(context);
            point.setImageResource(R.drawable.banner_selector);

            indicatorLayout.addView(point, indicatorParams);
            indicatorViews.add(point);
        }

        // With no banner to show there is no indicator to select.
        if (indicatorViews.size() > 0) {
            ((ImageView) indicatorViews.get(bannerPosition)).setSelected(true);
        }
        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The modulo keeps the index inside the dot list whatever page number the Banner
                // reports. The previous dot goes back to the shared params, and therefore to
                // normal width, before bannerPosition is updated.
                ImageView pointBefore =
                        (ImageView) indicatorViews.get(bannerPosition % indicatorViews.size());
                pointBefore.setSelected(false);
                pointBefore.setLayoutParams(indicatorParams);
                bannerPosition = position;
                // Only the selected dot is widened, so it gets params of its own.
                LinearLayout.LayoutParams selectedParams = new LinearLayout.LayoutParams(indicatorParams);
                selectedParams.width = ScreenUtils.dpToPx(context, 23);
                ImageView pointAfter =
                        (ImageView) indicatorViews.get(bannerPosition % indicatorViews.size());
                pointAfter.setLayoutParams(selectedParams);
                pointAfter.setSelected(true);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The cast assumes the host is MainActivity; the anonymous Runnables below capture this
        // local to call onAdReturn later.
        MainActivity activity = (MainActivity) getActivity();
        switch (view.getId()) {

            case R.id.home_daily_more: {
                LogUtils.logInfo("rx", "home_daily_more");
                activity.selectTab(3);
                // 进入daily
                AppDataManager.getInstance().setAdVisible(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.onAdReturn();
                    }
                }, 500);
                AnalyticsEvents.trackSearch("home_daily_more");
                break;
            }
            case R.id.root_layout: {
                LogUtils.logInfo("rx", "collections root_layout");
                // Does nothing until setupFeature has found a theme.
                if (featuredTheme != null) {
                    AppDataManager.getInstance().setAdVisible(true);
                    FeaturedContentActivity.start(getActivity(), featuredTheme);
                    AnalyticsEvents.trackSearch("home_collection");
                }
                break;
            }
            case R.id.home_collections_more: {
                LogUtils.logInfo("rx", "home_collections_more");
                activity.selectTab(1);
                // 进入 collection
                AppDataManager.getInstance().setAdVisible(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.onAdReturn();
                    }
                }, 500);
                AnalyticsEvents.trackSearch("home_collection_more");
                break;
            }
            // Both today views open item 0 of the sorted daily list; the real image is the one
            // shown once today's picture has progress.
            case R.id.home_daily_today_img:
            case R.id.home_daily_today_img_real: {
                LogUtils.logInfo("rx", "home_daily_today_img");
                if (dailyItems != null && dailyItems.size() > 0) {
                    ItemInfo todayInfo = (ItemInfo) dailyItems.get(0);
                    openDailyPicture(todayInfo);
                }
                break;
            }
            case R.id.home_daily_yesterday_img:
                LogUtils.logInfo("rx", "home_daily_yesterday_img");
                // Needs at least two items, because yesterday is index 1.
                if (dailyItems != null && dailyItems.size() > 1) {
                    ItemInfo yesterdayInfo = (ItemInfo) dailyItems.get(1);
                    openDailyPicture(yesterdayInfo);
                }
                break;

            default:
                break;
        }
    }

    private void openDailyPicture(ItemInfo itemInfo) {
        // The record is looked up before the debounce check so it can decide whether an offline
        // open is allowed.
        Record record = GreenDaoManager.getInstance().getRecord(itemInfo.Uuid);
        // 防抖处理
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 2000) {
            // 屏蔽快速点击
            return;
        }
        lastClickTime = currentTime;

        boolean isOnline = NetworkHelper.isNetworkAvailable(context);
        // Offline opening is allowed only when the picture already has saved progress; otherwise a
        // network hint is shown and nothing opens.
        boolean hasInProgress = (record != null && record.getProgressSize() > 0);

        if (!isOnline && !hasInProgress) {
            ToastUtils.showStaticToast(getString(R.string.CheckNetwork), Toast.LENGTH_SHORT);
            return;
        }
        AnalyticsEvents.trackSearch("home_daily");
        // pictureOpener must already exist, meaning onResume has run; it receives a null record
        // for a picture never started.
        pictureOpener.onItemClick(itemInfo, record);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with registerLocaleReceiver in initViews, so each created view registers exactly
        // one receiver and this call removes it.
        getActivity().unregisterReceiver(localeReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pictureOpener == null) {
            // Created once and kept across resumes; it assumes the fragment context is an
            // Activity.
            pictureOpener = new FunItemClickHelper((Activity) context);
        }
        // When the fragment is the page the user sees, reloading the current tab picks up progress
        // made in the painting screen. Together with pendingPosition, this returns the list to the
        // item that was opened.
        if (getUserVisibleHint()) {
            // 本页是用户可见的
            // 若从拼图页返回，用户所见tab为可见的
            refreshCurrentTab();
        }
        hideAdIfVip();
        refreshTop10();
        refreshTodayNew();
        // The rows, daily cards and GIF are rebuilt on every resume so their progress covers and
        // premium state stay current.
        refreshDaily();

        setupSubGif();

        // Premium users do not see the star counter; for everyone else the count is re-read each
        // resume because purchases or ads may have changed it.
        if (AppDataManager.getInstance().isPremium()) {
            starLayout.setVisibility(View.GONE);
        } else {
            starLayout.setVisibility(View.VISIBLE);
            updateStarCount();
        }
    }

    /**
     * Looks views up again on each call and re-attaches the click listener; the close button is
     * always hidden here. The GIF container is visible only for non-premium users, and the asset
     * GIF loads only if GifSupport.canLoad allows it.
     */
    private void setupSubGif() {
        subGifContainer = rootView.findViewById(R.id.home_sub_gif_container);
        subGifImage = rootView.findViewById(R.id.home_sub_gif_image);
        subGifImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).openSubscription();
                }
            }
        });

        closeGifButton = rootView.findViewById(R.id.closeGifBtn);
        closeGifButton.setVisibility(View.GONE);

        if (!AppDataManager.getInstance().isPremium()) {
            subGifContainer.setVisibility(View.VISIBLE);
            if (GifSupport.canLoad(getActivity())) {
                GlideHelper.with(this)
                        .load("file:///android_asset/gif/home_sub.gif")
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.bg_placeholder_square)
                                .dontTransform())
                        .into(subGifImage);
            }
        } else {
            subGifContainer.setVisibility(View.GONE);
        }
    }

    private void refreshCurrentTab() {
        int position = getSelectedTabPosition();
        Log.d("MainFragment", "updateRvWhenDrawBack position: " + position);
        // -1 means no tab is checked or the lookup failed, so there is nothing to reload.
        if (position >= 0) {
            updateItemData(position);
        }
    }

    private int getSelectedTabPosition() {
        try {
            // With nothing checked, the id is -1 and the lookup finds no view, so indexOfChild
            // returns -1. The catch also returns -1 for failures such as tabGroup not yet being
            // assigned.
            int radioButtonId = tabGroup.getCheckedRadioButtonId();
            View radioButton = tabGroup.findViewById(radioButtonId);
            return tabGroup.indexOfChild(radioButton);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logInfoTag("MainFragment", "getSelectedTabPosition error");
            return -1;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.logDebug("MainFragment setUserVisibleHint: " + isVisibleToUser);
        // ViewPager adapters can call this before onCreateView, so everything here waits for
        // initialized. Missing banners or picture data are reloaded, which covers data that was
        // not ready during initViews.
        if (isVisibleToUser && initialized) {
            refreshCurrentTab();
            if (banners.size() < 1) {
                loadBanners();
            }
            if (pictureData == null) {
                // Only reloads pictureData and the tabs; the theme row and featured card set up in
                // initViews are not rebuilt here.
                loadPictureData();
                Log.w("MainFragment", "Picture 的数据为空，并且重新加载ui");
            }
            hideAdIfVip();
            refreshTop10();
            refreshTodayNew();
            refreshDaily();
            setupSubGif();
        }
    }

    private void refreshDaily() {
        setupDaily();
    }

    private void dispatchActivityScroll(boolean isActive, int distance) {
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            // true forwards the distance to onScrollChanged, and false to hideBottomBarBy;
            // tabListener only ever passes false.
            if (isActive) {
                ((MainActivity) activity).onScrollChanged(distance);
            } else {
                ((MainActivity) activity).hideBottomBarBy(distance);
            }
        }
    }

    private void refreshTodayNew() {
        // Replaces the row's items with freshly paired records so progress covers update;
        // setupTodayNew must have created the adapter first.
        todayNewAdapter.setItems(getTodayNewData());
        todayNewAdapter.notifyDataSetChanged();
    }

    private void refreshTop10() {
        // Same as refreshTodayNew, but for the Top 10 row; getTop10Data may also reload
        // pictureData if topCategory is still unknown.
        top10Adapter.setItems(getTop10Data());
        top10Adapter.notifyDataSetChanged();
    }

    /**
     * Only ever hides the container. Showing it is left to the ad-loaded callback in
     * setupNativeAd.
     */
    private void hideAdIfVip() {
        if (nativeAdContainer == null) {
            Log.d("home native ad", "adContainer is null");
            return;
        }
        // whether vip hide ad
        if (AppDataManager.getInstance().isPremium() || AppDataManager.getInstance().isRemoveAds()) {
            nativeAdContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 加载素材数据，建立分类 tab 并保存 Theme 列表
     */
    private void loadPictureData() {
        LogUtils.logInfo("rx", "initPictureData");
        pictureData = AppDataManager.getInstance().getPictureData();
        // pictureData is stored even when isSuccess is false; only successful data builds tabs and
        // fills themes.
        if (pictureData != null && pictureData.isSuccess) {
            LogUtils.logInfo("MainFragment", "素材的时间戳" + pictureData.Timestamp);
            prepareTabs();
            // 保存theme 主题
            try {
                // themes is cleared before refilling so repeated loads do not duplicate entries. A
                // null Theme list makes addAll throw, which the catch logs, leaving themes empty.
                themes.clear();
                themes.addAll(pictureData.Theme);
            } catch (Exception e1) {
                LogUtils.logError("init Collections Error");
            }
        }
    }

    /**
     * Splits the category list: the category with the fixed uuid is kept aside in topCategory, and
     * pictureData.Category is replaced with the rest. Every later index into Category (tabs,
     * buildSortedPairs, updateItemData, selectCategoryForType) therefore refers to the filtered
     * list. Example: [A, T, B] with T matching becomes [A, B], tab 0 is A and tab 1 is B.
     */
    private void prepareTabs() {
        if (pictureData == null) {
            LogUtils.logInfo("rx", "setupTabs data wrong");
            return;
        }
        if (pictureData.isSuccess) {
            List<CategoryBean> tempCategory = new ArrayList<CategoryBean>();
            for (CategoryBean categoryBean : pictureData.Category) {
                // Every CategoryUuid must be non-null here, since it is the receiver of
                // equalsIgnoreCase. On a second pass T is already gone, so topCategory keeps its
                // earlier value.
                if (!categoryBean.CategoryUuid.equalsIgnoreCase("2edbba56da")) {
                    tempCategory.add(categoryBean);
                } else {
                    // 热门
                    topCategory = categoryBean;
                }
            }
            pictureData.Category = tempCategory;
            // With no categories left, the tabs and pager are left as they were.
            if (tempCategory.size() < 1) {
                return;
            }
            setupTabs(tempCategory);
        }
    }

    private void setupTodayNew() {
        todayNewRecyclerView =
                rootView.findViewById(R.id.home_today_new_recyclerview);
        todayNewAdapter = new TopTenAdapter(getActivity());
        todayNewAdapter.setItems(getTodayNewData());
        todayNewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, ItemInfo itemInfo, Record record) {
                // A negative position means no real item was clicked and is ignored; the debounce
                // and offline rules then match openDailyPicture.
                if (position < 0) {
                    return;
                }
                // 防抖处理
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastClickTime < 2000) {
                    // 屏蔽快速点击
                    return;
                }
                lastClickTime = currentTime;

                boolean isOnline = NetworkHelper.isNetworkAvailable(context);
                boolean hasInProgress = (record != null && record.getProgressSize() > 0);

                if (!isOnline && !hasInProgress) {
                    ToastUtils.showStaticToast(getString(R.string.CheckNetwork), Toast.LENGTH_SHORT);
                    return;
                }
                AnalyticsEvents.trackSearch("home_topTodayUpdate");
                pictureOpener.onItemClick(itemInfo, record);
            }
        });

        todayNewAdapter.setOnMoreClickListener(new TopTenAdapter.MoreClickListener() {
            @Override
            public void onMoreClick() {
                // Jumps to the tab whose category has the fixed uuid that getTodayNewData also
                // reads, collapsing the app bar so the tab is visible. It needs pictureData to be
                // loaded.
                List<CategoryBean> categoryBeans = pictureData.Category;
                for (int i = 0; i < categoryBeans.size(); i++) {
                    if (categoryBeans.get(i).CategoryUuid.equals("0122c0cc2958a3eb")) {
                        // 滚动到 category
                        appBar.setExpanded(false, true);
                        viewPager.setCurrentItem(i);
                    }
                }

                AnalyticsEvents.trackSearch("home_topTodayUpdate_more");
            }
        });

        // A horizontal divider drawable separates the cells; the same decoration is built for the
        // Top 10 and theme rows.
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(getActivity(), DividerItemDecoration.HORIZONTAL);

        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(),
                R.drawable.home_top10_divider));
        todayNewRecyclerView.addItemDecoration(dividerItemDecoration);

        todayNewRecyclerView.setLayoutManager(
                new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        todayNewRecyclerView.setAdapter(todayNewAdapter);
    }

    private void setupTop10() {
        TextView textView = rootView.findViewById(R.id.home_top10_tv);
        // The title uses topCategory's localized name only if prepareTabs or getTop10Data has
        // found it; otherwise the layout's own text stays.
        if (topCategory != null) {
            textView.setText(topCategory.Localization.getTranslate());
        }

        top10Recycler = rootView.findViewById(R.id.home_top10_recyclerview);
        top10Adapter = new TopTenAdapter(getActivity());
        top10Adapter.setItems(getTop10Data());
        top10Adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, ItemInfo itemInfo, Record record) {
                if (position < 0) {
                    return;
                }
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastClickTime < 2000) {
                    // 屏蔽快速点击
                    return;
                }
                lastClickTime = currentTime;
                boolean isOnline = NetworkHelper.isNetworkAvailable(context);
                boolean hasInProgress = (record != null && record.getProgressSize() > 0);

                if (!isOnline && !hasInProgress) {
                    ToastUtils.showStaticToast(getString(R.string.CheckNetwork), Toast.LENGTH_SHORT);
                    return;
                }
                AnalyticsEvents.trackSearch("home_top10");
                pictureOpener.onItemClick(itemInfo, record);
            }
        });

        top10Adapter.setOnMoreClickListener(new TopTenAdapter.MoreClickListener() {
            @Override
            public void onMoreClick() {
                // Switches MainActivity to tab index 2, then applies the same delayed onAdReturn
                // pattern as the other more links.
                MainActivity activity = (MainActivity) getActivity();
                activity.selectTab(2);
                AppDataManager.getInstance().setAdVisible(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.onAdReturn();
                    }
                }, 500);
                AnalyticsEvents.trackSearch("home_top10_more");
            }
        });

        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(getActivity(), DividerItemDecoration.HORIZONTAL);

        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(),
                R.drawable.home_top10_divider));
        top10Recycler.addItemDecoration(dividerItemDecoration);

        top10Recycler.setLayoutManager(
                new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        top10Recycler.setAdapter(top10Adapter);
    }

    private void updateStarCount() {
        // The star total is read from RatingHelper storage each time, so the label matches
        // whatever was last added.
        int scoreStar = RatingHelper.getStarCount(getContext());
        starCount.setText(String.valueOf(scoreStar));
    }

    private void purchaseStars() {
        // Without a ready billing client, the user is offered a rewarded ad instead. Any exception
        // from that call, such as a host that is not MainActivity, shows a service error toast.
        if (purchaseManager == null || !purchaseManager.isReady()) {
            try {
                ((MainActivity) getActivity()).showRewardAd();
            } catch (Exception e) {
                ToastUtils.showShortToast(getContext(),
                        getString(R.string.totast_google_service_error));
            }
            return;
        }
        // The listener is replaced on each purchase attempt. Cancelling also falls back to the
        // rewarded ad.
        purchaseManager.setPurchaseUpdatedListener(new PurchaseHandler() {
            @Override
            public void onUserCancelled() {
                try {
                    ((MainActivity) getActivity()).showRewardAd();
                } catch (Exception e) {
                    ToastUtils.showShortToast(getContext(),
                            getString(R.string.totast_google_service_error));
                }
            }

            @Override
            public void onPicturesUnlocked() {

            }

            @Override
            public void onPurchaseRecorded(String productId, double p, String iso, String s1) {
                // Only this product id credits stars: 100 are added, then the label is refreshed.
                // Other product ids are ignored here.
                if ("com.qybteck.color.by.number.paint.stars".equals(productId)) {
                    int gotStars = 100;
                    RatingHelper.addStars(gotStars);
                    updateStarCount();
                }
            }

            @Override
            public void setStepsUnlocked(boolean unlocked) {

            }
        });

        // Starts the purchase for the same product id the listener checks; the third argument is
        // passed as false.
        purchaseManager.purchaseProduct(getActivity(),
                "com.qybteck.color.by.number.paint.stars",
                false);
    }

    /**
     * 设置Top Today New  数据
     * 取与最新素材时间戳同一天的数据
     * @return
     */
    private List getTodayNewData() {
        List list = new ArrayList<Pair<ItemInfo, Record>>();
        if (pictureData == null) {
            LogUtils.logInfo("rx", "getTopTodayData not ready");
            return list;
        }
        CategoryBean topTodayCategory = null;
        // Searches the filtered category list for the fixed Today New uuid; if no category
        // matches, the method returns an empty list and the row shows nothing.
        for (CategoryBean categoryBean : pictureData.Category) {
            if (categoryBean.CategoryUuid.equalsIgnoreCase("0122c0cc2958a3eb")) {
                topTodayCategory = categoryBean;
                break;
            }
        }

        if (topTodayCategory != null) {
            List<ItemInfo> itemTodayList = topTodayCategory.getSortList();

            List<ItemInfo> todayItems = new ArrayList<>();

            for (ItemInfo itemInfo : itemTodayList) {
                // Both timestamps are treated as seconds and multiplied by 1000L to get
                // milliseconds; the long literal makes the product a long, so large second values
                // cannot overflow int. Only items posted on the same day as the latest timestamp
                // are kept.
                if (DateUtils.isSameDay(AppDataManager.getInstance().getLatestTimestamp() * 1000L, itemInfo.Timestamp * 1000L)) {
                    todayItems.add(itemInfo);
                }
            }
            List<ItemInfo> items = new ArrayList<>(todayItems);
            // One GreenDaoManager lookup per item; a null record means the picture has not been
            // started.
            for (ItemInfo itemInfo : items) {
                Record record =
                        GreenDaoManager.getInstance().getRecord(itemInfo.Uuid);
                list.add(new Pair<ItemInfo, Record>(itemInfo, record));
            }
        }

        return list;
    }

    /**
     * 设置 Top Ten 数据
     * @return
     */
    private List getTop10Data() {
        List list = new ArrayList<Pair<ItemInfo, Record>>();
        // If prepareTabs has not found the top category, this re-reads picture data (overwriting
        // the pictureData field) and searches its Category list. It finds the category only if
        // that list still contains it, because prepareTabs removes it from the filtered list.
        if (topCategory == null) {
            pictureData = AppDataManager.getInstance().getPictureData();
            if (pictureData != null) {
                for (CategoryBean categoryBean : pictureData.Category) {
                    if (categoryBean.CategoryUuid.equalsIgnoreCase("2edbba56da")) {
                        topCategory = categoryBean;
                        break;
                    }
                }
            }
        }
        if (topCategory != null) {
            // Copying the sorted list means later changes to the category's list do not affect
            // this loop.
            List<ItemInfo> items = new ArrayList<>(topCategory.getSortList());
            for (ItemInfo itemInfo : items) {
                Record record =
                        GreenDaoManager.getInstance().getRecord(itemInfo.Uuid);
                list.add(new Pair<ItemInfo, Record>(itemInfo, record));
            }
        } else {
            LogUtils.logInfo("rx", "getTop10Data not ready");
        }
        return list;
    }

    private void setupHomeThemes() {

        homeThemesRecyclerView = rootView.findViewById(R.id.home_themes_recyclerView);
        // Without picture data the RecyclerView gets no adapter and themeAdapter stays null;
        // nothing shown here rebuilds the row later.
        if (pictureData == null) {
            LogUtils.logInfo("rx", "initHomeThemes data wrong");
            return;
        }

        themeAdapter = new ThemeAdapter(getActivity(), R.layout.home_theme_item,
                pictureData.Collection);
        themeAdapter.setOnRecyclerViewItemClickListener(new BaseGroupAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes pictureData.Collection, the same list given to the adapter.
                // The analytics event name uses the collection's English name.
                CollectionBean themeBean = pictureData.Collection.get(position);
                AnalyticsEvents.trackSearch("home_theme_" + themeBean.getName().en);
                // home theme activity
                HomeThemeActivity.start(getActivity(), themeBean);
                AppDataManager.getInstance().setAdVisible(true);
            }
        });

        // 分割线
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(getActivity(), DividerItemDecoration.HORIZONTAL);

        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(),
                R.drawable.home_top10_divider));
        homeThemesRecyclerView.addItemDecoration(dividerItemDecoration);

        homeThemesRecyclerView.setLayoutManager(
                new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        homeThemesRecyclerView.setAdapter(themeAdapter);
    }

    private void setupTabs(List categories) {

        // Clearing the views and both parallel lists makes this repeatable, which the locale
        // receiver relies on.
        tabGroup.removeAllViews();
        tabTitles.clear();
        tabViews.clear();
        // All records are loaded once and matched per item by uuid, instead of querying the
        // database for every item.
        List records = loadAllRecords();
        Context context = getContext();
        int px8 = DensityUtil.dpToPx(context, 8);
        int px3 = DensityUtil.dpToPx(context, 3);
        int px4 = DensityUtil.dpToPx(context, 4);

        for (int i = 0; i < categories.size(); i++) {
            String tabStr = ((CategoryBean) categories.get(i)).Localization.getTranslate();
            TabRadioButton tabRb = new TabRadioButton(context);
            tabRb.setText(tabStr);
            tabRb.setPadding(px8, px4, px8, px4);
            tabRb.setButtonDrawable(null);
            tabRb.setTextSize(16);
            tabRb.setBackground(
                    ContextCompat.getDrawable(context, R.drawable.tab_selector));
            tabRb.setTextColor(ContextCompat.getColorStateList(context, R.color.tab_text_colors));
            // Only the tab at index 1 gets the hot icon, with 3 dp between icon and text.
            if (i == 1) {
                // 热门：位置为1的 tab 加图标
                tabRb.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(context, R.drawable.tab_hot_icon), null, null, null);
                tabRb.setCompoundDrawablePadding(px3);
            }

            tabGroup.addView(tabRb, new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            tabTitles.add(tabStr);

            // viewPager 装载的view
            MainTabView mainTabView = new MainTabView(context);
            // Each page is filled immediately from the records loaded above; updateItemData later
            // refreshes the selected page in the background.
            mainTabView.setData(buildSortedPairs(i, records));
            mainTabView.setOnTabListener(tabListener);
            tabViews.add(mainTabView);
        }

        // 默认选中第一个
        tabGroup.getChildAt(0).performClick();
        tabGroup.setOnCheckedChangeListener(tabCheckedListener);

        // The pager adapter takes the same tabViews and tabTitles lists, so page i is radio button
        // i.
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(tabViews, tabTitles);
        viewPager.setAdapter(pagerAdapter);

        // 关键：设置预加载页数为1（相邻的左右1页也预加载）
        viewPager.setOffscreenPageLimit(1);

        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // 同步 tab 选中状态时暂时移除监听，避免重复回调
                tabGroup.setOnCheckedChangeListener(null);
                tabGroup.getChildAt(position).performClick();
                tabGroup.setOnCheckedChangeListener(tabCheckedListener);
                scrollTabIntoView(position);
                // The page is reloaded, the tab centred and the top button updated after every
                // page change, whether it came from a swipe or from a tab click.
                onTabSelected(position);
                updateTopButtonVisibility();
            }
        });
    }

    private void updateTopButtonVisibility() {
        int position = getSelectedTabPosition();
        if (position == -1) {
            return;
        }
        // The button follows the newly shown page's scroll state, using the same more-than-one
        // rule as tabListener.
        MainTabView mainTabView = (MainTabView) tabViews.get(position);
        int firstVisiblePosition = mainTabView.getFirstVisibleItemPosition();

        if (firstVisiblePosition > 1) {
            scrollTopView.setVisibility(View.VISIBLE);
        } else {
            scrollTopView.setVisibility(View.GONE);
        }
    }

    private List buildSortedPairs(int position, List records) {
        // The position indexes the filtered category list. The match is a linear search, so cost
        // grows with items times records.
        List<ItemInfo> itemInfos = pictureData.Category.get(position).getSortList();
        List pairs = new ArrayList<Pair<ItemInfo, Record>>();

        for (ItemInfo itemInfo : itemInfos) {
            Record record = findRecordByUuid(records, itemInfo.Uuid);
            pairs.add(new Pair<ItemInfo, Record>(itemInfo, record));
        }

        return pairs;
    }

    private List loadAllRecords() {
        return GreenDaoManager.getInstance().getAllRecord();
    }

    private MainActivity getMainActivity() {
        FragmentActivity activity = getActivity();
        // A null activity (fragment detached) also fails instanceof, so this throws in that case
        // too.
        if (activity instanceof MainActivity) {
            return (MainActivity) activity;
        }
        throw new RuntimeException("Can not find host activity");
    }

    // 1. 把 RadioGroup 的选中状态交给 ViewPager 去处理
    // 2. ViewPager 的页面切换出处理 RadioGroup 的选中状态
    // 3. ViewPager 的页面切换监听处理 item 刷新逻辑
    private void scrollTabIntoView(int position) {

        // 将点击的Tab设置为居中，让RadioGroup平滑滚动
        tabScrollView.post(new Runnable() {
            @Override
            public void run() {

                // 屏幕宽度
                Integer layoutWidth =
                        DensityUtil.getScreenSize(MainFragment.this.context).first;

                // Runs in a post so the button has been laid out and getLeft and getWidth are
                // valid. It centres the tab against the screen width, which matches the visible
                // area when the scroll view spans the full screen.
                View radioButton = tabGroup.getChildAt(position);

                // 当前RadioButton离RadioGroup最左边的距离
                float offsetX = radioButton.getLeft() - tabScrollView.getScrollX();
                // RadioButton距离窗口中心的距离
                float willOffsetX = offsetX + radioButton.getWidth() * 0.5f;

                // Example: screen 1080 px, button left 900, width 200, scrollX 100. offsetX = 800,
                // the button centre on screen = 900, the target is 540, so center = -360 and
                // newLocation = 100 + 360 = 460. The button's centre then sits at 1000 - 460 =
                // 540.
                float targetCenter = layoutWidth * 0.5f;

                // 当前页面可视区域中心 和 被选中Tab 的中心需要偏移的距离
                float center = targetCenter - willOffsetX;

                // 经过平移操作之后，这个Tab展示在HorizontalScrollView的位置
                float newLocation = tabScrollView.getScrollX() - center;

                tabScrollView.smoothScrollTo((int) (newLocation), 0);
            }
        });
    }

    private void onTabSelected(int position) {
        updateItemData(position);
    }

    private void updateItemData(int tabPosition) {

        // Tabs may not exist yet, for example when picture data failed to load, so this returns
        // before indexing tabViews.
        if (tabViews == null || tabViews.size() <= 0) {
            LogUtils.logInfoTag("MainFragment", "updateItemData position :" + tabPosition + " fragments is empty");
            return;
        }
        // tabPosition must be a valid index into the filtered category list; an empty category
        // leaves the page unchanged.
        List<ItemInfo> itemInfos = pictureData.Category.get(tabPosition).getSortList();
        if (itemInfos == null || itemInfos.size() <= 0) {
            LogUtils.logInfoTag("MainFragment", "updateItemData position :" + tabPosition + " currentTabItems is empty");
            return;
        }

        // The list is copied on the main thread so the background loop does not iterate the
        // category's own list.
        List<ItemInfo> currentTabItems = new ArrayList<ItemInfo>(itemInfos);

        // 异步构建Pair对象列表（在后台线程）
        new AsyncTask<List<ItemInfo>, Void, List<Pair<ItemInfo, Record>>>() {
            @Override
            protected List<Pair<ItemInfo, Record>> doInBackground(List<ItemInfo>... params) {
                // 在后台线程构建Pair对象
                List<ItemInfo> items = params[0];
                List<Record> allRecords = loadAllRecords(); // 加载记录可能耗时

                List<Pair<ItemInfo, Record>> resultPairs = new ArrayList<>();
                for (ItemInfo itemInfo : items) {
                    Record record = findRecordByUuid(allRecords, itemInfo.Uuid);
                    resultPairs.add(new Pair<>(itemInfo, record));
                }
                return resultPairs;
            }

            @Override
            protected void onPostExecute(List<Pair<ItemInfo, Record>> pairs) {
                super.onPostExecute(pairs);
                // 在主线程提交结果
                MainTabView mainTabView = (MainTabView) tabViews.get(tabPosition);
                mainTabView.setData(pairs);
                LogUtils.logDebug(
                        "Main Adapter update tab position: " + tabPosition + " lastPosition: " + pendingPosition);

                // After returning from a picture opened in this tab, the list scrolls back to that
                // item; otherwise it goes to the top. Resetting pendingPosition makes the restore
                // happen only once.
                if (pendingPosition > -1) {
                    mainTabView.scrollToPosition(pendingPosition);
                } else {
                    mainTabView.scrollToTop();
                }
                pendingPosition = -1;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentTabItems);
    }

    /**
     * Case-insensitive linear search that returns the first record whose uuid matches. A null or
     * empty list, or no match, returns null, which callers treat as a picture that has not been
     * started.
     */
    private Record findRecordByUuid(List records, String itemUuid) {
        if (records == null || records.size() <= 0) {
            return null;
        }
        Iterator recordIterator = records.iterator();

        while (recordIterator.hasNext()) {
            Record record = (Record) recordIterator.next();
            if (record.getUuid().equalsIgnoreCase(itemUuid)) {
                return record;
            }
        }
        return null;
    }

    private void scrollCurrentTabToTop() {
        int position = getSelectedTabPosition();
        // Does nothing when no tab is checked.
        if (position != -1) {
            MainTabView mainTabView = (MainTabView) tabViews.get(position);
            mainTabView.smoothScrollToTop();
        }
    }

    /**
     *  MainTabView  OnItemClickListener
     */
    public void onPictureItemClick(int position, ItemInfo itemInfo, Record record) {
        if (position < 0) {
            return;
        }
        // 防抖处理
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 2000) {
            // 屏蔽快速点击
            return;
        }
        lastClickTime = currentTime;

        // Stored before the offline check, so even a blocked click leaves the position set until
        // the next tab reload or tab change clears it.
        pendingPosition = position;

        boolean isOnline = NetworkHelper.isNetworkAvailable(context);
        boolean hasInProgress = (record != null && record.getProgressSize() > 0);

        if (!isOnline && !hasInProgress) {
            ToastUtils.showStaticToast(getString(R.string.CheckNetwork), Toast.LENGTH_SHORT);
            return;
        }
        // pictureOpener must have been created by onResume before any list click can reach here.
        pictureOpener.onItemClick(itemInfo, record);
    }

    private void onStarLayoutClick(View v) {
        AnalyticsEvents.trackAddToCart();
        purchaseStars();
    }

    /**
     * Chooses the cover by progress. With no record, no progress or no saved image path, the
     * remote preview is shown. A completed twin picture whose magic is 0 shows the saved image. A
     * completed picture with a background file shows the completed preview, or the background file
     * if there is no completed preview URL. A completed picture without that file uses the remote
     * completed preview if one exists. Any other case, such as in progress, shows the saved image
     * path.
     */
    private void loadCoverImage(ImageView view, ItemInfo itemInfo) {
        Record record = GreenDaoManager.getInstance().getRecord(itemInfo.Uuid);
        String thumbLarge = NetworkHelper.buildApiUrl(itemInfo.Art_cover_preview_l);
        // The activity is used as the context for the texture folder lookup below.
        Context context = getActivity();

        if (record == null || record.getProgressSize() == 0
                || TextUtils.isEmpty(record.getImgPath())) {
            if (GifSupport.canLoad(getActivity())) {
                GlideHelper.with(this)
                        .load(thumbLarge)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.bg_placeholder_square)
                                .dontTransform())
                        .into(view);
            }
            return;
        }
        File folder = FileUtils.getTextureFolder(context);
        File background = FileUtils.getBackgroundFile(folder.getAbsolutePath(), itemInfo.Uuid);
        // The twin case requires both the art type "twin" (any case) and getMagic() equal to 0.
        boolean isTwin = "twin".equalsIgnoreCase(itemInfo.Art_type) &&
                record.getMagic() == 0;

        if (record.isCurrentComplete() && isTwin) {
            GifSupport.loadPath(record.getImgPath(), view);
        } else if (record.isCurrentComplete() && background.exists()) {
            if (TextUtils.isEmpty(itemInfo.Art_complete_preview_l)) {
                GifSupport.loadFile(background, view);
                return;
            }
            String thumbCompleted =
                    NetworkHelper.buildApiUrl(itemInfo.Art_complete_preview_l);
            if (GifSupport.canLoad(getActivity())) {
                GlideHelper.with(this)
                        .load(thumbCompleted)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.bg_placeholder_square)
                                .dontTransform())
                        .into(view);
            }
            return;
        } else if (record.isCurrentComplete() && !TextUtils.isEmpty(itemInfo.Art_complete_preview_l)) {
            String thumbCompleted =
                    NetworkHelper.buildApiUrl(itemInfo.Art_complete_preview_l);
            if (GifSupport.canLoad(getActivity())) {
                GlideHelper.with(this)
                        .load(thumbCompleted)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.bg_placeholder_square)
                                .dontTransform())
                        .into(view);
            }
            return;
        } else {
            GifSupport.loadPath(record.getImgPath(), view);
        }
    }
}
