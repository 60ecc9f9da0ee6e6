package com.soldaren.wallpaper.model.vip;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * What the VIP success page shows after a purchase: the new VIP state and the rights it opened.
 */
public class VipPayResult implements Parcelable {
    private VipInfoData vipInfo;
    private List<VipGroupRight> vipRights;

    public VipPayResult() {
    }

    public VipInfoData getVipInfo() {
        return vipInfo;
    }

    public List<VipGroupRight> getVipRights() {
        return vipRights;
    }

    public void setVipInfo(VipInfoData vipInfo) {
        this.vipInfo = vipInfo;
    }

    public void setVipRights(List<VipGroupRight> vipRights) {
        this.vipRights = vipRights;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.vipInfo, flags);
        dest.writeTypedList(this.vipRights);
    }

    protected VipPayResult(Parcel in) {
        this.vipInfo = in.readParcelable(VipInfoData.class.getClassLoader());
        this.vipRights = in.createTypedArrayList(VipGroupRight.CREATOR);
    }

    public static final Creator<VipPayResult> CREATOR = new Creator<VipPayResult>() {
        @Override
        public VipPayResult createFromParcel(Parcel source) {
            return new VipPayResult(source);
        }

        @Override
        public VipPayResult[] newArray(int size) {
            return new VipPayResult[size];
        }
    };
}
