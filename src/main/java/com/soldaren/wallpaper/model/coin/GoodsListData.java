package com.soldaren.wallpaper.model.coin;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A row of the coin shop: its title and goods. The pendant and ad-free rows have their own
 * layouts.
 */
public class GoodsListData {
    public static final int TYPE_FREE_AD = 1;
    public static final int TYPE_HEAD_PENDANT = 2;

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("type")
    private int type;

    @SerializedName("goods")
    private ArrayList<GoodsData> goodsDataList;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<GoodsData> getGoodsDataList() {
        return goodsDataList;
    }

    public boolean isFreeAd() {
        return type == TYPE_FREE_AD;
    }

    public boolean isHeadPendant() {
        return type == TYPE_HEAD_PENDANT;
    }
}
