/*
 * Wraps the LocalVideo DAO for single inserts and exact-path lookups, and exposes the raw DAO for
 * any other access.
 */
package com.soldaren.wallpaper.data.db.greendao;

import com.soldaren.wallpaper.data.db.greendao.table.LocalVideo;
import com.soldaren.wallpaper.data.db.greendao.table.LocalVideoDao;

import java.util.List;

public class LocalVideoDbHelper extends DaoDbHelper<LocalVideo, Long, LocalVideoDao> {

    public LocalVideoDbHelper(LocalVideoDao dbDao) {
        super(dbDao);
    }

    public LocalVideoDao getDaoDb() {
        return mDbDao;
    }

    public void insert(LocalVideo wall) {
        _insert(wall);
    }

    public List<LocalVideo> queryPath(String videoPath) {
        // Catches nothing, so database errors reach the caller; it returns every row whose Path
        // equals videoPath.
        List<LocalVideo> videoList = mDbDao.queryBuilder()
            .where(LocalVideoDao.Properties.Path.eq(videoPath))
            .list();
        return videoList;
    }
}
