package com.soldaren.wallpaper.model.topic;

import com.google.gson.annotations.SerializedName;

/**
 * Head of a topic page (the "info" part of a topic reply): title, description and header picture.
 */
public class TopicInfoData {
    private int id;
    private String name;
    @SerializedName("desp")
    private String desc;
    private String page_header_pic;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getPage_header_pic() {
        return page_header_pic;
    }
}
