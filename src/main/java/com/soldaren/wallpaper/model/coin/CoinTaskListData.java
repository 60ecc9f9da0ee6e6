package com.soldaren.wallpaper.model.coin;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A section of the coin task page: its title and its tasks.
 */
public class CoinTaskListData {
    @SerializedName("name")
    private String name;

    @SerializedName("tasks")
    private ArrayList<CoinTaskData> taskData;

    public String getName() {
        return name;
    }

    public ArrayList<CoinTaskData> getTaskData() {
        return taskData;
    }
}
