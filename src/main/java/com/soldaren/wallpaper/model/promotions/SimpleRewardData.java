package com.soldaren.wallpaper.model.promotions;

import com.google.gson.annotations.SerializedName;

/**
 * A plain reward of an activity: rewardType 1001 is experience, 1002 coins.
 */
public class SimpleRewardData {
    @SerializedName("reward_type")
    private int rewardType;

    @SerializedName("name")
    private String name;

    @SerializedName("icon")
    private String icon;

    @SerializedName("is_got_promotions")
    private boolean gotPromotions;

    public int getRewardType() {
        return rewardType;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isGotPromotions() {
        return gotPromotions;
    }

    public void setGotPromotions(boolean gotPromotions) {
        this.gotPromotions = gotPromotions;
    }
}
