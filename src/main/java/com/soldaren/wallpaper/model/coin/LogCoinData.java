package com.soldaren.wallpaper.model.coin;

import com.google.gson.annotations.SerializedName;

/**
 * Coin part of a task reply: the balance after the task (ddcoin) and the coins it added.
 */
public class LogCoinData {
    @SerializedName("ddcoin")
    private String ddCoin;

    @SerializedName("inc_coin")
    private String incCoin;

    public LogCoinData(String ddCoin, String incCoin) {
        this.ddCoin = ddCoin;
        this.incCoin = incCoin;
    }

    public String getDdCoin() {
        return ddCoin;
    }

    public String getIncCoin() {
        return incCoin;
    }
}
