/*
 * Shows pictures in a grid with a native ad row after every nine pictures, unless ads are removed
 * or the user is premium. A trailing ad row is added when five to eight pictures are left over.
 * getItemCount and getItemViewType both work out this layout from items.size() and those two
 * flags. onBindViewHolder maps a picture row back to its index in items by subtracting the ad rows
 * above it. getSpanSize gives pictures one span and ad rows three, and each item id is the row
 * position itself.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Pair;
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
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.bean.PictureClicksInfo;
import com.bralazo.color.greendao.model.Record;
import com.qybteck.color.by.number.paint.R;

import java.util.ArrayList;
import java.util.List;

import app.ads.AdPreloader;
import app.util.DensityUtil;
import app.util.GlideHelper;
import app.util.LogUtils;
import app.util.NetworkHelper;
import app.util.ScreenUtils;

/**
 * 大图列表adapter
 */
public class PhotoGridAdapter extends BaseCoverAdapter {

    /**
     * Used for inflating views, reading the screen size, Glide loads and ad preloading.
     */
    private Context context;
    /**
     * Pairs of ItemInfo and Record.
     */
    private List items;
    private boolean restricted;

    public PhotoGridAdapter(Context context) {
        super(context);
        items = new ArrayList();
        this.context = context;
        setHasStableIds(true);
    }

    /**
     * Picture cells are type 1 and fill one span; ad rows fill three.
     */
    public int getSpanSize(int position) {
        return getItemViewType(position) == 1 ? 1 : 3;
    }

    public void setItems(List items) {
        this.items = items;
        restricted = AppDataManager.getInstance().isPremium();
    }

    @Override
    public int getItemCount() {
        if (AppDataManager.getInstance().isRemoveAds()
                || AppDataManager.getInstance().isPremium()) {
            return items == null ? 0 : items.size();
        } else {
            // One ad for each full nine pictures, plus one more for a remainder of five or more.
            // Example: 23 items give 2 + 1 = 3 ads and 26 rows, while 22 items give 2 ads and 24
            // rows.
            int adSize = items.size() % 9 >= 5 ? items.size() / 9 + 1: items.size() / 9;
            return items == null ? 0 : items.size() + adSize;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so it belongs to the row, not to the picture.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (AppDataManager.getInstance().isRemoveAds()
                || AppDataManager.getInstance().isPremium()) {
            return 1;
        } else {
            // The extra ad counted for a remainder of five or more goes in the last row.
            if (items.size()% 9 >= 5 && position == getItemCount() - 1)
                return 2;

            // Otherwise every tenth row is an ad: positions 9, 19, 29 and so on. With 23 items the
            // ads sit at 9, 19 and the last row, 25.
            int realPosition = position + 1;
            return (realPosition % 10 == 0) ? 2 : 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The row type is worked out again here and has to match the holder type
        // onCreateViewHolder made for this row.
        if (getItemViewType(position) == 1) {

            final int realPosition;
            // Ad rows above this one are subtracted: with 23 items, position 24 maps to item 22.
            // Premium is read live, as getItemCount and getItemViewType read it.
            if (AppDataManager.getInstance().isRemoveAds() || AppDataManager.getInstance().isPremium())
                realPosition = position;
            else
                realPosition = position - position / 10;

            // For example, position 10 maps to item 9, and position 21 maps to item 19.
            ItemInfo item = ((Pair<ItemInfo, Record>) items.get(realPosition)).first;
            Record record = ((Pair<ItemInfo, Record>) items.get(realPosition)).second;
            // Same choice as for favorites: the completed preview first, then the cover, and with
            // neither only a log line.
            if (TextUtils.isEmpty(item.Art_complete_preview_l)) {
                if (!TextUtils.isEmpty(item.Art_cover_preview_l)) {
                    String url = NetworkHelper.buildApiUrl(item.Art_cover_preview_l);
                    GlideHelper.with(context).load(url).apply(new RequestOptions().placeholder(R.drawable.bg_placeholder_square).dontTransform()).into(((PhotoViewHolder) holder).image);
                } else {
                    LogUtils.logInfo("luck", "" + item.Art_cover_preview_l);
                }
            } else {
                String url = NetworkHelper.buildApiUrl(item.Art_complete_preview_l);
                GlideHelper.with(context).load(url).apply(new RequestOptions().placeholder(R.drawable.bg_placeholder_square).dontTransform()).into(((PhotoViewHolder) holder).image);
            }

            // A count from the clicks info map, keyed by Uuid, overrides the item's own Clicks.
            PictureClicksInfo clicksInfo = AppDataManager.getInstance().getPictureClicksInfo();
            if(clicksInfo!=null){
                Integer click = clicksInfo.getDatas().get(item.Uuid);
                if(null!=click){
                    ((PhotoViewHolder) holder).likesText.setText("" + click);
                }else{
                    ((PhotoViewHolder) holder).likesText.setText("" + item.Clicks);
                }
            }else{
                ((PhotoViewHolder) holder).likesText.setText("" + item.Clicks);
            }

            ((PhotoViewHolder) holder).image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current position is only checked against NO_POSITION and passed to
                    // onItemClick; the picture itself comes from realPosition, fixed at bind time.
                    int pos = holder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION)
                        onItemClick(pos, (ItemInfo) ((Pair) items.get(realPosition)).first,
                                (Record) ((Pair) items.get(realPosition)).second);
                }
            });

        } else if (getItemViewType(position) == 2) {
            // Shows the native ad AppDataManager holds; without one, the row is hidden.
            if (AppDataManager.getInstance().getNativeAd() != null) {
                GridAdViewHolder adHolder = (GridAdViewHolder) holder;
                adHolder.adView.setVisibility(View.VISIBLE);

                ColorDrawable background = new ColorDrawable(Color.WHITE);
                NativeTemplateStyle styles = new
                        NativeTemplateStyle.Builder().withMainBackgroundColor(background).build();
                adHolder.adView.setStyles(styles);
                adHolder.adView.setNativeAd(AppDataManager.getInstance().getNativeAd());
            } else {
                ((GridAdViewHolder) holder).adView.setVisibility(View.GONE);
            }

            // Preloading is requested on every ad bind, whether or not an ad was shown.
            AdPreloader.preload(context);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Picture cells use the favorites layout and height: a third of the screen width less 6
        // dp.
        if (viewType == 1) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_fav_item, parent, false);
            View layout = itemView.findViewById(R.id.layout);
            int width = ScreenUtils.getScreenSize(context).first;
            int actualWidth = (width - DensityUtil.dp2px(context, 6));
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actualWidth / 3));
            viewHolder = new PhotoViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_native_small, parent, false);
            View layout = itemView.findViewById(R.id.layout);
            // Ad rows are 100 dp tall, for example 300 px at 3 px per dp.
            int height = DensityUtil.dp2px(context, 100);
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            viewHolder = new GridAdViewHolder(itemView);
        }
        return viewHolder;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Only picture holders have a Glide load to clear.
        if (holder instanceof PhotoViewHolder)
            Glide.with(context).clear(((PhotoViewHolder) holder).image);
        super.onViewRecycled(holder);
    }

    /**
     * 照片item
     */
    class PhotoViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView likesText;

        PhotoViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            likesText = itemView.findViewById(R.id.likes);
        }
    }

    /**
     * grid adapter ViewHolder
     */
    class GridAdViewHolder extends RecyclerView.ViewHolder {
        /**
         * The native ad template of an ad row.
         */
        private TemplateView adView;

        GridAdViewHolder(View itemView) {
            super(itemView);
            adView = itemView.findViewById(R.id.ads_template);
        }
    }


}
