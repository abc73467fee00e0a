/*
 * Shows the daily pictures as a grid below a fixed update header that carries today's month and
 * day. setItems stores a list of pairs of a DailySortItem and a Record, and adds marker pairs
 * around month titles unless the user is premium or has removed ads. getItemCount, getItemViewType
 * and onBindViewHolder read that list one index behind the adapter position, because position 0 is
 * the header. getItemViewType picks one of five row types, onCreateViewHolder inflates a holder
 * for each type, and getSpanSize gives small day cells one span and every other row two. The
 * calendar field is reused by the day and title binds, and months is filled only once
 * onCreateViewHolder has run, which the month title binds depend on.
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

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.bralazo.color.AppDataManager;
import com.bralazo.color.bean.DailySortItem;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.greendao.model.Record;
import com.qybteck.color.by.number.paint.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.ads.AdPreloader;
import app.util.DensityUtil;
import app.util.DateUtils;
import app.util.LogUtils;

/**
 * 每日画报列表adapter
 */
public class DailyAdapter extends BaseCoverAdapter {

    /**
     * Replaced by the parent's context in onCreateViewHolder; it is also what ad preloading is
     * started with.
     */
    private Context context;
    /**
     * Shared by the day and month title binds. Each of them sets its time before reading a field,
     * so a value from an earlier bind is never read.
     */
    private Calendar calendar;
    /**
     * Month names indexed by Calendar.MONTH, from 0 for January to 11; null until the first
     * onCreateViewHolder call.
     */
    private String[] months;
    /**
     * Pairs of DailySortItem and Record; the entry at index i sits at adapter position i + 1.
     */
    private List items;

    public DailyAdapter(Context context) {
        super(context);
        this.context = context;
        calendar = Calendar.getInstance(Locale.getDefault());
    }

    /**
     * Counts the title entries in items indexes 0 to position - 2. It adds one more slot for each
     * title whose gap of entries since the previous title is odd. Example: items [T, a, b, c, T,
     * d] at position 7 scan indexes 0 to 5. The title at 0 adds 1; the title at 4 adds 1, and its
     * gap of 3 adds one more, giving 3.
     */
    public int countHeaderSlots(int position) {
        int headerSlots = 0;

        // The header row has nothing before it, so it has no slots.
        if (position == 0)
            return headerSlots;

        // Starts at 0, so the first title found is also measured against index 0.
        int lastHeaderIndex = 0;
        for (int i = 0; i < position - 1; i++) {
            DailySortItem item = (DailySortItem) ((Pair) items.get(i)).first;
            if (null != item && item.isTitle()) {
                headerSlots++;

                if (lastHeaderIndex < 0) {
                    lastHeaderIndex = i;
                } else {
                    // For a title at index 0 this is -1 % 2, which is -1 in Java, so no extra slot
                    // is added.
                    if ((i - lastHeaderIndex - 1) % 2 == 1) {
                        headerSlots++;
                    }
                    lastHeaderIndex = i;
                }
            }
        }

        return headerSlots;
    }

