/*
 * Assigns each content ID a numeric ring ID string and stores the pair in a SQLite table, so
 * repeated requests for the same content return the same ID. The constructor creates the table and
 * loads the row count into recordCount. getCailingRid uses that count to mint new IDs and
 * increments it after each insert. Every database method locks on the TAG string and opens and
 * closes its own database handle, and getInstance hands out one shared instance.
 */
package com.soldaren.util.cmcc;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.soldaren.common.log.DDLog;

public class CailingIDManager extends SQLiteOpenHelper {
	private static final String TABLE_NAME = "cailing_id_table";
	private static final String TAG = CailingIDManager.class.getSimpleName();
	private static CailingIDManager instance = null;
	/**
	 * Number of rows at construction plus one per insert made through this instance, used as the
	 * base for the next generated ID.
	 */
	private int recordCount = 0;

	private CailingIDManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		DDLog.d(TAG, "constructor!");
		createTable();
		recordCount = queryRecordCount();
	}


	private void createTable() {
		// Locking on the shared TAG string makes table creation, counting, lookup and getInstance
		// run one at a time.
		synchronized (TAG) {
			SQLiteDatabase database = getWritableDatabase();
			String sql = "CREATE TABLE IF NOT EXISTS cailing_id_table (" + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "cid VARCHAR, " + "rid VARCHAR" + ");";

			try {
				database.execSQL(sql);
				DDLog.d(TAG, "Create cailing_id_table");
			} catch (SQLException ex) {
				ex.printStackTrace();
				DDLog.e(TAG, "Create cailing_id_table failed!");
			}
			database.close();
		}
	}

	private int queryRecordCount() {
		synchronized (TAG) {
			SQLiteDatabase database = getWritableDatabase();
			Cursor cursor = database.rawQuery("select count(*) from cailing_id_table;",null);
			// count(*) yields exactly one row, so column 0 holds the total, which is 0 for an
			// empty table.
			cursor.moveToFirst();
			int sum = cursor.getInt(0);
			cursor.close();
			database.close();
			DDLog.d(TAG, "current cailing count = " + sum);  
			return sum;
		}
	}

	public static CailingIDManager getInstance(Context context) {
		synchronized (TAG) {
			// With no instance yet, a null context returns null; once the instance exists, later
			// contexts are ignored and the first instance is returned.
			if (instance == null && context != null) {
				instance = new CailingIDManager(context, "melnodex.ringtone.database", null, 3);  
			}
			return instance;  
		}  
	}

	/**
	 * 获取彩铃ID
	 * @param cid 内容ID.
	 * @return 返回彩铃的ID. 获取失败返回null。
	 */
	public String getCailingRid(String cid) {
		if (cid == null ){
			return null;
		}
		synchronized (TAG) {
			SQLiteDatabase database = getWritableDatabase();
			try {
				// 先查询是否已经生成ID。
				Cursor c = database.rawQuery("select * from cailing_id_table where cid=? order by id;",
						new String[]{cid});
				// No row for this cid, so a new ID is minted from the count: with 3 rows,
				// recordCount is 3 and the new rid is "900000003".
				if (c == null || c.getCount() == 0) {
					if (c != null) {
						c.close();
					}
					// 产生一个rid
					// 如果没查到，把当前生成的纪录总数+900000000的字符串作为生成的彩铃ID。
					String strRIDValue = String.valueOf(900000000 + recordCount);
					database.execSQL("insert into cailing_id_table (cid, rid)"
							+ "VALUES (?,?);", new Object[]{cid, strRIDValue});
					database.close();
					++recordCount;
					DDLog.e(TAG, "insert into table. return cailing rid = "+strRIDValue);
					return strRIDValue;
				} else {
					// More than one row for the cid counts as a failure and yields null rather
					// than picking one of them.
					if (c.getCount() != 1) {
						c.close();
						DDLog.e(TAG, "getCailingRid: c.getCount() != 1");
						database.close();
						DDLog.e(TAG, "return cailing rid = null.");
						return null;
					}
					if (c.moveToNext()) {
						// 有唯一记录，返回。
						String strRidValue = c.getString(2); // 获取第3列的值,第一列的索引从0开始
						c.close();
						database.close();
						DDLog.e(TAG, "exists in table. return cailing rid = "+strRidValue);
						return strRidValue;
					} else {
						c.close();
						database.close();
						DDLog.e(TAG, "return cailing rid = null111111.");
						return null;
					}
				}
			} catch (SQLiteException ex) {
				ex.printStackTrace();
				DDLog.e(TAG, "return cailing rid = null222222222.");
				return null;
			}
	    }
	}

	/**
	 * Left empty because the constructor creates the table itself through createTable.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DDLog.d(TAG, "CailingIDManager.onUpgrade.");    
	}
}
