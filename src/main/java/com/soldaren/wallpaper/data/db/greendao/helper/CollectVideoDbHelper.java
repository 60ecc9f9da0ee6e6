package com.soldaren.wallpaper.data.db.greendao.helper;

import com.soldaren.wallpaper.data.db.greendao.DaoDbHelper;
import com.soldaren.wallpaper.data.db.greendao.table.CollectVideo;
import com.soldaren.wallpaper.data.db.greendao.table.CollectVideoDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏的视频 id. Ids are unique in the table, so storing one twice keeps a single row.
 */
public class CollectVideoDbHelper extends DaoDbHelper<CollectVideo, Long, CollectVideoDao> implements ICollectDbHelper {

    public CollectVideoDbHelper(CollectVideoDao dbDao) {
        super(dbDao);
    }

    @Override
    public List<Integer> queryAll() {
        try {
            List<CollectVideo> rows = mDbDao.queryBuilder()
                    .orderDesc(CollectVideoDao.Properties.Id)
                    .list();
            List<Integer> ids = new ArrayList<>(rows.size());
            for (CollectVideo row : rows) {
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
            _insert(new CollectVideo(resId));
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
        List<CollectVideo> rows = new ArrayList<>();
        for (int i = resIds.size() - 1; i >= 0; i--) {
            Integer resId = resIds.get(i);
            if (resId != null && resId > 0) {
                rows.add(new CollectVideo(resId));
            }
        }
        _insert(rows);
    }

    @Override
    public void remove(int resId) {
        try {
            mDbDao.queryBuilder()
                    .where(CollectVideoDao.Properties.Res_id.eq(resId))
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
                    .where(CollectVideoDao.Properties.Res_id.in(resIds))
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
