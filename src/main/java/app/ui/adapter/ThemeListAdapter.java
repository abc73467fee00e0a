/*
 * Lists themes as cards with a title, a description and a remote cover, inserting a native ad
 * after every two cards unless ads are removed or the user is premium. getItemCount adds one ad
 * slot per two themes, getItemViewType marks every third position as an ad, and onBindViewHolder
 * subtracts the ads before a position to find its theme; the three must stay in step. Clicks
 * report that theme index, not the adapter position, through
 * BaseGroupAdapter.OnItemViewClickListener.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.bralazo.color.AppDataManager;
import com.bralazo.color.bean.ThemeBean;
import com.qybteck.color.by.number.paint.R;

import java.util.List;

import app.ads.AdPreloader;
import app.util.DensityUtil;
import app.util.GifSupport;
import app.util.NetworkHelper;

public class ThemeListAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<ThemeBean> items;
    private BaseGroupAdapter.OnItemViewClickListener listener;

    public ThemeListAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<ThemeBean> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        boolean hasAd = AppDataManager.getInstance().isRemoveAds();
        boolean isPremium = AppDataManager.getInstance().isPremium();
        if (hasAd || isPremium) {
            return items != null ? items.size() : 0;
        } else {
            // Integer division rounds down, so 5 themes give 5 + 2 = 7 rows, with ads at positions
            // 2 and 5.
            int count = items != null ? items.size() / 2 : 0;
            count += items != null ? items.size() : 0;
            return count;
        }
    }

    @Override
    public int getItemViewType(int position) {
        boolean hasAd = AppDataManager.getInstance().isRemoveAds();
        boolean isPremium = AppDataManager.getInstance().isPremium();
        if (!hasAd && !isPremium) {
            // Positions 2, 5, 8 and so on are ads.
            if ((position + 1) % 3 == 0) {
                return 2;
            }
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            // Subtracts the ads before this position. Example: position 6 gives 6 - 2 = 4, the
            // fifth theme.
            int itemPosition = !AppDataManager.getInstance().isRemoveAds() && !AppDataManager.getInstance().isPremium() ? position - (position / 3) : position;
            ThemeBean item = items.get(itemPosition);
            ThemeViewHolder viewHolder = (ThemeViewHolder) holder;

            viewHolder.title.setText(item.Name.getTranslate());
            viewHolder.description.setText(item.Description.getTranslate());
            // The cover is loaded only when canLoad allows it, with the rectangular placeholder
            // shown until it arrives.
            if (GifSupport.canLoad(context)) {
                Glide.with(context)
                        .load(NetworkHelper.buildApiUrl(item.Cover))
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.bg_placeholder_rectangle)
                                .dontTransform()
                        )
                        .into(viewHolder.cover);
            }

            // The listener is read at bind time, so setting it after rows are bound takes effect
            // only when they are bound again.
            if (listener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the theme index captured at bind, so the listener can look it up
                        // in the items list directly.
                        listener.onItemClick(v, itemPosition);
                    }
                });
            }
        } else if (getItemViewType(position) == 2) {
            // item是NativeAds 原生共享广告
            if (AppDataManager.getInstance().getNativeAd() != null) {
                // The ad template is filled from the cached native ad or hidden when none is
                // cached, and a preload is requested on every ad bind either way.
                ThemeAdViewHolder adViewHolder = (ThemeAdViewHolder) holder;
                adViewHolder.templateView.setVisibility(View.VISIBLE);
                // 展示广告
                NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(Color.WHITE)).build();
                adViewHolder.templateView.setStyles(styles);
                adViewHolder.templateView.setNativeAd(AppDataManager.getInstance().getNativeAd());
            } else {
                ((ThemeAdViewHolder) holder).templateView.setVisibility(View.GONE);
            }
            // 预加载广告 by AdPreloader类
            AdPreloader.preload(context);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Only type 1 gets a theme card; any other type builds an ad holder.
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_featured_item, parent, false);
            holder = new ThemeViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_native_small, parent, false);
            View layout = view.findViewById(R.id.layout);
            // 1. 获取dp转px的工具方法
            int horizontalMarginDp = 12; // 单侧12dp
            // The ad is inset 12 dp on the left and right to line up with the cards; the cast
            // below needs the ad layout's parent to hand out margin layout params.
            int horizontalMarginPx = DensityUtil.dpToPx(context, horizontalMarginDp);

            // 2. 修改layout的Margin属性（核心逻辑）
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
            // 设置左、上、右、下margin（左右设为horizontalMarginPx，上下保持0）
            params.setMargins(horizontalMarginPx, 0, horizontalMarginPx, 0);
            // 重新设置LayoutParams到目标view
            layout.setLayoutParams(params);
            holder = new ThemeAdViewHolder(view);
        }
        return holder;
    }

    class ThemeViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView description;
        private ImageView cover;

        public ThemeViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.feature_title);
            description = view.findViewById(R.id.feature_desc);
            cover = view.findViewById(R.id.feature_cover);
        }
    }

    class ThemeAdViewHolder extends RecyclerView.ViewHolder {
        private TemplateView templateView;

        ThemeAdViewHolder(View view) {
            super(view);
            templateView = view.findViewById(R.id.ads_template);
        }
    }

    public void setOnRecyclerViewItemClickListener(BaseGroupAdapter.OnItemViewClickListener listener) {
        this.listener = listener;
    }
}
