package com.soldaren.wallpaper.model.coin;

/**
 * A section (tab) of a goods list: its id, title and the goods category it lists.
 */
public class GoodsSectionData {
    private int id;
    private String name;
    private int category;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCategory() {
        return category;
    }
}
