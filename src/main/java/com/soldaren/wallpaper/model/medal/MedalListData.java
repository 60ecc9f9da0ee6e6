package com.soldaren.wallpaper.model.medal;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A group of medals on the medal page, with its title.
 */
public class MedalListData {
    @SerializedName("name")
    private String name;

    @SerializedName("medal_list")
    private ArrayList<MedalData> medalList;

    public String getName() {
        return name;
    }

    public ArrayList<MedalData> getMedalList() {
        return medalList;
    }
}
