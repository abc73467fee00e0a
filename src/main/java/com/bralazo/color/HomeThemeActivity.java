/*
 * Shows one picture collection, passed in as an intent extra, as a screen with a header, a large
 * cover image, a horizontal strip of the other collections and a two-column grid of its pictures,
 * each paired with its saved progress record. initViews reads the extra and then builds each
 * section in turn; the theme strip depends on the main_items file read from disk first. Cover and
 * grid taps both go through clickHelper, which onResume creates. An ad-visible flag in
 * AppDataManager is raised on back or when switching collection, and is consumed on resume or when
 * the loading dialog closes, where an interstitial may show.
 */
package com.bralazo.color;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.bralazo.color.base.BaseActivity;
import com.bralazo.color.bean.CollectionBean;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.bean.PictureData;
import com.bralazo.color.greendao.GreenDaoManager;
import com.bralazo.color.greendao.model.Record;
import com.qybteck.color.by.number.paint.R;

import app.ui.adapter.BaseGroupAdapter;
import app.ui.adapter.OnItemClickListener;
import app.ui.adapter.PaintGridAdapter;
import app.ui.adapter.ThemeAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.ads.InterstitialHelper;

import app.util.ToastUtils;
import app.util.DensityUtil;
import app.util.FunItemClickHelper;
import app.util.GlideHelper;
import app.util.GsonProvider;
import app.util.NetworkHelper;
import app.util.LogUtils;
import app.util.FileUtils;
import app.util.AnalyticsEvents;
import app.dialog.LoadingDialog;

public class HomeThemeActivity extends BaseActivity {

    /**
     * Grid of this collection's pictures, wired up in setupPictureGrid.
     */
    private RecyclerView recyclerView;
    /**
     * Collection being shown, read from the "home_theme" extra; when it is null, initViews
     * finishes the activity before any section is built.
     */
    private CollectionBean collectionBean;

    /**
     * Every collection parsed from the main_items file; stays null when that file is absent, and
     * then setupThemeList builds nothing.
     */
    private PictureData pictureData;

    private PaintGridAdapter gridAdapter;

    /**
     * Created lazily in onResume; opens a picture from its ItemInfo and Record.
     */
    private FunItemClickHelper clickHelper;

    /**
     * Raw list that holds only CollectionBean entries, cast back in the strip's click handler.
     */
    private List themes = new ArrayList<>();
    private ThemeAdapter themeListAdapter;

    private LoadingDialog loadingDialog;
    private InterstitialHelper interstitialAd;

    /**
     * Grid position last tapped, refreshed by onResume on return; -1 until the first tap.
     */
    private int selectedPosition = -1;

    /**
     * Clears the ad-visible flag on every call, so an interstitial is offered at most once per
     * setting. No ad shows when interstitialAd was never created (premium or remove-ads users), when
     * it is not ready, or when shouldSkipShow() is true.
     */
    private void handleInterstitialResume() {
        if (AppDataManager.getInstance().isAdVisible()) {
            AppDataManager.getInstance().setAdVisible(false);
            if (interstitialAd != null && interstitialAd.isReady() && !AppDataManager.getInstance().shouldSkipShow())
                interstitialAd.showWithListener(null);
        }
    }

    /**
     * Pairs each non-null item with the Record stored under its Uuid, which is null for a picture
     * never started, and walks a copy of the item list. For three items with one null, the result
     * holds two pairs; with no collection it is empty.
     */
    private List buildItemPairs() {
        List list = new ArrayList<>();
        if (collectionBean != null)
            for (ItemInfo itemInfo : new ArrayList<>(collectionBean.getListItems()))
                if (itemInfo != null)
                    list.add(new Pair(itemInfo, GreenDaoManager.getInstance().getRecord(itemInfo.Uuid)));
        return list;
    }

    /**
     * Uses the same "home_theme" key that initViews reads back, so the two must stay in step.
     */
    public static void start(Activity activity, CollectionBean collectionBean) {
        Intent intent = new Intent(activity, HomeThemeActivity.class);
        intent.putExtra("home_theme", collectionBean);
        activity.startActivity(intent);
    }

