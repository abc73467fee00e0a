/*
 * A theme of pictures, Parcelable so it can pass between screens. It holds names, a cover, a
 * background, a product id and its ItemInfo list. writeToParcel and the Parcel constructor must
 * keep the same field order.
 */
package com.bralazo.color.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ThemeBean implements Parcelable {
    public String ThemeUuid;
    public String Background;
    public NameBean Name;
    public NameBean Description;
    public String Cover;
    public String ProductId;
    private List<ItemInfo> list = new ArrayList<>();

    public ThemeBean() {
    }

    protected ThemeBean(Parcel in) {
        ThemeUuid = in.readString();
        Background = in.readString();
        // Name and Description travel as Serializable, so null survives the round trip.
        Name = (NameBean) in.readSerializable();
        Description = (NameBean) in.readSerializable();
        Cover = in.readString();
        ProductId = in.readString();
        // A list written as null reads back as null and replaces the empty default.
        list = in.createTypedArrayList(ItemInfo.CREATOR);
    }

    public List<ItemInfo> getList() {
        return list;
    }

    public void setList(List<ItemInfo> list) {
        this.list = list;
    }

    /**
     * Null-safe lookup for Name or Description: a null NameBean gives "" instead of throwing.
     */
    public String getTranslateName(NameBean nameBean) {
        return nameBean == null ? "" : nameBean.getTranslate();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ThemeUuid);
        dest.writeString(Background);
        dest.writeSerializable(Name);
        dest.writeSerializable(Description);
        dest.writeString(Cover);
        dest.writeString(ProductId);
        dest.writeTypedList(list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ThemeBean> CREATOR = new Creator<ThemeBean>() {
        @Override
        public ThemeBean createFromParcel(Parcel in) {
            return new ThemeBean(in);
        }

        @Override
        public ThemeBean[] newArray(int size) {
            return new ThemeBean[size];
        }
    };
}
