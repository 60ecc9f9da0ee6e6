package com.soldaren.wallpaper.data.db.greendao.helper;

import com.soldaren.wallpaper.data.db.greendao.table.CollectPost;
import com.soldaren.wallpaper.data.db.greendao.table.CollectPostDao;

/**
 * 收藏的帖子 id. Ids are unique in the table, so storing one twice keeps a single row.
 */
public class CollectPostDbHelper extends CollectDbHelper<CollectPost, CollectPostDao> {

    public CollectPostDbHelper(CollectPostDao dbDao) {
        super(dbDao, CollectPostDao.Properties.Id, CollectPostDao.Properties.Res_id, CollectPost::new, CollectPost::getRes_id);
    }
}
