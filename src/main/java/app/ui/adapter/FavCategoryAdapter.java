/*
 * Lists favourite categories, each row showing a title, a three-column preview of up to six of its
 * pictures and a More link that opens the category, with native ad rows mixed in for users who
 * have neither removed ads nor gone premium. getItemCount, getItemViewType and bindViewHolder
 * share the arithmetic that maps row positions to category indexes, so changing where ads go means
 * changing all three. Records are loaded once in the constructor and matched to pictures by Uuid
 * when each preview is built.
 */
package app.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.bralazo.color.AppDataManager;
import com.bralazo.color.FavCategoryActivity;
import com.bralazo.color.bean.CategoryBean;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.greendao.GreenDaoManager;
import com.bralazo.color.greendao.model.Record;
import com.qybteck.color.by.number.paint.R;

import java.util.ArrayList;
import java.util.List;

import app.ads.AdPreloader;
import app.util.DensityUtil;

public class FavCategoryAdapter extends BaseGroupAdapter {
    private final Activity activity;
    private final List categories;
    /**
     * A snapshot of all records taken once in the constructor; progress saved later is not seen by
     * this adapter.
     */
    List<Record> records;

    public FavCategoryAdapter(Activity activity, List categories) {
        super(activity, R.layout.adapter_fav_heart,categories);
        this.activity = activity;
        this.categories = categories;
        records = GreenDaoManager.getInstance().getAllRecord();
    }

    /**
     * Linear search matching Uuid ignoring case; returns null for a null or empty list or when no
     * record matches, and the first match wins for duplicates.
     */
    private Record findRecord(List<Record> list, String uuid) {
        if (list != null && list.size() > 0) {
            for (Record record : list) {
                if (record.getUuid().equalsIgnoreCase(uuid)) {
                    return record;
                }
            }
        }
        return null;
    }

    /**
     * Takes the category's sorted items in order and stops after 6, pairing each with its record
     * or null. Example: a category with 10 items yields 6 pairs, and one with 4 yields 4.
     */
    private List buildPreviewPairs(int position, List<Record> records) {
        List<ItemInfo> items = ((CategoryBean) categories.get(position)).getSortList();
        List<Pair<ItemInfo, Record>> pairItems = new ArrayList<>();
        for (ItemInfo item : items) {
            pairItems.add(new Pair<ItemInfo, Record>(item, findRecord(records, item.Uuid)));
            if (pairItems.size() >= 6) {
                break;
            }
        }
        return pairItems;
    }