    private void setupBigCover() {
        String url = NetworkHelper.buildApiUrl(collectionBean.getBigCover());
        ImageView coverView = findViewById(R.id.home_theme_big_cover);
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no item's Uuid matches the target ignoring case, itemInfo stays null and is
                // still handed to clickHelper together with the record.
                String curUuid = collectionBean.getTargetUuid();
                if (!TextUtils.isEmpty(curUuid)) {
                    ItemInfo itemInfo = null;
                    for (ItemInfo info : collectionBean.getListItems()) {
                        if (info.Uuid.equalsIgnoreCase(curUuid)) {
                            itemInfo = info;
                            break;
                        }
                    }
                    Record record = GreenDaoManager.getInstance().getRecord(curUuid);
                    boolean networkAvailable = NetworkHelper.isNetworkAvailable(HomeThemeActivity.this);
                    // The toast only blocks when offline with nothing saved: offline with a
                    // progress size of 0 shows the toast, while offline with a size of 5 opens the
                    // picture from local progress.
                    boolean hasProgress = (record != null) && (record.getProgressSize() > 0);
                    if (!networkAvailable && !hasProgress)
                        ToastUtils.showStaticToast(getString(R.string.CheckNetwork), Toast.LENGTH_SHORT);
                    else
                        clickHelper.onItemClick(itemInfo, record);
                }
            }
        });
        GlideHelper.with(this)
                .load(url)
                .apply(new RequestOptions().placeholder(R.drawable.bg_placeholder_rectangle).dontTransform())
                .into(coverView);
    }

    /**
     * Premium and remove-ads users leave interstitialAd null, which handleInterstitialResume reads
     * as no ad; otherwise the helper is fetched once per activity.
     */
    private void loadInterstitialAd() {
        if (AppDataManager.getInstance().isPremium() || AppDataManager.getInstance().isRemoveAds())
            return;
        if (interstitialAd == null)
            interstitialAd = InterstitialHelper.getInstance(this);
    }

    /**
     * The dialog shows for at most 1500 ms, and dismissing it runs the same flag check as
     * onResume. The delayed runnable tests for null and isShowing because onDestroy may already
     * have dismissed and cleared it.
     */
    private void showLoadingDialog() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handleInterstitialResume();
            }
        });
        loadingDialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
            }
        }, 1500);
    }

    private void setupThemeList() {
        if (pictureData == null)
            return;
        // Adds every collection except the current one, compared by uuid ignoring case, so the
        // strip only offers other themes.
        for (CollectionBean bean : pictureData.Collection)
            if (!bean.getCollectionUuid().equalsIgnoreCase(collectionBean.getCollectionUuid()))
                themes.add(bean);
        RecyclerView themesView = findViewById(R.id.home_themes_recyclerView);
        themeListAdapter = new ThemeAdapter(this, R.layout.home_theme_item, themes);
        themeListAdapter.setOnRecyclerViewItemClickListener(new BaseGroupAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                CollectionBean bean = (CollectionBean) themes.get(position);
                // Logs the English name, then raises the ad flag so the new screen may show an
                // interstitial on resume; this instance finishes, so themes never stack.
                AnalyticsEvents.trackSearch("home_theme_" + bean.getName().en);
                AppDataManager.getInstance().setAdVisible(true);
                HomeThemeActivity.start(HomeThemeActivity.this, bean);
                finish();
            }
        });
        DividerItemDecoration divider = new DividerItemDecoration(this, LinearLayoutManager.HORIZONTAL);
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.home_top10_divider));
        themesView.addItemDecoration(divider);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        themesView.setLayoutManager(layoutManager);
        themesView.setAdapter(themeListAdapter);
    }

    private void loadMainItems() {
        File main_items_file = new File(FileUtils.getItemsPath(this) + "main_items");
        if (main_items_file.exists()) {
            String json = FileUtils.readFile(main_items_file.getAbsolutePath());
            pictureData = GsonProvider.getGson().fromJson(json, PictureData.class);
        }
    }

    /**
     * Grid taps apply the same offline rule as the cover; negative positions are ignored and leave
     * selectedPosition unchanged.
     */
    private void setupPictureGrid() {
        gridAdapter = new PaintGridAdapter(this);
        gridAdapter.setItems(buildItemPairs());
        gridAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, ItemInfo itemInfo, Record record) {
                if (position >= 0) {
                    selectedPosition = position;
                    boolean networkAvailable = NetworkHelper.isNetworkAvailable(HomeThemeActivity.this);
                    boolean hasProgress = (record != null) && (record.getProgressSize() > 0);
                    if (!networkAvailable && !hasProgress)
                        ToastUtils.showStaticToast(getString(R.string.CheckNetwork), Toast.LENGTH_SHORT);
                    else
                        clickHelper.onItemClick(itemInfo, record);
                }
            }
        });
        // Base gap of 12 dp converted to pixels, for example 36 px at 3x density.
        int spacing = DensityUtil.dp2px(this, 12.0f);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                // with ads shown, every eleventh slot is left out of the column count
                int columnIndex = AppDataManager.getInstance().isRemoveAds() || AppDataManager.getInstance().isPremium() ? position : position - position / 11;
                // With ads shown, position 12 becomes 12 - 12 / 11 = 11, an odd column; with ads
                // removed it stays 12, an even one.
                int viewType = gridAdapter.getItemViewType(position);
                // For type 1, an even column gets a full gap on the left and half on the right,
                // and an odd column the reverse, so two neighbours leave one full gap between
                // them: with 36 px, 36/18 beside 18/36. Other types get the full gap on both
                // sides.
                if (viewType == 1)
                    if (columnIndex % 2 == 0) {
                        outRect.left = spacing;
                        outRect.right = spacing / 2;
                    } else {
                        outRect.left = spacing / 2;
                        outRect.right = spacing;
                    }
                else {
                    outRect.left = spacing;
                    outRect.right = spacing;
                }
                if (viewType == 1) {
                    outRect.top = spacing / 2;
                    outRect.bottom = spacing / 2;
                } else {
                    outRect.top = spacing / 2;
                    outRect.bottom = spacing / 2;
                }
            }
        });
        // Out of the two spans, each position's width comes from the adapter, so its span sizes
        // must fit that count.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return gridAdapter.getSpanSize(position);
            }
        });
        recyclerView.setAdapter(gridAdapter);
    }

    private void setupHeader() {
        // Close goes through onBackPressed so the ad flag is raised the same way as with the
        // system back key.
        ImageButton closeBtn = findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.theme_title)).setText(collectionBean.getName().getTranslate());
        TextView descView = findViewById(R.id.theme_description);
        // Without a description the text view keeps whatever the layout gives it.
        if (collectionBean.getDescription() != null)
            descView.setText(collectionBean.getDescription().getTranslate());
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_home_theme;
    }

    @Override
    protected void initViews() {
        recyclerView = findViewById(R.id.recyclerView);
        // collectionBean must be set before the setup calls below, which all read it.
        collectionBean = (CollectionBean) getIntent().getExtras().get("home_theme");
        if (collectionBean == null) {
            LogUtils.logInfo("rx", "HomeThemeActivity data not found");
            finish();
            return;
        }
        // main_items is loaded before setupThemeList, which needs pictureData.
        loadMainItems();
        loadInterstitialAd();
        showLoadingDialog();
        setupHeader();
        setupBigCover();
        setupThemeList();
        setupPictureGrid();
    }

    @Override
    public void onBackPressed() {
        // The ad flag is raised after finishing, so whichever screen next runs this flag check may
        // show an interstitial.
        super.onBackPressed();
        finish();
        AppDataManager.getInstance().setAdVisible(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the field also makes the pending 1500 ms runnable do nothing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag check runs before the grid refresh; clickHelper is created here, before any tap
        // can reach the click handlers.
        handleInterstitialResume();
        if (clickHelper == null)
            clickHelper = new FunItemClickHelper(this);
        // Pairs are rebuilt so records saved while a picture was open show up, and only the tapped
        // cell is redrawn.
        gridAdapter.setItems(buildItemPairs());
        gridAdapter.notifyItemChanged(selectedPosition);
    }
}
