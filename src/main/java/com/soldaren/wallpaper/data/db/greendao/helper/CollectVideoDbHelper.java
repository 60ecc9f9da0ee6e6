package com.soldaren.wallpaper.data.db.greendao.helper;

import com.soldaren.wallpaper.data.db.greendao.table.CollectVideo;
import com.soldaren.wallpaper.data.db.greendao.table.CollectVideoDao;

/**
 * 收藏的视频 id. Ids are unique in the table, so storing one twice keeps a single row.
 */
public class CollectVideoDbHelper extends CollectDbHelper<CollectVideo, CollectVideoDao> {

    public CollectVideoDbHelper(CollectVideoDao dbDao) {
        super(dbDao, CollectVideoDao.Properties.Id, CollectVideoDao.Properties.Res_id, CollectVideo::new, CollectVideo::getRes_id);
    }
}
