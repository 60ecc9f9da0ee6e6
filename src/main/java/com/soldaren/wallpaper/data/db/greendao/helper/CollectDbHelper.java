package com.soldaren.wallpaper.data.db.greendao.helper;

import com.soldaren.wallpaper.data.db.greendao.DaoDbHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.IntFunction;
import java.util.function.ToIntFunction;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

/**
 * 收藏的 id of one kind (one table per kind). Ids are unique in the table, so storing one twice keeps a single row.
 */
public class CollectDbHelper<T, D extends AbstractDao<T, Long>> extends DaoDbHelper<T, Long, D> implements ICollectDbHelper {
    private final Property mIdProperty;
    private final Property mResIdProperty;
    private final IntFunction<T> mRowOf;
    private final ToIntFunction<T> mResIdOf;

    public CollectDbHelper(D dbDao, Property idProperty, Property resIdProperty, IntFunction<T> rowOf, ToIntFunction<T> resIdOf) {
        super(dbDao);
        mIdProperty = idProperty;
        mResIdProperty = resIdProperty;
        mRowOf = rowOf;
        mResIdOf = resIdOf;
    }

    @Override
    public List<Integer> queryAll() {
        try {
            List<T> rows = mDbDao.queryBuilder()
                    .orderDesc(mIdProperty)
                    .list();
            List<Integer> ids = new ArrayList<>(rows.size());
            for (T row : rows) {
                ids.add(mResIdOf.applyAsInt(row));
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
            _insert(mRowOf.apply(resId));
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
        List<T> rows = new ArrayList<>();
        for (int i = resIds.size() - 1; i >= 0; i--) {
            Integer resId = resIds.get(i);
            if (resId != null && resId > 0) {
                rows.add(mRowOf.apply(resId));
            }
        }
        _insert(rows);
    }

    @Override
    public void remove(int resId) {
        remove(Collections.singletonList(resId));
    }

    @Override
    public void remove(List<Integer> resIds) {
        if (resIds == null || resIds.isEmpty()) {
            return;
        }
        try {
            mDbDao.queryBuilder()
                    .where(mResIdProperty.in(resIds))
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
