package com.soldaren.wallpaper.model.vip;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A group of VIP rights shown after a purchase: its title, the layout (1: one right per row,
 * otherwise a two-column grid) and the rights.
 */
public class VipGroupRight implements Parcelable {
    private String title;
    private int layout;
    private List<VipRightData> items;

    public String getTitle() {
        return title;
    }

    public int getLayout() {
        return layout;
    }

    public List<VipRightData> getItems() {
        return items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeInt(this.layout);
        dest.writeTypedList(this.items);
    }

    protected VipGroupRight(Parcel in) {
        this.title = in.readString();
        this.layout = in.readInt();
        this.items = in.createTypedArrayList(VipRightData.CREATOR);
    }

    public static final Creator<VipGroupRight> CREATOR = new Creator<VipGroupRight>() {
        @Override
        public VipGroupRight createFromParcel(Parcel source) {
            return new VipGroupRight(source);
        }

        @Override
        public VipGroupRight[] newArray(int size) {
            return new VipGroupRight[size];
        }
    };
}
