package com.soldaren.wallpaper.model.level;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A user's level (lv_info): level number and badge, the level's logo and card images, total
 * experience, what is still missing to the next level (upExp of upTotalExp) and today's gain.
 */
public class LevelData implements Parcelable {
    @SerializedName("level")
    private int level;

    @SerializedName("lv_icon")
    private String lvIcon;

    @SerializedName("icon")
    private String icon;

    @SerializedName("image")
    private String image;

    @SerializedName("bg_image")
    private String bgImage;

    @SerializedName("total_exp")
    private int totalExp;

    @SerializedName("up_exp")
    private int upExp;

    @SerializedName("up_total_exp")
    private int upTotalExp;

    @SerializedName("today_exp")
    private int todayExp;

    public LevelData() {
    }

    public String getBgImage() {
        return bgImage;
    }

    public String getIcon() {
        return icon;
    }

    public String getImage() {
        return image;
    }

    public int getLevel() {
        return level;
    }

    public String getLvIcon() {
        return lvIcon;
    }

    public int getTodayExp() {
        return todayExp;
    }

    public int getTotalExp() {
        return totalExp;
    }

    public int getUpExp() {
        return upExp;
    }

    public int getUpTotalExp() {
        return upTotalExp;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLvIcon(String lvIcon) {
        this.lvIcon = lvIcon;
    }

    /**
     * Takes over everything from a fresher copy (the level page's reply). A null copy changes
     * nothing.
     */
    public void updateLevelInfo(LevelData levelData) {
        if (levelData == null) {
            return;
        }
        this.level = levelData.level;
        this.lvIcon = levelData.lvIcon;
        this.icon = levelData.icon;
        this.image = levelData.image;
        this.bgImage = levelData.bgImage;
        this.totalExp = levelData.totalExp;
        this.upExp = levelData.upExp;
        this.upTotalExp = levelData.upTotalExp;
        this.todayExp = levelData.todayExp;
    }

    /**
     * Adds the experience of a finished task. On a level-up the new level and badge are taken
     * from the task reply; the distance to the next level is then only known after a reload, so
     * it stays at 0 rather than going negative.
     */
    public void updateLevelInfo(LogTaskData logTaskData) {
        if (logTaskData == null || logTaskData.getExp() <= 0) {
            return;
        }
        int exp = logTaskData.getExp();
        this.totalExp += exp;
        this.todayExp += exp;
        this.upExp = Math.max(0, this.upExp - exp);
        if (logTaskData.isLevelUp()) {
            if (logTaskData.getNewLevel() > 0) {
                this.level = logTaskData.getNewLevel();
            }
            if (logTaskData.getNewLevelIcon() != null && logTaskData.getNewLevelIcon().length() > 0) {
                this.lvIcon = logTaskData.getNewLevelIcon();
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.level);
        dest.writeString(this.lvIcon);
        dest.writeString(this.icon);
        dest.writeString(this.image);
        dest.writeString(this.bgImage);
        dest.writeInt(this.totalExp);
        dest.writeInt(this.upExp);
        dest.writeInt(this.upTotalExp);
        dest.writeInt(this.todayExp);
    }

    protected LevelData(Parcel in) {
        this.level = in.readInt();
        this.lvIcon = in.readString();
        this.icon = in.readString();
        this.image = in.readString();
        this.bgImage = in.readString();
        this.totalExp = in.readInt();
        this.upExp = in.readInt();
        this.upTotalExp = in.readInt();
        this.todayExp = in.readInt();
    }

    public static final Creator<LevelData> CREATOR = new Creator<LevelData>() {
        @Override
        public LevelData createFromParcel(Parcel source) {
            return new LevelData(source);
        }

        @Override
        public LevelData[] newArray(int size) {
            return new LevelData[size];
        }
    };
}
