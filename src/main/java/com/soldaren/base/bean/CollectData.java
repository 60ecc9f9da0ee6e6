package com.soldaren.base.bean;

/**
 * A 精选集 (collection of rings).
 */
public class CollectData {
    public String id = "";
    public String title = "";
    public String content = "";
    public String artist = "";
    public String time = "";
    public String pic = "";
    /** Number of favourites, as text. */
    public String favNum = "";
    public boolean isNew;

    public CollectData() {
    }
}
