package com.soldaren.wallpaper.model.vip;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A user's VIP state (vip_info). Dates are in milliseconds. renew means automatic renewal is on;
 * a forever membership has no end date.
 */
public class VipInfoData implements Parcelable {
    private boolean is_vip;
    private boolean is_forever;
    private boolean is_renew;
    private long end_date;
    private long next_renew_date;
    private long next_rights_date;
    private double renew_price;

    public VipInfoData() {
    }

    public boolean isVip() {
        return is_vip;
    }

    public boolean isForever() {
        return is_forever;
    }

    public boolean isRenew() {
        return is_renew;
    }

    public long getEnd_date() {
        return end_date;
    }

    public long getNext_renew_date() {
        return next_renew_date;
    }

    public long getNext_rights_date() {
        return next_rights_date;
    }

    public double getRenew_price() {
        return renew_price;
    }

    /**
     * The date as yyyy-MM-dd, "" for a time of 0 or less.
     */
    public String formatDate(long time) {
        if (time <= 0) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.is_vip ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_forever ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_renew ? (byte) 1 : (byte) 0);
        dest.writeLong(this.end_date);
        dest.writeLong(this.next_renew_date);
        dest.writeLong(this.next_rights_date);
        dest.writeDouble(this.renew_price);
    }

    protected VipInfoData(Parcel in) {
        this.is_vip = in.readByte() != 0;
        this.is_forever = in.readByte() != 0;
        this.is_renew = in.readByte() != 0;
        this.end_date = in.readLong();
        this.next_renew_date = in.readLong();
        this.next_rights_date = in.readLong();
        this.renew_price = in.readDouble();
    }

    public static final Creator<VipInfoData> CREATOR = new Creator<VipInfoData>() {
        @Override
        public VipInfoData createFromParcel(Parcel source) {
            return new VipInfoData(source);
        }

        @Override
        public VipInfoData[] newArray(int size) {
            return new VipInfoData[size];
        }
    };
}
