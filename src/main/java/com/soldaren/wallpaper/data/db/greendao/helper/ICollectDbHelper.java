package com.soldaren.wallpaper.data.db.greendao.helper;

import java.util.List;

/**
 * Stored ids of one kind of collected resource (pictures, videos, posts or albums).
 */
public interface ICollectDbHelper {
    /**
     * All stored ids, the latest first; null when the table cannot be read.
     */
    List<Integer> queryAll();

    void insert(int resId);

    void insert(List<Integer> resIds);

    void remove(int resId);

    void remove(List<Integer> resIds);

    void clear();
}