    /**
     * Type 2 is the small day cell; the big cell, titles, the header and ad rows take two spans.
     */
    public int getSpanSize(int position) {
        if (getItemViewType(position) == 2)
            return 1;
        else
            return 2;
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size() + 1;    // 插入一个header view
        } else {
            // With no list, only the update header row is shown.
            return 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 4 is the update header, 1 the big cell, 3 a month title, 5 an ad row and 2 a small
        // day cell; onCreateViewHolder maps the same numbers to holders.
        if (position == 0)
            return 4;
        // Position 1 is always the big cell, whatever items[0] holds.
        if (position == 1)
            return 1;

        // Later positions are typed by items[position - 1], and titles are checked before ads.
        if (((DailySortItem)((Pair)items.get(position - 1)).first).isTitle()) {
            return 3;
        }

        if (((DailySortItem)((Pair)items.get(position - 1)).first).isAd()) {
            return 5;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Position 0 is the update header and has no entry, so pair, record, dailySortItem and
        // item are all null there.
        Pair pair = (position > 0) ? ((Pair) items.get(position - 1)) : null;
        final Record record = pair == null ? null : ((Pair<ItemInfo, Record>) pair).second;
        final DailySortItem dailySortItem = pair == null ? null : ((DailySortItem) pair.first);
        final ItemInfo item = dailySortItem != null?dailySortItem.getDailyItem():null;

        // Big cell: the artwork is bound unless the entry is a title, then the day is shown as a
        // number or as the Today string.
        if (holder instanceof DayViewHolder) {
            if (!dailySortItem.isTitle())
                bindItem(((DayViewHolder) holder).image, record, item);

            try {
                ItemInfo info = dailySortItem.getDailyItem();
                // Timestamp holds seconds and is scaled to milliseconds; for example, 86400
                // becomes 86400000.
                calendar.setTimeInMillis(info.Timestamp * 1000L);
                int day = calendar.get(Calendar.DATE);
                // A timestamp on the same calendar day as now shows Today instead of the number.
                if (DateUtils.isSameDay(System.currentTimeMillis(), info.Timestamp * 1000L)) {
                    ((DayViewHolder) holder).dayText.setText(R.string.Today);
                } else {
                    ((DayViewHolder) holder).dayText.setText(String.valueOf(day));
                }
                ((DayViewHolder) holder).dayText.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                // Any failure while reading the timestamp, such as a null daily item, hides the
                // day text but keeps its space in the layout.
                e.printStackTrace();
                ((DayViewHolder) holder).dayText.setVisibility(View.INVISIBLE);
            }
        } else if ((holder instanceof SmallDayViewHolder)) {
            // Lock tag: premium hides it; otherwise the unlock type decides, compared without
            // regard to case.
            String unlockType = item.Unlock_type_android;

            if (AppDataManager.getInstance().isPremium()) {
                ((SmallDayViewHolder) holder).typeIcon.setVisibility(View.GONE);
            } else {
                if ("ad".equalsIgnoreCase(unlockType)) {
                    // Removing ads also drops the video lock, so no tag is shown.
                    if (AppDataManager.getInstance().isRemoveAds()) {
                        ((SmallDayViewHolder) holder).typeIcon.setVisibility(View.GONE);
                    } else {
                        // A picture with saved progress, or one already unlocked, shows no tag.
                        if (record != null && record.getProgressSize() > 0) {
                            ((SmallDayViewHolder) holder).typeIcon.setVisibility(View.GONE);
                        } else if (AppDataManager.getInstance().isPictureUnlocked(item.Uuid)) {
                            ((SmallDayViewHolder) holder).typeIcon.setVisibility(View.GONE);
                        } else {
                            ((SmallDayViewHolder) holder).typeIcon.setVisibility(View.VISIBLE);
                            // An Unlock_times of 1 shows the tag_video_10 drawable; any other
                            // value shows tag_video_20.
                            if (item.Unlock_times == 1) {
                                ((SmallDayViewHolder) holder).typeIcon.setImageResource(R.drawable.tag_video_10);
                            } else {
                                ((SmallDayViewHolder) holder).typeIcon.setImageResource(R.drawable.tag_video_20);
                            }
                        }
                    }

                } else if ("iap".equalsIgnoreCase(unlockType)) {
                    // Paid pictures show the VIP tag until they have progress or are unlocked.
                    if (record != null && record.getProgressSize() > 0) {
                        ((SmallDayViewHolder) holder).typeIcon.setVisibility(View.GONE);
                    } else if (AppDataManager.getInstance().isPictureUnlocked(item.Uuid)) {
                        ((SmallDayViewHolder) holder).typeIcon.setVisibility(View.GONE);
                    } else {
                        ((SmallDayViewHolder) holder).typeIcon.setVisibility(View.VISIBLE);
                        ((SmallDayViewHolder) holder).typeIcon.setImageResource(R.drawable.tag_vip);
                    }
                } else {
                    ((SmallDayViewHolder) holder).typeIcon.setVisibility(View.GONE);
                }
            }

            // Unlike the big cell, this cell always shows the day as a number, never as Today.
            if (!dailySortItem.isTitle())
                bindItem(((SmallDayViewHolder) holder).image, record, item);
            try {

                calendar.setTimeInMillis(dailySortItem.getDailyItem().Timestamp * 1000L);
                int day = calendar.get(Calendar.DATE);
                ((SmallDayViewHolder) holder).dayText.setVisibility(View.VISIBLE);
                ((SmallDayViewHolder) holder).dayText.setText(String.valueOf(day));

            } catch (Exception e) {
                // As in the big cell, a failed read hides the day text.
                e.printStackTrace();
                ((SmallDayViewHolder) holder).dayText.setVisibility(View.INVISIBLE);
            }
        } else if (holder instanceof HeaderViewHolder) {
            // getDate is read as milliseconds, unlike the daily item's seconds, and only its month
            // is shown.
            if (dailySortItem.isTitle()) {
                calendar.setTimeInMillis(dailySortItem.getDate());
                int month = calendar.get(Calendar.MONTH);
                LogUtils.logDebug("日期: "+month);
                ((HeaderViewHolder) holder).titleText.setText(months[month]);
            }
        } else if (holder instanceof UpdateViewHolder) {
            // A local calendar set to now, so the shared field is left as the other binds set it.
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            int day = calendar.get(Calendar.DATE);
            int month = calendar.get(Calendar.MONTH);
            // The month name is read from resources here rather than from the months field.
            String monthsInfo = context.getResources().getStringArray(R.array.months)[month];
            if (!TextUtils.isEmpty(monthsInfo))
                ((UpdateViewHolder) holder).monthText.setText(monthsInfo);

            ((UpdateViewHolder) holder).dayText.setText(String.valueOf(day));

        } else if (holder instanceof AdViewHolder) {

            // Each ad row shows the native ad AppDataManager holds at bind time; without one, the
            // row is hidden.
            if (AppDataManager.getInstance().getNativeAd() != null) {
                AdViewHolder adHolder = (AdViewHolder) holder;
                adHolder.adView.setVisibility(View.VISIBLE);

                // Gives the template's main area a white background.
                ColorDrawable background = new ColorDrawable(Color.WHITE);
                NativeTemplateStyle styles = new
                        NativeTemplateStyle.Builder().withMainBackgroundColor(background).build();
                adHolder.adView.setStyles(styles);
                adHolder.adView.setNativeAd(AppDataManager.getInstance().getNativeAd());
            } else {
                ((AdViewHolder) holder).adView.setVisibility(View.GONE);
            }

            // Preloading is requested on every ad bind, whether or not an ad was shown.
            AdPreloader.preload(context);
        }

        // The listener is set on every row type, the header and ad rows included.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so a moved row reports where it now is. Item
                // and record are the ones captured at this bind, and both are null for the header.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION)
                    onItemClick(pos, item, record);
            }
        });

    }

    /**
     * 刷新指定position的item
     * @param position
     */
    public void refreshItem(int position) {
        //防止 IndexOutOfBoundsException
        if(position > -1 && position < getItemCount()){
            // Valid positions run from 0 to getItemCount() - 1, with the header at 0.
            notifyItemChanged(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Fills months for the title binds and swaps context for the parent's, so both are set
        // before any bind runs.
        months = parent.getContext().getResources().getStringArray(R.array.months);
        context = parent.getContext();

        LayoutInflater inflater = LayoutInflater.from(context);
        RecyclerView.ViewHolder holder = null;
        // Window width in pixels, taken from the first value of the size pair.
        Integer windowWidth = DensityUtil.getWindowSize(context).first;
        if (viewType == 1) {
            View itemView = inflater.inflate(R.layout.adapter_daily_big, parent, false);
            View rootLayout = itemView.findViewById(R.id.root_layout);
            ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
            // The big cell is as tall as the window is wide.
            params.height = windowWidth;
            rootLayout.setLayoutParams(params);
            holder = new DayViewHolder(itemView);
        } else if (viewType == 3) {
            View itemView = inflater.inflate(R.layout.adapter_daily_header, parent, false);
            holder = new HeaderViewHolder(itemView);
        } else if (viewType == 4) {
            View itemView = inflater.inflate(R.layout.layout_daily_update, parent, false);
            holder = new UpdateViewHolder(itemView);
        } else if (viewType == 5) {
            // Full width and content height for the ad template's container.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            View itemView = inflater.inflate(R.layout.adapter_native_ads, parent, false);
            itemView.findViewById(R.id.layout).setLayoutParams(layoutParams);
            holder = new AdViewHolder(itemView);
        } else {
            View itemView = inflater.inflate(R.layout.adapter_daily_small, parent, false);
            View rootLayout = itemView.findViewById(R.id.root_layout);
            ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
            // Half of the window width less 24 dp. For example, a 1080 px window at 3 px per dp
            // gives (1080 - 72) / 2 = 504 px.
            params.height = (windowWidth - DensityUtil.dp2px(context, 24))/2;
            rootLayout.setLayoutParams(params);
            holder = new SmallDayViewHolder(itemView);
        }
        return holder;
    }

    /**
     * The list is stored as given when the user removed ads or is premium. Otherwise it is copied
     * with a marker pair, made of DailySortItem(-1L) and a null record, inserted before every
     * title and one more appended at the end. Example: [T1, a, T2, b] becomes [M, T1, a, M, T2, b,
     * M].
     */
    public void setItems(List items) {
        if (AppDataManager.getInstance().isRemoveAds()
                || AppDataManager.getInstance().isPremium()) {
            this.items = items;
        } else {
            List list = new ArrayList<>();

            for (Object obj : items) {
                // Every entry must be a Pair whose first value is a DailySortItem.
                final DailySortItem item = (DailySortItem) ((Pair) obj).first;
                if (item.isTitle()) {
                    list.add(new Pair(new DailySortItem(-1L), null));
                    list.add(obj);
                } else {
                    list.add(obj);
                }
            }

            list.add(new Pair(new DailySortItem(-1L), null));
            this.items = list;
        }
    }

    /**
     * Holds the native ad template of an ad row.
     */
    class AdViewHolder extends RecyclerView.ViewHolder {
        private TemplateView adView;

        AdViewHolder(View itemView) {
            super(itemView);
            adView = itemView.findViewById(R.id.ads_template);
        }
    }

    /**
     * The big cell shown at position 1.
     */
    public class DayViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView dayText;

        public DayViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            dayText = itemView.findViewById(R.id.tv_day);
        }

    }

    /**
     * Small day cell, with the icon used for the lock tag.
     */
    public class SmallDayViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView dayText;
        private ImageView typeIcon;

        public SmallDayViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            dayText = itemView.findViewById(R.id.tv_day);
            typeIcon = itemView.findViewById(R.id.type);
        }

    }

    /**
     * Month title row.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_header);
        }
    }

    /**
     * Update header row showing today's month and day.
     */
    public class UpdateViewHolder extends RecyclerView.ViewHolder {

        private TextView monthText;
        private TextView dayText;

        public UpdateViewHolder(View itemView) {
            super(itemView);
            monthText = itemView.findViewById(R.id.tv_month);
            dayText = itemView.findViewById(R.id.tv_day);
        }

    }
}
