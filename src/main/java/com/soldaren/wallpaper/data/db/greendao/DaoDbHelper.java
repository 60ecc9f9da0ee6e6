/*
 * Base for greenDAO table helpers. It wraps an AbstractDao so that single and batch inserts,
 * deletes and a full load do not throw to the caller; each failure logs an error under one tag
 * instead. Subclasses pass their generated DAO to the constructor and expose narrower public
 * methods over these underscore-prefixed ones.
 */
package com.soldaren.wallpaper.data.db.greendao;

import com.soldaren.common.log.DDLog;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;

public abstract class DaoDbHelper<H, K, T extends AbstractDao<H, K>> {
    private final static String TAG = "DaoDbHelper";
    protected T mDbDao;

    public DaoDbHelper(T dbDao) {
        mDbDao = dbDao;
    }

    protected void _delete(H item) {
        try {
            mDbDao.delete(item);
        } catch (Exception e) {
            DDLog.e(TAG, "remove error");
        }
    }

    protected void _deleteAll() {

        try {
            mDbDao.deleteAll();
        } catch (Exception e) {
            DDLog.e(TAG, "deleteAll error");
        }
    }

    protected void _insert(H item) {
        try {
            mDbDao.insert(item);
        } catch (Exception e) {
            DDLog.e(TAG, "insert error");
        }
    }

    protected List<H> _queryAll() {
       try {
           return mDbDao.loadAll();
       } catch (Exception e) {
           DDLog.e(TAG, "queryAll error");
           // Callers must handle null here, which means the load failed, as distinct from an empty
           // list.
           return null;
       }
    }

    protected void _delete(List<H> removeWalls) {
        try {
            // Null or empty lists are skipped; otherwise all rows go in one transaction.
            if (removeWalls != null && removeWalls.size() > 0) {
                mDbDao.deleteInTx(removeWalls);
            }
        } catch (Exception e) {
            DDLog.e(TAG, "delete list error");
        }
    }

    protected void _insert(List<H> addWalls) {
        try {
            if (addWalls != null && addWalls.size() > 0) {
                mDbDao.insertInTx(addWalls);
            }
        } catch (Exception e) {
            DDLog.e(TAG, "insert list error");
        }
    }
}
