package com.soldaren.wallpaper.model.main;

import java.util.ArrayList;

/**
 * A top tab of a home page: either a tab itself, or a group whose tabs are in page.
 */
public class MainTabDataList extends MainTabData {
    private ArrayList<MainTabData> page;

    public MainTabDataList() {
    }

    public MainTabDataList(int pgid, int listid, String name) {
        super(pgid, listid, name);
    }

    public MainTabDataList(String name, ArrayList<MainTabData> page) {
        super(-1, -1, name);
        this.page = page;
    }

    public ArrayList<MainTabData> getPage() {
        return page;
    }
}
