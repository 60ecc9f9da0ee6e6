package com.soldaren.wallpaper.model.level;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the level page: the user's level, today's tasks and the coins gained today.
 */
public class UserLevelData {
    @SerializedName("lv_info")
    private LevelData levelInfo;

    @SerializedName("tasks")
    private List<LevelTaskData> tasks;

    @SerializedName("reward_coin")
    private String rewardCoin;

    public LevelData getLevelInfo() {
        return levelInfo;
    }

    public String getRewardCoin() {
        return rewardCoin;
    }

    public List<LevelTaskData> getTasks() {
        return tasks;
    }
}
