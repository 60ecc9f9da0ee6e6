package com.soldaren.wallpaper.model.level;

import com.google.gson.annotations.SerializedName;
import com.soldaren.common.utils.StringUtils;

/**
 * One day of the weekly sign-in row. week is 1 (Monday) to 7 (Sunday); dateType is "before",
 * "today" or "after" relative to the current day (see SignInfo.updateDate). exp is the reward,
 * in coins when coin is true.
 */
public class SignData {
    @SerializedName("week")
    private int week;

    @SerializedName("date")
    private String date;

    @SerializedName("date_type")
    private String dateType;

    @SerializedName("sign_in")
    private boolean signIn;

    @SerializedName("exp")
    private int exp;

    @SerializedName("coin")
    private boolean coin;

    public SignData() {
    }

    public String getDate() {
        return date;
    }

    public String getDateType() {
        return dateType;
    }

    public int getExp() {
        return exp;
    }

    public boolean getSignIn() {
        return signIn;
    }

    public int getWeek() {
        return week;
    }

    public boolean isAfter() {
        return StringUtils.equalsIgnoreCase(dateType, "after");
    }

    public boolean isBefore() {
        return StringUtils.equalsIgnoreCase(dateType, "before");
    }

    public boolean isCoin() {
        return coin;
    }

    public boolean isToday() {
        return StringUtils.equalsIgnoreCase(dateType, "today");
    }

    public void setCoin(boolean coin) {
        this.coin = coin;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDateType(String dateType) {
        this.dateType = dateType;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }

    public void setSignIn(boolean signIn) {
        this.signIn = signIn;
    }

    public void setWeek(int week) {
        this.week = week;
    }
}
