/*
 * Holds one muted member of a circle as parsed by Gson. face_url maps to pic and shutted_until
 * maps to time, so time is when the mute ends, not when it began.
 */
package com.soldaren.wallpaper.model.circles;

import com.google.gson.annotations.SerializedName;

/**
 * 圈子中被禁言的用户
 */
public class CirclesMuteData {
    private String name;
    @SerializedName("face_url")
    private String pic;
    private int suid;
    @SerializedName("shutted_until")
    private long time;

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public int getSuid() {
        return suid;
    }

    public long getTime() {
        return time;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setSuid(int suid) {
        this.suid = suid;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
