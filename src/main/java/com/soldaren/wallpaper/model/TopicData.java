/*
 * Holds one topic's details together with its pictures, shop items and videos, as a plain
 * container with getters and setters.
 */
package com.soldaren.wallpaper.model;

import com.soldaren.wallpaper.model.topic.TopicInfoData;

import java.util.ArrayList;

public class TopicData {

    private TopicInfoData info;
    private ArrayList<MediaData> pics;
    private ArrayList<GoodsData> shopitems;
    private ArrayList<MediaData> videos;

    public TopicInfoData getInfo() {
        return info;
    }

    /**
     * Each list getter returns the stored list itself, which is null unless it has been set.
     */
    public ArrayList<MediaData> getPics() {
        return pics;
    }

    public ArrayList<GoodsData> getShopitems() {
        return shopitems;
    }

    public ArrayList<MediaData> getVideos() {
        return videos;
    }

    public void setInfo(TopicInfoData info) {
        this.info = info;
    }

    public void setPics(ArrayList<MediaData> pics) {
        this.pics = pics;
    }

    public void setShopitems(ArrayList<GoodsData> shopitems) {
        this.shopitems = shopitems;
    }

    public void setVideos(ArrayList<MediaData> videos) {
        this.videos = videos;
    }
}
