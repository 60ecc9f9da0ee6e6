package com.soldaren.wallpaper.model.promotions;

import com.google.gson.annotations.SerializedName;

/**
 * One step of an activity task: what to do (task action and its content), the button title, and
 * how often it was done (doTimes of needTimes).
 */
public class PromotionsOperateData {
    @SerializedName("title")
    private String title;

    @SerializedName("btn_title")
    private String btnTitle;

    @SerializedName("action")
    private int action;

    @SerializedName("action_content")
    private String actionContent;

    @SerializedName("do_times")
    private int doTimes;

    @SerializedName("need_times")
    private int needTimes;

    public String getTitle() {
        return title;
    }

    public String getBtnTitle() {
        return btnTitle;
    }

    public int getAction() {
        return action;
    }

    public String getActionContent() {
        return actionContent;
    }

    public int getDoTimes() {
        return doTimes;
    }

    public int getNeedTimes() {
        return needTimes;
    }
}
