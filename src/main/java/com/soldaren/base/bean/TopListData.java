package com.soldaren.base.bean;

/**
 * One entry of the ringtone home page's top lists; type tells whether it opens a ring list, a
 * 精选集 list or a singer list.
 */
public class TopListData {
    public static final String list_type = "list";
    public static final String collect_type = "collect";
    public static final String artist_type = "artist";

    public int id;
    public String name = "";
    public String type = "";

    public TopListData() {
    }
}
