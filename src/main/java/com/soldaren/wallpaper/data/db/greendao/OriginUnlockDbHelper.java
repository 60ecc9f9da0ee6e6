/*
 * Keeps a table of OriginUnlock rows built from ad ids. It inserts single or batched ids, reads
 * all rows highest id first, and clears the table, with the raw DAO available for other access.
 */
package com.soldaren.wallpaper.data.db.greendao;

import com.soldaren.wallpaper.data.db.greendao.table.OriginUnlock;
import com.soldaren.wallpaper.data.db.greendao.table.OriginUnlockDao;

import java.util.ArrayList;
import java.util.List;

public class OriginUnlockDbHelper extends DaoDbHelper<OriginUnlock, Long, OriginUnlockDao>{
    public OriginUnlockDbHelper(OriginUnlockDao dbDao) {
        super(dbDao);
    }

    public OriginUnlockDao getDaoDb() {
        return mDbDao;
    }

    public void insert(int adId) {
        // Ids of zero or below are dropped without a row or an error.
        if (adId > 0) {
            OriginUnlock originUnlock = new OriginUnlock(adId);
            _insert(originUnlock);
        }
    }

    /**
     * Ids of zero or below are skipped; all rows go in one transaction.
     */
    public void insert(List<Integer> adIds) {
        if (adIds == null) {
            return;
        }
        List<OriginUnlock> rows = new ArrayList<>();
        for (Integer adId : adIds) {
            if (adId != null && adId > 0) {
                rows.add(new OriginUnlock(adId));
            }
        }
        _insert(rows);
    }

    public List<OriginUnlock> queryAll() {
        try {
            // Rows come back ordered by Id descending; on failure the stack trace is printed and
            // null is returned.
            return mDbDao.queryBuilder()
                .orderDesc(OriginUnlockDao.Properties.Id)
                .list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void deleteAll() {
        _deleteAll();
    }
}
