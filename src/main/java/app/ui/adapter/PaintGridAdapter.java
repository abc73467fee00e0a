/*
 * Shows pictures, each a Pair of ItemInfo and a possibly null Record, in a grid where, unless ads
 * are off, every 11th slot and the final slot hold a two-span native ad. The premium flag is
 * copied into adsRemoved only in setItems, while the remove-ads flag is read live, so a premium
 * change takes effect only after the next setItems call. getItemCount, getItemViewType and
 * onBindViewHolder share the same slot arithmetic, and picture taps go to the base class via
 * onItemClick.
 */
package app.ui.adapter;

import android.content.Context;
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
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.greendao.model.Record;
import com.qybteck.color.by.number.paint.R;

import java.util.ArrayList;
import java.util.List;

import app.ads.AdPreloader;
import app.util.DateUtils;
import app.util.DensityUtil;
import app.util.ScreenUtils;

public class PaintGridAdapter extends BaseCoverAdapter {

    private Context context;
    private List items = new ArrayList();
    /**
     * Premium state as of the last setItems call, and false until setItems runs.
     */
    private boolean adsRemoved;

    public PaintGridAdapter(Context context) {
        super(context);
        this.context = context;

        // Ids are slot positions (see getItemId), so an id follows the slot, not the picture.
        setHasStableIds(true);
    }

    public void setItems(List items) {
        this.items = items;
        adsRemoved = AppDataManager.getInstance().isPremium();
    }

    @Override
    public int getItemCount() {
        if (AppDataManager.getInstance().isRemoveAds() || adsRemoved) {
            return items != null ? items.size() : 0;
        } else {
            // Adds one ad slot per ten pictures, rounded up: 25 pictures give 28 slots, 20 give
            // 22, 5 give 6, and none give 0.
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
        // Every 11th slot and the last slot show a native ad
        if (!AppDataManager.getInstance().isRemoveAds() && !adsRemoved) {
            int posLast = getItemCount() - 1;

            if (position == posLast) {
                return 2;
            }

            // With 25 pictures the ad slots are 10, 21 and 27. With 5 pictures only the last slot,
            // 5, is an ad.
            if ((position + 1) % 11 == 0) {
                return 2;
            }
        }

        return 1;
    }

    public int getSpanSize(int position) {
        if (getItemViewType(position) == 1) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View v = LayoutInflater.from(context).inflate(R.layout.adapter_main, parent, false);

            View layout = v.findViewById(R.id.layout);
            // Cell height is half the screen width less 24dp, for example 504 pixels on a
            // 1080-pixel screen where 24dp is 72 pixels.
            int width = (ScreenUtils.getScreenSize(context).first - DensityUtil.dp2px(context, 24.0f)) / 2;
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width));

            return new ItemHolder(v);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.adapter_native_ads, parent, false);

            View layout = v.findViewById(R.id.layout);
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            return new AdHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            // Skip the ad slots before this position to get the data index
            if (!AppDataManager.getInstance().isRemoveAds() && !adsRemoved) {
                // Subtracts one for every ad slot before this one, so slot 11 reads picture 10 and
                // slot 26 reads picture 24.
                int page = position / 11;
                position = position - page;
            }

            ItemInfo info = (ItemInfo) ((Pair) items.get(position)).first;
            Record record = (Record) ((Pair) items.get(position)).second;

            // Same-day comparison after scaling both timestamps by 1000. The badge shows only for
            // latest-day pictures that have no record.
            boolean isFreshNew = DateUtils.isSameDay(AppDataManager.getInstance().getLatestTimestamp() * 1000L, info.Timestamp * 1000L);
            boolean isNew = isFreshNew && record == null;

            ItemHolder itemHolder = (ItemHolder)holder;
            itemHolder.newBadge.setVisibility(isNew ? View.VISIBLE : View.GONE);

            bindItem(itemHolder.image, record, info);

            // Captured data index used by the tap handler. The adapter position passed alongside
            // it also counts ad slots.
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

            String unlockType = info.Unlock_type_android;
            // Each branch sets visibility, since a recycled holder keeps the previous picture's
            // icon state.
            if (adsRemoved) {
                itemHolder.typeIcon.setVisibility(View.GONE);
            } else if ("ad".equalsIgnoreCase(unlockType)) {
                if (AppDataManager.getInstance().isRemoveAds()) {
                    itemHolder.typeIcon.setVisibility(View.GONE);
                } else if (record != null && record.getProgressSize() > 0) {
                    itemHolder.typeIcon.setVisibility(View.GONE);
                } else if (AppDataManager.getInstance().isPictureUnlocked(info.Uuid)) {
                    itemHolder.typeIcon.setVisibility(View.GONE);
                } else {
                    itemHolder.typeIcon.setVisibility(View.VISIBLE);
                    // One required unlock selects tag_video_10, and any other count selects
                    // tag_video_20.
                    if (info.Unlock_times == 1) {
                        itemHolder.typeIcon.setImageResource(R.drawable.tag_video_10);
                    } else {
                        itemHolder.typeIcon.setImageResource(R.drawable.tag_video_20);
                    }
                }
            } else if ("iap".equalsIgnoreCase(unlockType)) {
                // Paid pictures ignore the remove-ads flag; only progress or an unlock hides the
                // VIP tag.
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
            // Hides the template when no native ad is loaded. The preload request below runs
            // either way.
            if (AppDataManager.getInstance().getNativeAd() != null) {
                ((AdHolder)holder).templateView.setVisibility(View.VISIBLE);

                NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(Color.WHITE)).build();
                ((AdHolder)holder).templateView.setStyles(styles);
                ((AdHolder)holder).templateView.setNativeAd(AppDataManager.getInstance().getNativeAd());
            } else {
                ((AdHolder)holder).templateView.setVisibility(View.GONE);

            }
            AdPreloader.preload(context);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof ItemHolder) {
            // Cancels the pending Glide load for a picture cell being reused.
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

}
