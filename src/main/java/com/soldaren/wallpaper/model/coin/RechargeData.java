package com.soldaren.wallpaper.model.coin;

import com.google.gson.annotations.SerializedName;

/**
 * A recharge option: the coins it buys for realPrice (yuan). checked marks the preselected one.
 */
public class RechargeData {
    @SerializedName("id")
    private String id;

    @SerializedName("coin")
    private String coin;

    @SerializedName("real_price")
    private String realPrice;

    @SerializedName("checked")
    private boolean checked;

    public String getId() {
        return id;
    }

    public String getCoin() {
        return coin;
    }

    public String getRealPrice() {
        return realPrice;
    }

    public boolean isChecked() {
        return checked;
    }
}
