package com.soldaren.wallpaper.model.medal;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A user's medal page: the medal groups, how many medals the user got and how many exist.
 */
public class MedalDetailData {
    @SerializedName("medal_list")
    private ArrayList<MedalListData> medalList;

    @SerializedName("get_medal_count")
    private int getMedalCount;

    @SerializedName("total_medal_count")
    private int totalMedalCount;

    public ArrayList<MedalListData> getMedalList() {
        return medalList;
    }

    public int getGetMedalCount() {
        return getMedalCount;
    }

    public int getTotalMedalCount() {
        return totalMedalCount;
    }
}
