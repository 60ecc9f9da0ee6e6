/*
 * Describes one task read from JSON, covering its name, icon, intro, button title, experience
 * count, action code, repeat kind and progress, with each field tied to its JSON key by
 * SerializedName. isTaskFinish compares the done count with the maximum.
 */
package com.soldaren.wallpaper.model.level;

import com.google.gson.annotations.SerializedName;

public class TaskData {
    /**
     * Fixed strings named for the repeat kinds; nothing in this class checks the repeat field
     * against them.
     */
    public static final String REPEAT_TYPE_NONE = "none";
    public static final String REPEAT_TYPE_DAY = "day";
    public static final String REPEAT_TYPE_WEEK = "week";


    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("icon")
    private String iconUrl;

    @SerializedName("pre_exp_count")
    private int preExpCount;

    @SerializedName("action")
    private int action;

    @SerializedName("repeat")
    private String repeat;

    @SerializedName("btn_title")
    private String btnTitle;

    @SerializedName("intro")
    private String intro;

    /**
     * doTime and maxTime together give progress. Both stay at 0 when their keys are absent.
     */
    @SerializedName("do_time")
    private int doTime;

    @SerializedName("max_time")
    private int maxTime;

    public int getAction() {
        return action;
    }

    public String getBtnTitle() {
        return btnTitle;
    }

    public int getDoTime() {
        return doTime;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getId() {
        return id;
    }

    public String getIntro() {
        return intro;
    }

    public int getMaxTime() {
        return maxTime;
    }

    public String getName() {
        return name;
    }

    public int getPreExpCount() {
        return preExpCount;
    }

    public String getRepeat() {
        return repeat;
    }

    /**
     * True once doTime reaches maxTime. 2 of 3 is unfinished, while 3 of 3 or 4 of 3 is finished,
     * and with both left at 0 the task already counts as finished.
     */
    public boolean isTaskFinish(){
        return doTime >= maxTime;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setBtnTitle(String btnTitle) {
        this.btnTitle = btnTitle;
    }

    public void setDoTime(int doTime) {
        this.doTime = doTime;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setMaxTime(int maxTime) {
        this.maxTime = maxTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPreExpCount(int preExpCount) {
        this.preExpCount = preExpCount;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }
}
