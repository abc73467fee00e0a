/*
 * A collection of pictures that can pass between screens as a Parcelable, holding strings, two
 * localized texts and its ItemInfo list. A Parcel has no field names, so writeToParcel and the
 * Parcel constructor must handle the fields in exactly the same order. A new field must go in at
 * the same position in both.
 */
package com.bralazo.color.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CollectionBean implements Parcelable {
    public String CollectionUuid;
    /**
     * UnlockType and UnlockTimes have no getters here and are parcelled as strings, unlike
     * ItemInfo's int Unlock_times.
     */
    public String UnlockType;
    public String UnlockTimes;
    public String Cover;
    public String BigCover;
    public String TargetUuid;
    public NameBean Name;
    public NameBean Description;
    private List<ItemInfo> list = new ArrayList<>();

    public CollectionBean() {
    }

    protected CollectionBean(Parcel in) {
        CollectionUuid = in.readString();
        UnlockType = in.readString();
        UnlockTimes = in.readString();
        Cover = in.readString();
        BigCover = in.readString();
        TargetUuid = in.readString();
        // NameBean travels as a Serializable, so it needs no parcelling code of its own; a null
        // value is written and read back as null.
        Name = (NameBean) in.readSerializable();
        Description = (NameBean) in.readSerializable();
        // writeTypedList records a null list, and createTypedArrayList returns null for it, so a
        // null list comes back as null rather than empty.
        list = in.createTypedArrayList(ItemInfo.CREATOR);
    }

    public String getCollectionUuid() {
        return CollectionUuid;
    }

    public String getCover() {
        return Cover;
    }

    public String getBigCover() {
        return BigCover;
    }

    public String getTargetUuid() {
        return TargetUuid;
    }

    public NameBean getName() {
        return Name;
    }

    public NameBean getDescription() {
        return Description;
    }

    public List<ItemInfo> getListItems() {
        return list;
    }

    public void setListItems(List<ItemInfo> list) {
        this.list = list;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(CollectionUuid);
        dest.writeString(UnlockType);
        dest.writeString(UnlockTimes);
        dest.writeString(Cover);
        dest.writeString(BigCover);
        dest.writeString(TargetUuid);
        dest.writeSerializable(Name);
        dest.writeSerializable(Description);
        dest.writeTypedList(list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CollectionBean> CREATOR = new Creator<CollectionBean>() {
        @Override
        public CollectionBean createFromParcel(Parcel in) {
            return new CollectionBean(in);
        }

        @Override
        public CollectionBean[] newArray(int size) {
            return new CollectionBean[size];
        }
    };
}
