/*
 * Gson maps this record of one category from JSON: its id, name, picture URL and counts of videos
 * and pictures, exposed through plain getters and setters.
 */
package com.soldaren.wallpaper.model.reqeust;

import com.google.gson.annotations.SerializedName;

/**
 * 分类信息
 */
public class CategoryLabelData {
    private int id;
    /**
     * Gson reads the JSON keys pic, video_count and pic_count into these camel-case fields, while
     * id and name match their keys directly.
     */
    @SerializedName("pic")
    private String picUrl;
    @SerializedName("video_count")
    private int videoCount;
    @SerializedName("pic_count")
    private int picCount;
    private String name;

    public int getId() {
        return id;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public int getPicCount() {
        return picCount;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public void setPicCount(int picCount) {
        this.picCount = picCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Both strings are wrapped in single quotes, so a missing name prints as 'null'.
        return "CategoryLabelData{" +
                "id=" + id +
                ", picUrl='" + picUrl + '\'' +
                ", videoCount=" + videoCount +
                ", picCount=" + picCount +
                ", name='" + name + '\'' +
                '}';
    }
}
