package com.soldaren.wallpaper.data.db.greendao.helper;

import com.soldaren.wallpaper.data.db.greendao.table.CollectAlbum;
import com.soldaren.wallpaper.data.db.greendao.table.CollectAlbumDao;

/**
 * 收藏的专辑 id. Ids are unique in the table, so storing one twice keeps a single row.
 */
public class CollectAlbumDbHelper extends CollectDbHelper<CollectAlbum, CollectAlbumDao> {

    public CollectAlbumDbHelper(CollectAlbumDao dbDao) {
        super(dbDao, CollectAlbumDao.Properties.Id, CollectAlbumDao.Properties.Res_id, CollectAlbum::new, CollectAlbum::getRes_id);
    }
}
