/*
 * Keeps a user list in memory (mData) mirrored in one SQLite table per subclass, with one static
 * writable database shared by every instance. The constructor opens the database if none is open,
 * asks the subclass for its table name, creates the table and loads the rows ordered by id. Adds
 * and removals change the table and mData together and catch SQLite errors, so memory still
 * changes if the write fails; most then notify listeners. Cloud merge results come in through
 * onMergeResult and are applied on the handler as message 4050.
 */
package com.soldaren.wallpaper.list;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Message;

import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.log.DDLog;
import com.soldaren.wallpaper.data.db.SQLiteDbHelper;
import com.soldaren.wallpaper.model.BaseData;

import java.io.InputStream;
import java.util.ArrayList;

public abstract class DBList extends WallpaperList {
    private static final String TAG = "DBList";
    private static SQLiteDbHelper dbHelper;
    private final int messageWhat = 4050;
    protected String TABLE_NAME = "wallpaper_melnodex_user_list";
    /**
     * Static, so every DBList shares it; onQuitApp closes and clears it, and the next constructor
     * opens a new one.
     */
    protected static SQLiteDatabase mDB;
    protected UserListCloud.LIST_TYPE cloudListType = UserListCloud.LIST_TYPE.NO_NEED_CLOUD; // 列表对应的云端同步类型

    protected DBList(int nID) {
        super(nID);
        mCache = null;
        dbHelper = SQLiteDbHelper.getInstance();

        if (mDB == null) {
            mDB = dbHelper.getWritableDatabase();
        }
        mData = new MyArrayList<>();

        // getTableName and createTable run inside this constructor, before subclass field
        // initializers, so subclass versions must not depend on their own instance fields.
        TABLE_NAME = getTableName();
        createTable();
        loadAllFromDatabase();
    }

    public static void onQuitApp() {
        if (mDB != null) {
            mDB.close();
            mDB = null;
        }

        dbHelper = null;
    }

    /**
     * Data whose dataid is already listed is ignored. The item joins mData before the insert, so a
     * SQLiteException leaves it in memory only. With bNotify false no listener is called, which
     * lets handleMessage batch many adds into one notification.
     */
    public void addData(BaseData data, boolean bNotify) {
        if (isInList(data.getDataid())) {
            return;
        }

        mData.add(data);
        try {
            insertData2DB(data);
            if (bNotify) {
                data.getDataid();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        if (bNotify) {
            dispatchListener(-1);
        }
    }

    protected abstract void clearDiskCache();
    protected abstract String getTableName();
    protected abstract void deleteDiskCache(BaseData data);
    protected abstract void createTable();
    protected abstract void insertData2DB(BaseData data);
    protected abstract void removeFromDB(int id);
    protected abstract BaseData loadFromDB(Cursor cursor);

    public abstract String getListName();

    /**
     * Empties the table and mData without clearing the disk cache or notifying listeners, unlike
     * removeAll.
     */
    public void deleteOldTable() {
        try {
            String sql = "delete from " + TABLE_NAME;
            mDB.execSQL(sql);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        if (mData != null) {
            mData.clear();
        }
    }

    public BaseData getDataByID(int nID) {
        DDLog.d("favorate status", "isWallpaperInUserList, input imageid = " + nID);
        for (BaseData data : mData) {
            if (data.getDataid() == nID) {
                return data;
            }
        }

        return null;
    }

    /**
     * Message 4050 carries the list sent by onMergeResult. Each item goes through addData without
     * notifying, so items already listed are skipped, and listeners are told once at the end.
     * Other messages go to the superclass.
     */
    @Override
    protected void handleMessage(Message msg) {
        if (msg.what != messageWhat) {
            super.handleMessage(msg);
            return;
        }

        ArrayList<BaseData> imageList = (ArrayList<BaseData>) msg.obj;
        if (imageList != null) {
            for (int i = 0; i < imageList.size(); ++i) {
                addData(imageList.get(i), false);
            }
            dispatchListener(-1);
        }
    }

    public boolean isInList(int nID) {
        DDLog.d("favorate status", "isWallpaperInUserList, input imageid = " + nID);
        for (BaseData data : mData) {
            if (data.getDataid() == nID) {
                return true;
            }
        }

        return false;
    }

    /**
     * mData is cleared first, so a failed query leaves the list empty; SQLException is swallowed
     * and the finally block closes the cursor on every exit path.
     */
    public void loadAllFromDatabase() {
        mData.clear();
        Cursor cursor = null;
        try {
            String sql = "select * from " + TABLE_NAME + " order by id";
            cursor = mDB.rawQuery(sql, null);

            if (cursor == null)
                return;
            if (cursor.getCount() == 0) {
                cursor.close();
                return;
            }

            while (cursor.moveToNext()) {
                BaseData data = loadFromDB(cursor);
                mData.add(data);
            }

            cursor.close();
        } catch (SQLException e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Drops pending merge messages and the handler; after this, onMergeResult skips its send
     * because mHandler is null.
     */
    public void onActivityDestroy() {
        mHandler.removeMessages(messageWhat);
        mHandler = null;
    }

    public void onMergeResult(ArrayList<BaseData> newList) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(messageWhat);
            msg.obj = newList;
            mHandler.sendMessage(msg);
        }

    }

    public MyArrayList<BaseData> parseCloudData(InputStream inputStream) {
        return parseContent(inputStream);
    }

    /**
     * Defaults differ: remove(pos) keeps the disk cache, while removeAll and removeById delete it.
     */
    public void remove(int pos) {
        remove(pos, false);
    }

    public void removeAll() {
        removeAll(true);
    }

    public void removeById(int nID) {
        removeById(nID, true);
    }

    /**
     * An out-of-range pos is ignored. A database failure is printed, but the item is still removed
     * from memory and listeners are notified. deleteDiskCache receives the item before it leaves
     * mData.
     */
    public void remove(int pos, boolean bIsDeleteCache) {
        if (pos >= 0 && pos < mData.size()) {
            int id = mData.get(pos).getDataid();
            try {
                removeFromDB(id);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
            if (bIsDeleteCache) {
                deleteDiskCache(mData.get(pos));
            }
            mData.remove(pos);
            dispatchListener(-1);
        }
    }

    public void removeAll(boolean bIsDeleteCache) {
        // 删除数据
        try {
            String sql = "delete from " + TABLE_NAME;
            mDB.execSQL(sql);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        if (bIsDeleteCache) {
            clearDiskCache();
        }

        mData.clear();
        dispatchListener(-1);
    }

    public void removeById(int nID, boolean bIsDeleteCache) {
        // Only the first item with this id is removed.
        for (int i = 0; i < mData.size(); ++i) {
            if (mData.get(i).getDataid() == nID) {
                remove(i, bIsDeleteCache);
                break;
            }
        }
    }
}
