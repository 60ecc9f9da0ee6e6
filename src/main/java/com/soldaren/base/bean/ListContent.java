package com.soldaren.base.bean;

import java.util.ArrayList;

/**
 * One page (or the joined pages) of a list as parsed from the server or the cache.
 */
public class ListContent<T> {
    public ArrayList<T> data = new ArrayList<>();
    public boolean hasMore;
    /** The area (region) the list is for, e.g. for 地区榜. */
    public String area = "";
    /** Base URL for the items' relative URLs. */
    public String baseURL = "";

    public ListContent() {
    }
}
