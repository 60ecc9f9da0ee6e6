package com.soldaren.wallpaper.model.level;

import com.google.gson.annotations.SerializedName;

/**
 * What signing in tomorrow gives: exp points, or coins when coin is true.
 */
public class TomorrowSignData {
    @SerializedName("exp")
    private int exp;

    @SerializedName("coin")
    private boolean coin;

    public int getExp() {
        return exp;
    }

    public boolean isCoin() {
        return coin;
    }
}
