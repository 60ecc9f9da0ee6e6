package com.soldaren.common.duoduolist;

import java.util.ArrayList;

/**
 * One page (or the joined pages) of a list with its paging state: hasMore tells whether the server
 * has more pages, baseURL is the base address the items' relative urls refer to, fromNet whether
 * the data came from the network rather than the cache.
 */
public class MyArrayList<T> extends ArrayList<T> {
    public boolean hasMore = false;
    public String baseURL;
    public boolean fromNet = false;

    public MyArrayList() {
        super();
    }
}
