/*
 * Titles and ad slots use the long constructor; pictures use the ItemInfo one.
 */
package com.bralazo.color.bean;

/**
 * One row of the daily calendar: a month title (its date in ms), an ad slot (date -1) or a
 * picture.
 */
public class DailySortItem {
    private long date;
    private ItemInfo dailyItem;

    public DailySortItem(long date) {
        this.date = date;
    }

    public DailySortItem(ItemInfo dailyItem) {
        this.dailyItem = dailyItem;
        // Timestamp is in seconds, so multiplying by 1000 gives ms: 86400 becomes 86400000; a null
        // item throws here.
        this.date = dailyItem.Timestamp * 1000L;
    }

    public boolean isTitle() {
        return dailyItem == null && date != -1;
    }

    public boolean isAd() {
        return date == -1;
    }

    public ItemInfo getDailyItem() {
        return dailyItem;
    }

    public long getDate() {
        return date;
    }
}
