package com.soldaren.wallpaper.model.coin;

import com.google.gson.annotations.SerializedName;

/**
 * A coin task: what to do (action code, button title), the coins it gives, and how often it was
 * done today (doTime of maxTime) for daily tasks. A disabled task shows prompt when tapped.
 */
public class CoinTaskData {
    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("intro")
    private String intro;

    @SerializedName("icon")
    private String iconUrl;

    @SerializedName("action")
    private String action;

    @SerializedName("btn_title")
    private String btnTitle;

    @SerializedName("coin")
    private String coin;

    @SerializedName("do_time")
    private int doTime;

    @SerializedName("max_time")
    private int maxTime;

    @SerializedName("prompt")
    private String prompt;

    @SerializedName("enabled")
    private boolean enabled = true;

    @SerializedName("show_progress")
    private boolean showProgress;

    @SerializedName("repeat")
    private String repeat;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIntro() {
        return intro;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getAction() {
        return action;
    }

    public String getBtnTitle() {
        return btnTitle;
    }

    public String getCoin() {
        return coin;
    }

    public int getDoTime() {
        return doTime;
    }

    public int getMaxTime() {
        return maxTime;
    }

    public String getPrompt() {
        return prompt;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    /**
     * Tasks that can be done again every day.
     */
    public boolean isDayTask() {
        return "day".equalsIgnoreCase(repeat);
    }
}
