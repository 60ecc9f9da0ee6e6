package com.soldaren.template.model;

/**
 * One sticker of the sticker list: cover_url is its thumbnail, url the sticker package (zip with
 * config.json and its frames).
 */
public class StickerInfo {
    private int id;
    private String cover_url;
    private String url;

    public int getId() {
        return id;
    }

    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
