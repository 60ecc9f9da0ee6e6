/*
 * Holds one parsed topic: its info, circle tags, video and picture wallpaper lists and shop items.
 * TopicDataParse fills it through the setters. destroy releases only the two wallpaper lists.
 */
package com.soldaren.wallpaper.model.topic;

import com.soldaren.wallpaper.list.BaseWallpaperList;
import com.soldaren.wallpaper.list.TempWallpaperList;
import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.model.GoodsData;

import java.util.ArrayList;
import java.util.List;

public class TopicData {
    private TopicInfoData info;
    private List<CirclesData> circles;
    private TempWallpaperList videos;
    private TempWallpaperList pics;
    private ArrayList<GoodsData> shopitems;

    /**
     * Calls onDestroy on the picture list and then on the video list, skipping either one if it is
     * null. Circles, info and shop items are not touched.
     */
    public void destroy() {
        // Read into a local first so the null check and the onDestroy call use the same reference.
        BaseWallpaperList pics = this.pics;
        if (pics != null) {
            pics.onDestroy();
        }

        BaseWallpaperList videos = this.videos;
        if (videos != null) {
            videos.onDestroy();
        }
    }

    public List<CirclesData> getCircles() {
        return circles;
    }

    public TopicInfoData getInfo() {
        return info;
    }

    public TempWallpaperList getPics() {
        return pics;
    }

    public ArrayList<GoodsData> getShopitems() {
        return shopitems;
    }

    public TempWallpaperList getVideos() {
        return videos;
    }

    public void setCircles(List<CirclesData> circles) {
        this.circles = circles;
    }

    public void setInfo(TopicInfoData info) {
        this.info = info;
    }

    public void setPics(TempWallpaperList pics) {
        this.pics = pics;
    }

    public void setShopitems(ArrayList<GoodsData> shopitems) {
        this.shopitems = shopitems;
    }

    public void setVideos(TempWallpaperList videos) {
        this.videos = videos;
    }
}
