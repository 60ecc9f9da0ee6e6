package com.soldaren.wallpaper.model.level;

import com.google.gson.annotations.SerializedName;
import com.soldaren.wallpaper.model.coin.LogCoinData;

/**
 * Result of a logged task (the "data" or "do_task_result" of a task reply): experience gained,
 * coins gained (coin), how often the task was done today out of its daily maximum, and the new
 * level when it went up.
 */
public class LogTaskData {
    @SerializedName("exp")
    private int exp;

    @SerializedName("coin")
    private LogCoinData logCoinData;

    @SerializedName("do_time")
    private int doTime;

    @SerializedName("max_time")
    private int maxTime;

    @SerializedName("level_up")
    private boolean levelUp;

    @SerializedName("new_level")
    private int newLevel;

    @SerializedName("new_level_icon")
    private String newLevelIcon;

    @SerializedName("up_bg_image")
    private String upBgImage;

    public LogTaskData() {
    }

    public int getDoTime() {
        return doTime;
    }

    public int getExp() {
        return exp;
    }

    /**
     * Coins gained by this task, "" when none.
     */
    public String getIncCoin() {
        if (logCoinData == null || logCoinData.getIncCoin() == null) {
            return "";
        }
        return logCoinData.getIncCoin();
    }

    public LogCoinData getLogCoinData() {
        return logCoinData;
    }

    public int getMaxTime() {
        return maxTime;
    }

    public int getNewLevel() {
        return newLevel;
    }

    public String getNewLevelIcon() {
        return newLevelIcon;
    }

    public String getUpBgImage() {
        return upBgImage;
    }

    public boolean isLevelUp() {
        return levelUp;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }

    public void setLogCoinData(LogCoinData logCoinData) {
        this.logCoinData = logCoinData;
    }
}
