package com.soldaren.wallpaper.data.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.soldaren.common.log.DDLog;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the rows of the given tables across a schema change: they are copied into temporary
 * tables, all tables are dropped and created again through the listener, and the columns that
 * still exist are copied back. Tables not named lose their rows.
 */
public final class MigrationHelper {
    private static final String TAG = "MigrationHelper";

    public interface ReCreateAllTableListener {
        void onCreateAllTables(Database db, boolean ifNotExists);

        void onDropAllTables(Database db, boolean ifExists);
    }

    private MigrationHelper() {
    }

    @SafeVarargs
    public static void migrate(SQLiteDatabase db, ReCreateAllTableListener listener,
                               Class<? extends AbstractDao<?, ?>>... daoClasses) {
        migrate(new StandardDatabase(db), listener, daoClasses);
    }

    @SafeVarargs
    public static void migrate(Database db, ReCreateAllTableListener listener,
                               Class<? extends AbstractDao<?, ?>>... daoClasses) {
        List<String> tables = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            tables.add(new DaoConfig(db, daoClass).tablename);
        }

        // 1. 备份到临时表
        for (String table : tables) {
            if (!tableExists(db, false, table)) {
                continue;
            }
            String tempTable = table + "_TEMP";
            db.execSQL("DROP TABLE IF EXISTS \"" + tempTable + "\"");
            db.execSQL("CREATE TEMPORARY TABLE \"" + tempTable + "\" AS SELECT * FROM \"" + table + "\"");
        }

        // 2. 重建所有表
        if (listener != null) {
            listener.onDropAllTables(db, true);
            listener.onCreateAllTables(db, false);
        }

        // 3. 还原两边都有的列
        for (String table : tables) {
            String tempTable = table + "_TEMP";
            if (!tableExists(db, true, tempTable)) {
                continue;
            }
            List<String> newColumns = getColumns(db, table);
            List<String> oldColumns = getColumns(db, tempTable);
            StringBuilder columns = new StringBuilder();
            for (String column : newColumns) {
                if (oldColumns.contains(column)) {
                    if (columns.length() > 0) {
                        columns.append(",");
                    }
                    columns.append('"').append(column).append('"');
                }
            }
            try {
                if (columns.length() > 0) {
                    db.execSQL("INSERT INTO \"" + table + "\" (" + columns + ") SELECT " + columns
                            + " FROM \"" + tempTable + "\"");
                }
            } catch (Exception e) {
                DDLog.e(TAG, "restore " + table + " failed: " + e.getMessage());
            }
            db.execSQL("DROP TABLE IF EXISTS \"" + tempTable + "\"");
        }
    }

    private static boolean tableExists(Database db, boolean isTemp, String table) {
        String master = isTemp ? "sqlite_temp_master" : "sqlite_master";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM " + master + " WHERE type = 'table' AND name = ?",
                    new String[]{table});
            return cursor != null && cursor.moveToFirst() && cursor.getInt(0) > 0;
        } catch (Exception e) {
            DDLog.e(TAG, "tableExists: " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static List<String> getColumns(Database db, String table) {
        List<String> columns = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
            if (cursor != null) {
                int nameIndex = cursor.getColumnIndex("name");
                while (cursor.moveToNext()) {
                    columns.add(cursor.getString(nameIndex));
                }
            }
        } catch (Exception e) {
            DDLog.e(TAG, "getColumns: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return columns;
    }
}
