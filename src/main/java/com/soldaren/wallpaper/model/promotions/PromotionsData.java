package com.soldaren.wallpaper.model.promotions;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * An activity (promotion): its banner and icon, the condition text shown on the goods it rewards,
 * and whether the user already got its reward.
 */
public class PromotionsData implements Parcelable {
    @SerializedName("id")
    private int id;

    @SerializedName("title")
    private String title;

    @SerializedName("desp")
    private String desc;

    @SerializedName("icon")
    private String icon;

    @SerializedName("banner")
    private String bannerUrl;

    @SerializedName("has_get_reward")
    private boolean hasGetReward;

    public PromotionsData() {
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getIcon() {
        return icon;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public boolean isHasGetReward() {
        return hasGetReward;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.desc);
        dest.writeString(this.icon);
        dest.writeString(this.bannerUrl);
        dest.writeByte(this.hasGetReward ? (byte) 1 : (byte) 0);
    }

    protected PromotionsData(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.desc = in.readString();
        this.icon = in.readString();
        this.bannerUrl = in.readString();
        this.hasGetReward = in.readByte() != 0;
    }

    public static final Creator<PromotionsData> CREATOR = new Creator<PromotionsData>() {
        @Override
        public PromotionsData createFromParcel(Parcel source) {
            return new PromotionsData(source);
        }

        @Override
        public PromotionsData[] newArray(int size) {
            return new PromotionsData[size];
        }
    };
}
