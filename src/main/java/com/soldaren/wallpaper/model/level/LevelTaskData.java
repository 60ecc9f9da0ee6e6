package com.soldaren.wallpaper.model.level;

import com.google.gson.annotations.SerializedName;

/**
 * A task on the level page: a TaskData that may also reward coins.
 */
public class LevelTaskData extends TaskData {
    @SerializedName("coin")
    private String coin;

    public String getCoin() {
        return coin;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }
}
