package com.soldaren.videoplayer.model;

/**
 * 要播放的视频：地址（本地路径或网络地址）和标题
 */
public class VideoModel {
    private String path;
    private String title;

    public VideoModel(String path, String title) {
        this.path = path;
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }
}
