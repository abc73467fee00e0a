/*
 * Shows pictures, each a Pair of ItemInfo and a possibly null Record, in square cells followed by
 * one extra "more" cell whose tap goes to a MoreClickListener. No ad slots are inserted, so
 * adapter positions equal data indexes, and the tap handler reads the list with the holder's
 * current position. The premium flag is copied in setItems, while remove-ads is read live when the
 * tag icon is chosen.
 */
package app.ui.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bralazo.color.AppDataManager;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.greendao.model.Record;
import com.qybteck.color.by.number.paint.R;

import java.util.ArrayList;
import java.util.List;

import app.util.DateUtils;
import app.util.DensityUtil;
import app.util.ScreenUtils;

public class TopTenAdapter extends BaseCoverAdapter {

    private Context context;
    private List items = new ArrayList();
    private MoreClickListener moreListener;

    /**
     * Premium state captured by setItems, and false until it runs.
     */
    private boolean adsRemoved;

    public TopTenAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public void setItems(List items) {
        this.items = items;
        adsRemoved = AppDataManager.getInstance().isPremium();
    }

    @Override
    public int getItemCount() {
        // One slot beyond the pictures, so an empty list still shows the more cell (count 1),
        // while a null list gives 0.
        return items != null ? items.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The slot after the last item is the "more" button
        if (position == items.size()) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View v = LayoutInflater.from(context).inflate(R.layout.home_top10_item, parent, false);

            View layout = v.findViewById(R.id.layout);
            // Cells are square, each side half the screen width less 48dp. On a 1080-pixel screen
            // where 48dp is 144 pixels, that gives 468 pixels.
            int width = (ScreenUtils.getScreenSize(context).first - DensityUtil.dp2px(context, 48.0f)) / 2;
            layout.setLayoutParams(new ViewGroup.LayoutParams(width, width));

            return new TopItemHolder(v);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.home_top10_more, parent, false);

            View layout = v.findViewById(R.id.layout);
            // Same size for the more cell, so it lines up with the pictures.
            int width = (ScreenUtils.getScreenSize(context).first - DensityUtil.dp2px(context, 48.0f)) / 2;
            layout.setLayoutParams(new ViewGroup.LayoutParams(width, width));

            return new MoreHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            ItemInfo info = (ItemInfo) ((Pair) items.get(position)).first;
            Record record = (Record) ((Pair) items.get(position)).second;

            // The badge needs the same day as the latest timestamp (both scaled by 1000) and no
            // record yet.
            boolean isFreshNew = DateUtils.isSameDay(AppDataManager.getInstance().getLatestTimestamp() * 1000L, info.Timestamp * 1000L);
            boolean isNew = isFreshNew && record == null;

            TopItemHolder itemHolder = (TopItemHolder) holder;
            itemHolder.newBadge.setVisibility(isNew ? View.VISIBLE : View.GONE);

            bindItem(itemHolder.image, record, info);

            itemHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at tap time, so the picture reported is the one now at this slot, even
                    // if items moved since binding.
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        onItemClick(position, (ItemInfo) ((Pair) items.get(position)).first, (Record) ((Pair) items.get(position)).second);
                    }
                }
            });

            String unlockType = info.Unlock_type_android;
            // Every branch sets the icon's visibility because holders are reused.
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
                    // tag_video_10 for exactly one unlock, tag_video_20 for any other count.
                    if (info.Unlock_times == 1) {
                        itemHolder.typeIcon.setImageResource(R.drawable.tag_video_10);
                    } else {
                        itemHolder.typeIcon.setImageResource(R.drawable.tag_video_20);
                    }
                }
            } else if ("iap".equalsIgnoreCase(unlockType)) {
                // Remove-ads does not hide the VIP tag; only progress or an unlock does.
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
            ((MoreHolder)holder).image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A listener set after binding is still used because the field is read on each
                    // tap. With none set, the tap is ignored.
                    if (moreListener != null) {
                        moreListener.onMoreClick();
                    }
                }
            });
        }
    }

    class MoreHolder extends RecyclerView.ViewHolder {

        private ImageView image;

        MoreHolder(@NonNull View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.image);
        }

    }

    public class TopItemHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private ImageView typeIcon;
        private ImageView newBadge;

        TopItemHolder(@NonNull View itemView) {
            super(itemView);

            typeIcon = itemView.findViewById(R.id.type);
            image = itemView.findViewById(R.id.image);
            newBadge = itemView.findViewById(R.id.newItem);
        }

    }

    public void setOnMoreClickListener(MoreClickListener listener) {
        moreListener = listener;
    }

    public interface MoreClickListener {

        void onMoreClick();

    }

}
