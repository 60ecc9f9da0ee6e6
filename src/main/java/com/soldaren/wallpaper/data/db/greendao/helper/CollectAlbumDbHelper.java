package com.soldaren.wallpaper.data.db.greendao.helper;

import com.soldaren.wallpaper.data.db.greendao.DaoDbHelper;
import com.soldaren.wallpaper.data.db.greendao.table.CollectAlbum;
import com.soldaren.wallpaper.data.db.greendao.table.CollectAlbumDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏的专辑 id. Ids are unique in the table, so storing one twice keeps a single row.
 */
public class CollectAlbumDbHelper extends DaoDbHelper<CollectAlbum, Long, CollectAlbumDao> implements ICollectDbHelper {

    public CollectAlbumDbHelper(CollectAlbumDao dbDao) {
        super(dbDao);
    }

    @Override
    public List<Integer> queryAll() {
        try {
            List<CollectAlbum> rows = mDbDao.queryBuilder()
                    .orderDesc(CollectAlbumDao.Properties.Id)
                    .list();
            List<Integer> ids = new ArrayList<>(rows.size());
            for (CollectAlbum row : rows) {
                ids.add(row.getRes_id());
            }
            return ids;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void insert(int resId) {
        if (resId > 0) {
            remove(resId);
            _insert(new CollectAlbum(resId));
        }
    }

    /**
     * The list is in display order (latest first); rows are written from its end, so the first
     * id ends up as the latest row.
     */
    @Override
    public void insert(List<Integer> resIds) {
        if (resIds == null || resIds.isEmpty()) {
            return;
        }
        remove(resIds);
        List<CollectAlbum> rows = new ArrayList<>();
        for (int i = resIds.size() - 1; i >= 0; i--) {
            Integer resId = resIds.get(i);
            if (resId != null && resId > 0) {
                rows.add(new CollectAlbum(resId));
            }
        }
        _insert(rows);
    }

    @Override
    public void remove(int resId) {
        try {
            mDbDao.queryBuilder()
                    .where(CollectAlbumDao.Properties.Res_id.eq(resId))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
            mDbDao.detachAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void remove(List<Integer> resIds) {
        if (resIds == null || resIds.isEmpty()) {
            return;
        }
        try {
            mDbDao.queryBuilder()
                    .where(CollectAlbumDao.Properties.Res_id.in(resIds))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
            mDbDao.detachAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clear() {
        _deleteAll();
    }
}
