package com.soldaren.wallpaper.data.db.greendao.helper;

import com.soldaren.wallpaper.data.db.greendao.table.CollectImage;
import com.soldaren.wallpaper.data.db.greendao.table.CollectImageDao;

/**
 * 收藏的图片 id. Ids are unique in the table, so storing one twice keeps a single row.
 */
public class CollectImageDbHelper extends CollectDbHelper<CollectImage, CollectImageDao> {

    public CollectImageDbHelper(CollectImageDao dbDao) {
        super(dbDao, CollectImageDao.Properties.Id, CollectImageDao.Properties.Res_id, CollectImage::new, CollectImage::getRes_id);
    }
}
