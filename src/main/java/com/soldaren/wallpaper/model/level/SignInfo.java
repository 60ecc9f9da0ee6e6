package com.soldaren.wallpaper.model.level;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The user's sign-in state (sign_in_info of the user record): days signed in a row, this week's
 * row of days, the server time stamp (seconds) the data was made at, and tomorrow's reward.
 */
public class SignInfo {
    @SerializedName("days")
    private int days;

    @SerializedName("sign_list")
    private ArrayList<SignData> signList;

    @SerializedName("timestamp")
    private long timeStamp;

    @SerializedName("tomorrow")
    private TomorrowSignData tomorrowData;

    public SignInfo() {
    }

    public int getDays() {
        return days;
    }

    public ArrayList<SignData> getSignList() {
        return signList;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public TomorrowSignData getTomorrowData() {
        return tomorrowData;
    }

    /**
     * Reward of today's entry, 0 when there is none.
     */
    public int getTodayExp() {
        SignData today = getTodayData();
        return today != null ? today.getExp() : 0;
    }

    public boolean isTodayCoin() {
        SignData today = getTodayData();
        return today != null && today.isCoin();
    }

    public boolean isTodaySigned() {
        SignData today = getTodayData();
        return today != null && today.getSignIn();
    }

    public void setDays(int days) {
        this.days = days;
    }

    public void setSignList(ArrayList<SignData> signList) {
        this.signList = signList;
    }

    /**
     * Marks today's entry as signed.
     */
    public void setTodaySigned() {
        SignData today = getTodayData();
        if (today != null) {
            today.setSignIn(true);
        }
    }

    /**
     * Marks each day of the row as before, today or after, by its week day against the device's
     * current day (Monday 1 to Sunday 7). Entries without a week day keep their type.
     */
    public void updateDate() {
        if (signList == null) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int today = dayOfWeek == Calendar.SUNDAY ? 7 : dayOfWeek - 1;
        for (SignData signData : signList) {
            if (signData == null || signData.getWeek() <= 0) {
                continue;
            }
            if (signData.getWeek() < today) {
                signData.setDateType("before");
            } else if (signData.getWeek() == today) {
                signData.setDateType("today");
            } else {
                signData.setDateType("after");
            }
        }
    }

    private SignData getTodayData() {
        if (signList == null) {
            return null;
        }
        for (SignData signData : signList) {
            if (signData != null && signData.isToday()) {
                return signData;
            }
        }
        return null;
    }
}
