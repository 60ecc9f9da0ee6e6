package com.soldaren.wallpaper.model.promotions;

import com.google.gson.annotations.SerializedName;

/**
 * A reward of an activity task. content is the JSON of the reward itself: a GoodsData for
 * "goods", a MedalData for "medal", a SimpleRewardData (exp or coins) for "simple".
 */
public class PromotionsRewardData {
    @SerializedName("reward_type")
    private String rewardType;

    @SerializedName("reward_name")
    private String rewardName;

    @SerializedName("content")
    private String content;

    public String getRewardType() {
        return rewardType;
    }

    public String getRewardName() {
        return rewardName;
    }

    public String getContent() {
        return content;
    }

    public boolean isGoodsReward() {
        return "goods".equalsIgnoreCase(rewardType);
    }

    public boolean isMedalReward() {
        return "medal".equalsIgnoreCase(rewardType);
    }

    public boolean isSimpleReward() {
        return "simple".equalsIgnoreCase(rewardType);
    }
}
