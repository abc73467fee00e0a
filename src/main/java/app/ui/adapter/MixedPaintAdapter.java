/*
 * Shows a grid of pictures, each held as a Pair of ItemInfo and a possibly null Record. When the
 * user is neither ad-free nor premium, it inserts extra two-span slots that alternate between a
 * native ad and a banner that opens SubActivity. getItemCount, getItemViewType and
 * onBindViewHolder all derive the slot layout from the same live AppDataManager flags, so they
 * agree only while those flags do not change between calls. Picture slots map back to data indexes
 * by subtracting the extra slots before them, and taps go to the base class through onItemClick.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.bralazo.color.AppDataManager;
import com.bralazo.color.SubActivity;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.greendao.model.Record;
import com.qybteck.color.by.number.paint.R;

import java.util.ArrayList;
import java.util.List;

import app.ads.AdPreloader;
import app.util.DateUtils;
import app.util.DensityUtil;
import app.util.GifSupport;
import app.util.GlideHelper;
import app.util.ScreenUtils;

public class MixedPaintAdapter extends BaseCoverAdapter {

    private Context context;
    private List items = new ArrayList();

    public MixedPaintAdapter(Context context) {
        super(context);
        this.context = context;

        // Ids come from getItemId, which returns the slot position, so an id follows the slot
        // rather than the picture in it.
        setHasStableIds(true);
    }

    public int getDataSize() {
        return items.size();
    }

    /**
     * Picture slots take one span, and every ad or banner slot takes two.
     */
    public int getSpanSize(int position) {
        if (getItemViewType(position) == 1) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public int getItemCount() {
        if (AppDataManager.getInstance().isRemoveAds() || AppDataManager.getInstance().isPremium()) {
            return items != null ? items.size() : 0;
        } else {
            // One extra slot per ten pictures, rounded up: 25 pictures give 3 extra slots and a
            // count of 28, 20 give 2 and a count of 22, and an empty list gives 0.
            int adsSize = 0;
            if (items.size() % 10 == 0)
                adsSize = items.size() / 10;
            else
                adsSize = items.size() / 10 + 1;
            return items != null ? items.size() + adsSize : 0;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every 11th slot is a native ad or the subscription banner, the last slot a native ad
        if (!AppDataManager.getInstance().isRemoveAds() && !AppDataManager.getInstance().isPremium()) {
            // Calls getItemCount, so the last slot is computed from the current list and flags.
            int posLast = getItemCount() - 1;

            if (position == posLast) {
                return 2;
            }

            // Extra slots sit at 10, 21, 32, 43 and so on. Even positions (10, 32) become native
            // ads and odd ones (21, 43) the subscription banner. With 25 pictures the count is 28,
            // so slots 10, 21 and 27 are extra. With 20 pictures, slot 21 is both an 11th slot and
            // the last slot, and it returns an ad because the last-slot check runs first.
            if ((position + 1) % 11 == 0) {
                return position % 2 == 0 ? 2 : 3;
            }
        }

        return 1;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public void refreshItem(int position) {
        if (position > -1 && position < getItemCount()) {
            notifyItemChanged(position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            // Skip the extra slots before this position to get the data index
            if (!AppDataManager.getInstance().isRemoveAds() && !AppDataManager.getInstance().isPremium()) {
                // Slot 15 lies in page 1, so it reads picture 14, and slot 22 reads picture 20.
                // This works because each run of 11 slots ends in exactly one extra slot.
                int page = position / 11;
                position = position - page;
            }

            ItemInfo info = (ItemInfo) ((Pair) items.get(position)).first;
            Record record = (Record) ((Pair) items.get(position)).second;

            // Both timestamps are scaled by 1000 before the same-day check. The badge shows only
            // for pictures from the latest day that have no record yet.
            boolean isFreshNew = DateUtils.isSameDay(AppDataManager.getInstance().getLatestTimestamp() * 1000L, info.Timestamp * 1000L);
            boolean isNew = isFreshNew && record == null;

            ItemHolder itemHolder = (ItemHolder)holder;
            itemHolder.newBadge.setVisibility(isNew ? View.VISIBLE : View.GONE);

            bindItem(itemHolder.image, record, info);

            // The tap handler reads the picture at this bind-time data index but passes the
            // holder's current adapter position. That position can differ from the index by the
            // number of extra slots before it.
            final int dataIndex = position;
            itemHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        onItemClick(position, (ItemInfo) ((Pair) items.get(dataIndex)).first, (Record) ((Pair) items.get(dataIndex)).second);
                    }
                }
            });

            // Every branch below sets the icon's visibility explicitly, because a recycled holder
            // may still show the tag of a previous picture.
            String unlockType = info.Unlock_type_android;
            if (AppDataManager.getInstance().isPremium()) {
                itemHolder.typeIcon.setVisibility(View.GONE);
            } else if ("ad".equalsIgnoreCase(unlockType)) {
                // The video tag hides once ads are removed, the picture has progress, or it was
                // unlocked. Otherwise one required unlock shows tag_video_10 and any other count
                // shows tag_video_20.
                if (AppDataManager.getInstance().isRemoveAds()) {
                    itemHolder.typeIcon.setVisibility(View.GONE);
                } else if (record != null && record.getProgressSize() > 0) {
                    itemHolder.typeIcon.setVisibility(View.GONE);
                } else if (AppDataManager.getInstance().isPictureUnlocked(info.Uuid)) {
                    itemHolder.typeIcon.setVisibility(View.GONE);
                } else {
                    itemHolder.typeIcon.setVisibility(View.VISIBLE);
                    if (info.Unlock_times == 1) {
                        itemHolder.typeIcon.setImageResource(R.drawable.tag_video_10);
                    } else {
                        itemHolder.typeIcon.setImageResource(R.drawable.tag_video_20);
                    }
                }
            } else if ("iap".equalsIgnoreCase(unlockType)) {
                // Paid pictures keep the VIP tag until they have progress or are unlocked, so the
                // remove-ads flag alone does not hide it.
                if (record != null && record.getProgressSize() > 0) {
                    itemHolder.typeIcon.setVisibility(View.GONE);
                } else if (AppDataManager.getInstance().isPictureUnlocked(info.Uuid)) {
                    itemHolder.typeIcon.setVisibility(View.GONE);
                } else {
                    itemHolder.typeIcon.setVisibility(View.VISIBLE);
                    itemHolder.typeIcon.setImageResource(R.drawable.tag_vip);
                }
            } else {
                itemHolder.typeIcon.setVisibility(View.GONE);
            }
        } else if (getItemViewType(position) == 2) {
            // Without a loaded native ad, the template is hidden rather than left empty.
            if (AppDataManager.getInstance().getNativeAd() != null) {
                ((AdHolder)holder).templateView.setVisibility(View.VISIBLE);

                NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(Color.WHITE)).build();
                ((AdHolder)holder).templateView.setStyles(styles);
                ((AdHolder)holder).templateView.setNativeAd(AppDataManager.getInstance().getNativeAd());
            } else {
                ((AdHolder)holder).templateView.setVisibility(View.GONE);

            }
            // Runs on every ad-slot bind, whether or not an ad was shown.
            AdPreloader.preload(context);
        } else if (getItemViewType(position) == 3) {
            // When GifSupport refuses, the image view is left as it was.
            if (GifSupport.canLoad(context)) {
                String path = "file:///android_asset/gif/home_sub.gif";
                GlideHelper.with(context).load(path).into(((GifHolder)holder).gifImage);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View v = LayoutInflater.from(context).inflate(R.layout.adapter_main, parent, false);

            View layout = v.findViewById(R.id.layout);
            // The picture cell is made as tall as half the screen width minus 24dp. On a
            // 1080-pixel screen where 24dp is 72 pixels, that gives (1080 - 72) / 2 = 504 pixels.
            int width = (ScreenUtils.getScreenSize(context).first - DensityUtil.dp2px(context, 24.0f)) / 2;
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width));

            return new ItemHolder(v);
        } else if (viewType == 2) {
            View v = LayoutInflater.from(context).inflate(R.layout.adapter_native_ads, parent, false);

            View layout = v.findViewById(R.id.layout);
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            return new AdHolder(v);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.adapter_sub_gif, parent, false);

            View layout = v.findViewById(R.id.layout);
            int height = DensityUtil.dp2px(context, 80f);
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

            return new GifHolder(v);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof ItemHolder) {
            // Cancels any pending Glide load, so a reused picture cell does not receive an image
            // meant for its old position.
            Glide.with(context).clear(((ItemHolder) holder).image);
        }

        super.onViewRecycled(holder);
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private ImageView typeIcon;
        private ImageView newBadge;

        ItemHolder(@NonNull View itemView) {
            super(itemView);

            typeIcon = itemView.findViewById(R.id.type);
            image = itemView.findViewById(R.id.image);
            newBadge = itemView.findViewById(R.id.newItem);
        }
    }

    class AdHolder extends RecyclerView.ViewHolder {

        private TemplateView templateView;

        AdHolder(@NonNull View itemView) {
            super(itemView);

            templateView = itemView.findViewById(R.id.ads_template);
        }

    }

    class GifHolder extends RecyclerView.ViewHolder {

        private ImageView gifImage;

        GifHolder(@NonNull View itemView) {
            super(itemView);

            gifImage = itemView.findViewById(R.id.home_sub_gif_image);
            gifImage.setOnClickListener(this::onGifClick);
        }

        /**
         * Opens SubActivity with the adapter's context, not the view's.
         */
        private void onGifClick(View view) {
            Intent intent = new Intent(context, SubActivity.class);
            context.startActivity(intent);
        }
    }

}
