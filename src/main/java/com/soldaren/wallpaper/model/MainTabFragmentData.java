/*
 * Tab entry that also holds a list of sub-tab entries.
 */
package com.soldaren.wallpaper.model;

import java.util.ArrayList;

public class MainTabFragmentData extends SimpleTabFragmentData{
    private ArrayList<SimpleTabFragmentData> page;

    public MainTabFragmentData() {
    }

    /**
     * Creates and stores an empty list on the first call when none exists, so the result is never
     * null and additions to it persist.
     */
    public ArrayList<SimpleTabFragmentData> getPage() {
        if(page == null)
            page = new ArrayList<>();
        return page;
    }

    public MainTabFragmentData(int id, int type, String name){
        super(id, type, name);
    }

    public MainTabFragmentData(String categoryName, ArrayList<SimpleTabFragmentData> pageList) {
        super(0, 0, categoryName);
        page = pageList;
    }

}
