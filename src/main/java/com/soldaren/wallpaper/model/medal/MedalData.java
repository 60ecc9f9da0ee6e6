package com.soldaren.wallpaper.model.medal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One medal. got: the user owns it; achieved: its condition is met (it may still have to be
 * collected). Progress is curAchievedCount of achieveCount. A promotions medal is won in the
 * activity promotionsId (task promotionsTaskId). The medal picture is drawn from three layers
 * (iconBg, iconLogo, iconName); icon is the flat picture. Medals sort by the time they were
 * achieved, earliest first; two medals are equal when their ids are.
 */
public class MedalData implements Parcelable, Comparable<MedalData> {
    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("icon")
    private String icon;

    @SerializedName("icon_bg")
    private String iconBg;

    @SerializedName("icon_logo")
    private String iconLogo;

    @SerializedName("icon_name")
    private String iconName;

    @SerializedName("intro")
    private String intro;

    @SerializedName("is_got")
    private boolean got;

    @SerializedName("is_achieved")
    private boolean achieved;

    @SerializedName("achieved_time")
    private long achievedTime;     // 获得时间（秒）

    @SerializedName("achieve_count")
    private int achieveCount;

    @SerializedName("cur_achieved_count")
    private int curAchievedCount;

    @SerializedName("action")
    private String action;

    @SerializedName("is_promotions")
    private boolean promotions;

    @SerializedName("promotions_id")
    private int promotionsId;

    @SerializedName("promotions_task_id")
    private int promotionsTaskId;

    @SerializedName("is_got_promotions")
    private boolean gotPromotions;

    // 本地选中状态（佩戴勋章时）
    @Expose(serialize = false, deserialize = false)
    private transient boolean checked;

    public MedalData() {
    }

    /**
     * The picture shown for a medal, null for no medal.
     */
    public static String getMedalUrl(MedalData medalData) {
        if (medalData == null) {
            return null;
        }
        return medalData.getIcon();
    }

    public int getAchieveCount() {
        return achieveCount;
    }

    public long getAchievedTime() {
        return achievedTime;
    }

    public String getAction() {
        return action;
    }

    public int getCurAchievedCount() {
        return curAchievedCount;
    }

    public String getIcon() {
        return icon;
    }

    public String getIconBg() {
        return iconBg;
    }

    public String getIconLogo() {
        return iconLogo;
    }

    public String getIconName() {
        return iconName;
    }

    public int getId() {
        return id;
    }

    public String getIntro() {
        return intro;
    }

    public String getName() {
        return name;
    }

    /**
     * Progress in percent (0 to 100); a got medal counts as 100.
     */
    public int getPercentageProgress() {
        if (got || achieved) {
            return 100;
        }
        if (achieveCount <= 0) {
            return 0;
        }
        return Math.min(100, Math.max(0, curAchievedCount * 100 / achieveCount));
    }

    public int getPromotionsId() {
        return promotionsId;
    }

    public int getPromotionsTaskId() {
        return promotionsTaskId;
    }

    public boolean isAchieved() {
        return achieved;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isGot() {
        return got;
    }

    public boolean isGotPromotions() {
        return gotPromotions;
    }

    public boolean isPromotions() {
        return promotions;
    }

    public void setAchievedTime(long achievedTime) {
        this.achievedTime = achievedTime;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setGot(boolean got) {
        this.got = got;
    }

    public void setGotPromotions(boolean gotPromotions) {
        this.gotPromotions = gotPromotions;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj instanceof MedalData && id == ((MedalData) obj).id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public int compareTo(MedalData other) {
        if (achievedTime != other.achievedTime) {
            return achievedTime < other.achievedTime ? -1 : 1;
        }
        return Integer.compare(id, other.id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeString(this.iconBg);
        dest.writeString(this.iconLogo);
        dest.writeString(this.iconName);
        dest.writeString(this.intro);
        dest.writeByte(this.got ? (byte) 1 : (byte) 0);
        dest.writeByte(this.achieved ? (byte) 1 : (byte) 0);
        dest.writeLong(this.achievedTime);
        dest.writeInt(this.achieveCount);
        dest.writeInt(this.curAchievedCount);
        dest.writeString(this.action);
        dest.writeByte(this.promotions ? (byte) 1 : (byte) 0);
        dest.writeInt(this.promotionsId);
        dest.writeInt(this.promotionsTaskId);
        dest.writeByte(this.gotPromotions ? (byte) 1 : (byte) 0);
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
    }

    protected MedalData(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.icon = in.readString();
        this.iconBg = in.readString();
        this.iconLogo = in.readString();
        this.iconName = in.readString();
        this.intro = in.readString();
        this.got = in.readByte() != 0;
        this.achieved = in.readByte() != 0;
        this.achievedTime = in.readLong();
        this.achieveCount = in.readInt();
        this.curAchievedCount = in.readInt();
        this.action = in.readString();
        this.promotions = in.readByte() != 0;
        this.promotionsId = in.readInt();
        this.promotionsTaskId = in.readInt();
        this.gotPromotions = in.readByte() != 0;
        this.checked = in.readByte() != 0;
    }

    public static final Creator<MedalData> CREATOR = new Creator<MedalData>() {
        @Override
        public MedalData createFromParcel(Parcel source) {
            return new MedalData(source);
        }

        @Override
        public MedalData[] newArray(int size) {
            return new MedalData[size];
        }
    };
}
