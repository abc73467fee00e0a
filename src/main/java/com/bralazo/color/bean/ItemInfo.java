/*
 * One picture's metadata, passed between screens as a Parcelable and matched to its saved Record
 * by Uuid. The Parcel constructor must read the fields in the order writeToParcel writes them.
 * Transparent is parcelled as a single byte, 1 for true and 0 for false.
 */
package com.bralazo.color.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture, as described by an entry of pictures.json. Field names are the JSON keys.
 */
public class ItemInfo implements Parcelable {
    public String Uuid;
    public String Art_type;
    public String Art_data;
    public String Art_cover_preview_l;
    public String Art_complete_preview_l;
    public String Unlock_type_android;
    public int Unlock_times;
    /**
     * DailySortItem multiplies this by 1000 to get milliseconds.
     */
    public long Timestamp;
    public boolean Transparent;
    public int Clicks;

    public ItemInfo() {
    }

    protected ItemInfo(Parcel in) {
        Uuid = in.readString();
        Art_type = in.readString();
        Art_data = in.readString();
        Art_cover_preview_l = in.readString();
        Art_complete_preview_l = in.readString();
        Unlock_type_android = in.readString();
        Unlock_times = in.readInt();
        Timestamp = in.readLong();
        // Any non-zero byte reads as true.
        Transparent = in.readByte() != 0;
        Clicks = in.readInt();
    }

    /**
     * The finished preview is an animated GIF.
     */
    public boolean isGif() {
        // The test is a case-insensitive suffix match on the whole string: "a/B.GIF" counts as a
        // GIF, "a.gif?x=1" does not, and a null preview counts as not a GIF.
        return Art_complete_preview_l != null && Art_complete_preview_l.toLowerCase().endsWith(".gif");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Uuid);
        dest.writeString(Art_type);
        dest.writeString(Art_data);
        dest.writeString(Art_cover_preview_l);
        dest.writeString(Art_complete_preview_l);
        dest.writeString(Unlock_type_android);
        dest.writeInt(Unlock_times);
        dest.writeLong(Timestamp);
        dest.writeByte((byte) (Transparent ? 1 : 0));
        dest.writeInt(Clicks);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ItemInfo> CREATOR = new Creator<ItemInfo>() {
        @Override
        public ItemInfo createFromParcel(Parcel in) {
            return new ItemInfo(in);
        }

        @Override
        public ItemInfo[] newArray(int size) {
            return new ItemInfo[size];
        }
    };
}
