package com.soldaren.wallpaper.model.medal;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Medal summary of a user (got_medal_info): how many medals the user has got, and the medals got
 * since they were last shown.
 */
public class UserMedalData {
    @SerializedName("total_count")
    private int totalCount;

    @SerializedName("new_got_medals")
    private List<MedalData> newGotMedalList;

    public int getTotalCount() {
        return totalCount;
    }

    public List<MedalData> getNewGotMedalList() {
        return newGotMedalList;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
