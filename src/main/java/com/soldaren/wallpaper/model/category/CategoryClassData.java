package com.soldaren.wallpaper.model.category;

/**
 * A top class of the category page (one tab), under which the category labels are listed.
 */
public class CategoryClassData {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