    @Override
    protected void bindViewHolder(GroupViewHolder holder, final int position) {
        if (getItemViewType(position) == 1) {
            // With ads, every third position is an ad, so the category index is the position minus
            // the ads before it. Example: position 4 gives 4 - 1 = 3, and position 6 gives 6 - 2 =
            // 4.
            final int categoryIndex = !AppDataManager.getInstance().isRemoveAds() && !AppDataManager.getInstance().isPremium() ? position - (position / 3) : position;
            holder.setText(R.id.category_title, ((CategoryBean) categories.get(categoryIndex)).Localization.en);
            holder.setOnClick(R.id.more, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both this link and any preview tap set the ad-visible flag before opening
                    // the category screen.
                    AppDataManager.getInstance().setAdVisible(true);
                    FavCategoryActivity.start(activity, categoryIndex);
                }
            });
            RecyclerView recyclerView = holder.getRecyclerView(R.id.rv_fav_category);
            // A new layout manager and a new preview adapter are set on each bind, so a recycled
            // nested list shows the current category.
            recyclerView.setLayoutManager(new GridLayoutManager(activity,3));
            FavoriteAdapter favoriteAdapter = new FavoriteAdapter(activity);
            favoriteAdapter.setItems(buildPreviewPairs(categoryIndex, records));
            favoriteAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position, ItemInfo item, Record record) {
                    AppDataManager.getInstance().setAdVisible(true);
                    FavCategoryActivity.start(activity,categoryIndex);
                }
            });

            // The tag stays null until the first bind sets it, so the spacing decoration is added
            // once per nested list and does not pile up when the row is rebound.
            if (recyclerView.getTag() == null) {
                final int spacing= DensityUtil.dpToPx(activity, 3);
                recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        super.getItemOffsets(outRect, view, parent, state);
                        int position = parent.getChildAdapterPosition(view);
                        // Position modulo 3 gives the column in the three-wide grid.
                        boolean isFirstInRow = position % 3 == 0; // 第一列
                        boolean isLastInRow = (position % 3) == 2; // 最后一列
                        // 设置各列left/right值
                        if (isFirstInRow) {
                            outRect.left = 0; // 首列左边距为0
                            outRect.right = spacing / 2;      // 首列右边距减半
                        } else if (isLastInRow) {
                            outRect.left = spacing / 2;      // 尾列左边距减半
                            outRect.right = 0; // 尾列右边距为0
                        } else {
                            outRect.left = spacing / 2;      // 中间列两边均减半
                            outRect.right = spacing / 2;
                        }
                        // Every cell gets half the spacing above and below, so two stacked cells
                        // are a full 3 dp apart.
                        outRect.top = spacing / 2;          // 基础垂直间距
                        outRect.bottom = spacing / 2;

                    }
                });
            }
            recyclerView.setAdapter(favoriteAdapter);
            // Marks this nested list as decorated; the stored value itself is not read here.
            recyclerView.setTag(categoryIndex);

        } else if (getItemViewType(position) == 2) {
            // item是NativeAds 原生共享广告
            if (AppDataManager.getInstance().getNativeAd() != null) {
                // The ad row is shown with a white background when a native ad is cached and
                // hidden otherwise, and AdPreloader is asked to preload on each ad bind either
                // way.
                FavAdViewHolder adViewHolder = (FavAdViewHolder) holder;
                adViewHolder.adView.setVisibility(View.VISIBLE);
                // 展示广告
                NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(Color.WHITE)).build();
                adViewHolder.adView.setStyles(styles);
                adViewHolder.adView.setNativeAd(AppDataManager.getInstance().getNativeAd());
            } else {
                ((FavAdViewHolder) holder).adView.setVisibility(View.GONE);
            }
            // 预加载广告 by AdPreloader类
            AdPreloader.preload(activity);
        }
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        GroupViewHolder holder = null;
        if (viewType == 1) {
            // Category rows use the base adapter's holder built from the heart layout given to the
            // constructor.
            return super.onCreateViewHolder(parent, viewType);
        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.adapter_native_small, parent, false);
            View layout = view.findViewById(R.id.layout);
            // Ad rows are a fixed 100 dp high, full width.
            int height = DensityUtil.dpToPx(activity,100);
            // 设置LayoutParams
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    height
            );
            layout.setLayoutParams(params);
            holder = new FavAdViewHolder(view);
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        // Without removed ads or premium, one ad is counted per two categories, rounded up.
        // Example: 5 categories give 3 + 5 = 8 rows, with ads at positions 2, 5 and 7.
        boolean hasAd = AppDataManager.getInstance().isRemoveAds();
        boolean isPremium = AppDataManager.getInstance().isPremium();
        if (hasAd || isPremium) {
            return categories != null ? categories.size() : 0;
        } else {
            int count = 0;
            if (categories.size() % 2 == 0) {
                count += categories.size() / 2;
            } else {
                count += (categories.size() / 2) + 1;
            }
            count += categories != null ? categories.size() : 0;
            return count;
        }
    }

    @Override
    public int getItemViewType(int position) {
        boolean hasAd = AppDataManager.getInstance().isRemoveAds();
        boolean isPremium = AppDataManager.getInstance().isPremium();
        if (!hasAd && !isPremium) {
            // The last row is always an ad, which accounts for the extra ad when the category
            // count is odd.
            if (position == getItemCount() - 1) {
                return 2;
            } else {
                if ((position + 1) % 3 == 0) {
                    return 2;
                }
            }
        }
        return 1;
    }

    class FavAdViewHolder extends GroupViewHolder {
        private TemplateView adView;

        FavAdViewHolder(View view) {
            super(activity, view);
            adView = view.findViewById(R.id.ads_template);
        }
    }
}
