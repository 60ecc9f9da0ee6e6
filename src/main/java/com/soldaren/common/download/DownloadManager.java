/*
 * Keeps one record per download key in an SQLite table and runs each download on its own thread,
 * resuming from the stored byte count through an HTTP Range request. startDownload reads or
 * inserts the key's row, then starts a DownloadThread. The thread registers itself in threadPool,
 * streams into a cache file and renames it to the destination when done. Every outcome passes
 * through notifyListeners, which also updates or deletes the row before calling the listeners.
 * threadPool, pendingKeys and waitingData are guarded by the threadPool monitor, and listeners by
 * lock; a thread that leaves the pool posts a main-thread check that starts the next waiting
 * download.
 */
package com.soldaren.common.download;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.log.DDLogger;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.NetUtils;
import com.soldaren.common.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

/**
 * 下载模块 《使用说明》。使用下载模块的时候，你需要关心如下几个接口</br>
 * 		{@link #startDownload(String, String, String)}</br>
 * 		{@link #deleteDownload(String)}</br>
 * 		{@link #addListener(IDownloadListener)}</br>
 * 		{@link #removeListener(IDownloadListener)}</br>
 */

public class DownloadManager extends SQLiteOpenHelper{
	private static final String TAG = "DownloadManager";
	
	/**
	 * Passed to SQLiteOpenHelper as the database name, so it names the database that holds
	 * TABLE_NAME.
	 */
	private static final String DOWNLOAD_HOST = "download.wallpaper.example";
	
	/**
	 * 数据库相关变量
	 */
	private static final int DB_VERSION = 1;
	/**
	 * Must stay equal to the literal table name written into the query in getDownloadData.
	 */
	private static final String TABLE_NAME = "downloadtable";
	
	// 线程池中最多3个线程同时下载
	private static final int MAX_THREADS = 3;
	
	/**
	 * Passed to DownloadData when a new record is made and created as a directory on every
	 * startDownload, so it should be set through setDefaultCacheDir before the first download.
	 */
	private static String cacheDir = null;
	
	/**
	 * Cleared by onDestroy; postHoldCheck tests it for null, so after teardown no waiting download
	 * is started.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	
	public static int DOWNLOAD_START = 0x01; 
	public static int DOWNLOAD_PROGRESS = 0x02;
	public static int DOWNLOAD_FINISH = 0x03;
	/**
	 * Has no initializer, so it holds 0; notifyListeners checks for it only after the negative
	 * failure codes.
	 */
	public static int DOWNLOAD_CANCEL;
	
	/**
	 * Failure codes are negative so notifyListeners can tell them apart with type < 0; codes at or
	 * below DOWNLOAD_FAIL_DISK_IO (-17 to -21) also delete the key's row.
	 */
	public static int DOWNLOAD_FAIL_NO_NETWORK = -1;				// 无网络
	public static int DOWNLOAD_FAIL_WHEN_GET_URL = -2;
	public static int DOWNLOAD_FAIL_WHEN_PARSE_URL = -3;
	public static int DOWNLOAD_FAIL_WHEN_PARSE_URL1 = -4;
	public static int DOWNLOAD_FAIL_WHEN_PARSE_URL2 = -5;
	public static int DOWNLOAD_FAIL_CONNECT_UNKNOWN_HOST = -6;	// Http连接Unknown Host
	public static int DOWNLOAD_FAIL_CONNECT_INDEX_OUTOF_BOUNDS = -7;		// Http连接，connection.connect(）时返回IndexOutOfBoundsException
	public static int DOWNLOAD_FAIL_CONNECT_MALFORMEDURL = -8;				// Http连接，connection.connect(）时返回MalformedURLException
	public static int DOWNLOAD_FAIL_CONNECT_IO_EXCEPTION = -9;				// Http连接，connection.connect(）时返回IOException
	public static int DOWNLOAD_FAIL_CONNECT_STATUS_CODE_ERROR = -10;		// Http连接之后，返回状态码错误
	public static int DOWNLOAD_FAIL_CONNECT_NULL_POINTER = -11;				// Http连接，connection.connect(）时返回NULL Pointer
	public static int DOWNLOAD_FAIL_RETRY_CONNECT_RESOURCE = -12;
	public static int DOWNLOAD_FAIL_CONTENT_LENGTH = -13;				// 获取文件长度时发生异常
	public static int DOWNLOAD_FAIL_WHEN_GETRESPONSECODE = -14;			// 打开http连接获取responseCode时发生异常
	public static int DOWNLOAD_FAIL_INVALID_STATUS_CODE = -15;			// 连接状态码无效
	public static int DOWNLOAD_FAIL_NPE = -16;							// 否则情况，出现空指针异常
	public static int DOWNLOAD_FAIL_DISK_IO = -17;						// 下载时发生磁盘异常
	public static int DOWNLOAD_FAIL_DISK_IO_NO_SPACE = -18;				// 下载时发生磁盘异常, 原因为磁盘空间不足
	public static int DOWNLOAD_FAIL_RENAME_CACHE_WHEN_FINISH = -19;	// 下载完成之后，重命名失败
	public static int DOWNLOAD_FAIL_FIND_DEST_FILE = -20;		// 目标文件找不到了
	public static int DOWNLOAD_FAIL_FIND_CACHE_FILE = -21;		// 缓存文件找不到了

	// 单例
	private static class SingletonHolder {
		/**
		 * Built lazily on first use of SingletonHolder, so BaseApplication must already hold a
		 * context by then.
		 */
		private static final DownloadManager INSTANCE = new DownloadManager(BaseApplication.getContext(), DOWNLOAD_HOST, null, DB_VERSION);
	}

	public static DownloadManager getInstance() {
		return DownloadManager.SingletonHolder.INSTANCE;
	}
	
	public static boolean isDownloadSuccess(DownloadData data) {
		// A record counts as complete only when bytes were written, all of them arrived and the
		// cache was renamed; for example down_size 5000, total_size 5000 and rename_success false
		// still returns false.
		return ((data != null)
				&&(data.down_size > 0)
				&&(data.down_size == data.total_size)
				&&(data.rename_success));
	}

	// 设置默认的缓存目录
	public static void setDefaultCacheDir(String dir) {
		// Affects only records created later; existing rows keep the cache_path they were stored
		// with.
		cacheDir = dir;
	}

	public void addListener(IDownloadListener listener) {
		// Listeners are kept in a copy-on-write list, so notifyListeners can loop over them while
		// another thread adds or removes one.
		synchronized(this.lock)
		{
			if (this.listeners != null && listener != null) {
				this.listeners.add(listener);
			}
		}
	}
	
	/**
	 * 根据key取消下载
	 * @param key 下载的key
	 * @return 如果该key正在下载，那么将该key对应的线程取消，并返回true，否则返回false
	 */
	public boolean cancelDownload(String key) {
		// Only sets the flag; the thread sees it at its next check, reports DOWNLOAD_CANCEL, saves
		// its progress and leaves the pool itself.
		synchronized(this.threadPool)
		{
			if (this.threadPool.containsKey(key)) {
				DownloadThread downloadThread = this.threadPool.get(key);
				downloadThread.setCancelled(true);
				
				return true;
			}else{
				return false;
			}
		}
	}
	
	/**
	 * Unlike cancelDownload, this also removes the database row, whether or not a thread was
	 * running for the key.
	 */
	public boolean deleteDownload(String key) {
		DDLog.d(TAG, key + ": deleteDownload");
		synchronized(this.threadPool)
		{
			if (this.threadPool.containsKey(key)) {
				DownloadThread downloadThread = this.threadPool.get(key);
				downloadThread.setCancelled(true);
			}
		}
		return this.deleteDownloadInfo(key);
	}
	
	public DownloadData getDownloadData(final String key) {
		if (StringUtils.isEmpty(key)) {
			return null;
		}

		DownloadData data = null;
		Cursor c = null;
		// Every database method locks the same string literal, so queries, inserts, updates and
		// deletes run one at a time.
		synchronized ("DownloadManager")
		{
			SQLiteDatabase db = null;
			db = getWritableDatabase();
			if (db != null)
			{
				try 
				{
					DDLog.d(TAG, "根据Rid，查询数据库记录");
					String sql = "select * from downloadtable where key="
							+ DatabaseUtils.sqlEscapeString(key) + " order by ID;";
					DDLog.d(TAG, sql);
					c = db.rawQuery(sql, null);
					if (c == null || c.getCount() == 0) {
						DDLog.e(TAG, "searchDownloadInfoByUrl: c == null || c.getCount() == 0");
						return null;
					}

					// A key with more than one row is treated as broken: every row for it is
					// deleted and null is returned, so startDownload inserts a fresh record.
					if (c.getCount() != 1) {
						// 清空所有的记录
						deleteDownloadInfo(key);
						DDLog.e(TAG, "searchSongById: c.getCount() != 1");
						return null;
					}

					while (c.moveToNext()) {
						// Column indices follow the createTable order, with the autoincrement id
						// at index 0; the rename column is stored as 0 or 1.
						String parsedKey = c.getString(1);	
						String url = c.getString(2);
						String dest_path = c.getString(3);
						String cache_path = c.getString(4);
						long down_size = c.getLong(5);
						long total_size = c.getLong(6);
						boolean rename = (c.getInt(7)!=0) ? true : false;
						data = new DownloadData(url, dest_path, parsedKey, 
								cache_path, down_size, total_size, rename);
						
						return data;
					}
				}catch (SQLiteException e) {
					e.printStackTrace();
					DDLog.e("DownloadManager", "searchDownloadInfoByUrl: database query failed!");
				} catch (Exception e) {
					e.printStackTrace();
				}finally {
					if(c != null)
					{
						c.close();
					}
				}
				DDLog.e("DownloadManager", "searchDownloadInfoByUrl: return null");
				return null;
			}
		}
		return null;
	}
	
	public boolean isDownloading(String key) {
		if (StringUtils.isEmpty(key)) {
			return false;
		}
		// A thread that has been cancelled but has not yet left the pool does not count as
		// downloading, so startDownload may start a replacement for the same key.
		synchronized(this.threadPool)
		{
			if (this.threadPool.containsKey(key)) {
				DownloadThread thread = this.threadPool.get(key);
				return !thread.cancelled;
			}
			return false;
		}
	}
	
	public void onDestroy() {
		// Cancelling only flags each thread; they keep their own cleanup and leave the pool
		// themselves, while the cleared waiting queue stops further starts.
		synchronized(this.threadPool)
		{
			waitingData.clear();
			Iterator<Map.Entry<String, DownloadThread>> iter = this.threadPool.entrySet().iterator();  
	        while (iter.hasNext()) {    
	            Map.Entry<String, DownloadThread> entry = iter.next();   
	            DownloadThread t = entry.getValue();  
	            t.setCancelled(true);
	        }
		}
		synchronized(this.lock)
		{
			if(this.listeners != null)
				this.listeners.clear();
		}

		synchronized ("DownloadManager") {
			// The database is closed here, yet a thread still finishing may call
			// updateDownloadInfo, which reopens it through getWritableDatabase.
			SQLiteDatabase db = getWritableDatabase();
			if (db != null)
				db.close();
		}

		// With the handler gone, postHoldCheck no longer schedules checkHoldArray.
		if (mainHandler != null) {
			mainHandler = null;
		}
	}

	public void removeListener(IDownloadListener listener) {
		synchronized(this.lock)
		{
			if (this.listeners != null && listener != null) {
				this.listeners.remove(listener);
			}
		}
	}
	
	/**
	 * 启动一组下载。先停止所有下载，然后只启动最前面的3个，其余的加入等待队列<br>
	 *<b>该方法立刻返回，无需等待下载完成</b>
	 * 
	 * @return 该接口会立刻返回，如果array不为空，返回true，否则返回false<br>
	 * <b>注意：<b><br>
	 * 		如果返回了true，那么下载只能说是开始，并不能代表一定下载成功。</br>
	 * 		当下载过程中或者下载完成时，都会产生回调
	 * 
	 * @see IDownloadListener#onDownloadProgress(DownloadData)
	 * @see IDownloadListener#onDownloadFinish(DownloadData)
	 */
	public boolean startAll(ArrayList<DownloadData> array) {
		
		// A null or empty list returns false and leaves running downloads untouched.
		if (array == null || array.size() == 0) {
			return false;
		}
		// Clears the waiting queue and cancels every pooled thread before the new set is queued.
		stopAll();
		synchronized(this.threadPool)
		{
			// Walking backwards with addFirst keeps the waiting queue in list order: for five
			// items, i=4 gives [4], i=3 gives [3,4], then items 2, 1 and 0 are started in that
			// order.
			for (int i = array.size() - 1; i >= 0; i--){
				// 只先启动最前面的3个，其他的都加入到waitingData中
				if (i >= MAX_THREADS) {
					if (!StringUtils.isEmpty(array.get(i).key)) {
						waitingData.addFirst(array.get(i));
					}
				}
				else {
					startDownload(array.get(i).url, array.get(i).destPath, array.get(i).key);
				}
			}
		}
		
		return true;
	}
	
	/**
	 * 根据下载地址和保存路径，开始下载。
	 * 
	 * @param downloadUrl 下载地址
	 * @param destPath 下载完保存的路径
	 * @return 自动根据该资源的下载地址，从数据库中查询下载状态<br>
	 * 				如果数据库中之前有下载信息（即下载过），则根据之前的下载数据，返回下载数据。
	 * 				否则，则需要新建下载信息，如果新建下载信息失败，则本次下载不能被接受，返回null；
	 * 				否则，返回刚刚创建的下载数据，然后启动下载<br>
	 * 				<b>注意</b> 本接口会立刻返回，无需等待下载完成。下载完成后，会自动回调。
	 */
	public DownloadData startDownload(String downloadUrl, String destPath, String key) {
		
		// Rejects an empty key, destination or URL, and any URL whose lowercase form does not
		// begin with "http".
		if(StringUtils.isEmpty(key)
				|| StringUtils.isEmpty(destPath)
				|| StringUtils.isEmpty(downloadUrl)
				|| !downloadUrl.toLowerCase().startsWith("http")) {
			return null;
		}
		
		DDLog.d(TAG, "url == " + downloadUrl);
		DDLog.d(TAG, "destPath == " + destPath);
		DDLog.d(TAG, "key == " + key);

		// Both the destination's parent directory and the cache directory are created before any
		// file is opened.
		FileUtils.createFileDir(destPath);
		FileUtils.createDir(cacheDir);
		
		// An existing row is reused as it stands, so its stored down_size becomes the resume
		// offset even if the URL or destination passed in now differ.
		DownloadData data = getDownloadData(key);
		if (data == null) {
			DDLog.d(TAG, "数据库中没有记录，全新下载");
			data = addDownloadInfo(downloadUrl, destPath, key);
			if (data == null) {
				DDLog.d(TAG, "添加数据库记录失败，下载失败");
				return null;
			}
		}
		
		// When a live thread already owns the key, no new thread is made and the stored record is
		// returned.
		if (!isDownloading(key)) {
			DDLog.d(TAG, data.key + ": 准备为当前key创建下载线程并添加进线程池");
			synchronized(this.threadPool)
			{
				int count = 0;
				// pendingKeys holds the newest key first; the loop counts live threads and, at the
				// third, cancels that thread and puts its data at the front of the waiting queue.
				// For example, with C, B and A running, A is cancelled and queued, making room for
				// the new download.
				for(int i = 0; i < pendingKeys.size(); i++) {
					String pendingKey = pendingKeys.get(i);
					DownloadThread thread = this.threadPool.get(pendingKey);
					if (!thread.cancelled) {
						count++;
					}
					if (count >= MAX_THREADS) {
						thread.setCancelled(true);
						DownloadData pendingData = thread.getData();
						if (pendingData != null) {
							waitingData.addFirst(pendingData);
						}
						break;
					}
				}
			}
			// The new thread is not in threadPool yet; it adds itself at the start of run.
			DownloadThread thread = new DownloadThread(data);
			thread.start();
		}else {
			DDLog.d(TAG, data.key + ": 当前key正在下载中，直接返回就好");
		}
		return data;
	}
	
	public void stopAll() {
		// Clearing the queue first means threads ending after their cancel find nothing waiting to
		// start.
		synchronized(this.threadPool)
		{
			waitingData.clear();
			Iterator<Map.Entry<String, DownloadThread>> iter = this.threadPool.entrySet().iterator();    
	        while (iter.hasNext()) {    
	            Map.Entry<String, DownloadThread> entry = iter.next();    
	            DownloadThread t = entry.getValue();    
	            t.setCancelled(true);
	        }
		}
	}
	
	/**
	 * Guards the listener list and every notifyListeners pass, so callbacks from different threads
	 * never overlap.
	 */
	private final Object lock = new Object();
	
	private CopyOnWriteArrayList<IDownloadListener> listeners = new CopyOnWriteArrayList<IDownloadListener>();

	/**
	 * Private because the only instance comes from SingletonHolder.
	 */
	private DownloadManager(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		DDLog.d(TAG, "DownloadManager constructor begins.");
		// The table is made here rather than in onCreate, and IF NOT EXISTS makes this safe on
		// every start.
		createTable();
	}

	private void createTable() {
		DDLog.d(TAG, "DownloadManager createTable begins.");
		synchronized ("DownloadManager") {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				DDLog.d(TAG, "DownloadManager createTable 1");
				try {
					// Columns are id, key, url, dest_path, cache_path, down_size, total_size and
					// rename, the order getDownloadData reads them by index.
					db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
							+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
							+ "key VARCHAR, url VARCHAR, "
							+ "dest_path VARCHAR, "
							+ "cache_path VARCHAR, "
							+ "down_size INTEGER, "
							+ "total_size INTEGER, "
							+ "rename INTEGER"
							+ ");");
					DDLog.d(TAG, "Create " + TABLE_NAME);
				} catch (SQLException e) {
					
					e.printStackTrace();
					DDLog.e(TAG, "Create " + TABLE_NAME + " failed!");
				}
			}
		}
		DDLog.d(TAG, "DownloadManager createTable ends.");
	}
	
	private boolean deleteDownloadInfo (final String key) {
		boolean result = false;
		synchronized("DownloadManager")
		{
			DDLog.d(TAG, "deleteDownloadInfo");
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				// Removes every row for the key, which is how getDownloadData clears duplicates.
				String deleteSql = "delete from " + TABLE_NAME + " where key="
								+ DatabaseUtils.sqlEscapeString(key);
				try {
					db.execSQL(deleteSql);
					DDLog.d(TAG, "Success: delete download info from the table.");
					result = true;
				} catch (SQLException e) {
					e.printStackTrace();
					DDLog.e(TAG, "Database: exec \"" + deleteSql + "\" FAILED!");
					result = false;
				}

			}
		}
		return result;
	}
	
	private boolean updateDownloadInfo(DownloadData data) {
		
		// Returns false for a null record or an empty URL, though the row is matched by key.
		if (data == null || StringUtils.isEmpty(data.url)) {
			return false;
		}

		synchronized ("DownloadManager") {
			DDLog.d(TAG, "updateDownloadInfo");
			SQLiteDatabase db = getWritableDatabase();
			if (db == null)
				return false;
			try {
				// Only the sizes and the rename flag change; url, paths and key stay as inserted.
				String sql = "UPDATE " + TABLE_NAME
						+ " SET down_size=" + data.down_size
						+ ",total_size=" + data.total_size
						+ ",rename=" + (data.rename_success?"1":"0")
						+ " WHERE key=" + DatabaseUtils.sqlEscapeString(data.key);
				DDLog.d(TAG, sql);
				db.execSQL(sql);
				DDLog.d(TAG, "Success:updateDownloadInfo.");
				return true;
			} catch (SQLiteException e) {
				e.printStackTrace();
				DDLog.e(TAG, "FAIL:updateDownloadInfo.");
				return false;
			}
		}
	}
	
	private DownloadData addDownloadInfo(String url, String destPath, String key) {
		synchronized("DownloadManager")
		{
			DDLog.d(TAG, "addDownloadInfo");
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				DownloadData data = null;
				try {
					// The DownloadData constructor may throw DownloadException; the download is
					// then refused and startDownload returns null.
					data = new DownloadData(url, destPath, key, cacheDir);
				} catch (DownloadException e) {
					return null;
				}
				
				String sql = "insert into " + TABLE_NAME
						+ " (key, url, dest_path, cache_path, down_size, total_size, rename)"
						+"VALUES ("+ DatabaseUtils.sqlEscapeString(data.key) 
							+ "," + DatabaseUtils.sqlEscapeString(data.url)
							+ "," + DatabaseUtils.sqlEscapeString(data.destPath)
							+ "," + DatabaseUtils.sqlEscapeString(data.getCachePath())
							+ "," + Long.toString(data.down_size)
							+ "," + Long.toString(data.total_size)
							+ "," + (data.rename_success?"1":"0")
							+ ");";
				DDLog.d(TAG, "SQLITE: " + sql);
				try {
					db.execSQL(sql);
					DDLog.d(TAG, "Success: Add new ring to the table.");
				} catch (SQLException e) {
					e.printStackTrace();
					DDLog.e(TAG, "Database: insert into " + TABLE_NAME + " FAILED!");
					return null;
				}
				
				return data;
			}
			return null;
		}
	}
	
	/**
	 * Left empty because createTable runs the CREATE statement from the constructor.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	/**
	 * Left empty; with DB_VERSION at 1 no schema change runs.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	/**
	 * Keys in the order their threads registered, newest first; startDownload scans it to choose a
	 * thread to displace.
	 */
	private LinkedList<String> pendingKeys = new LinkedList<String>();
	/**
	 * Downloads queued for a later start; checkHoldArray takes from the front, and displaced
	 * threads are put there too.
	 */
	private LinkedList<DownloadData> waitingData = new LinkedList<DownloadData>();
	/**
	 * One thread per key; a replacement may sit under the key while its cancelled predecessor is
	 * still running.
	 */
	private final HashMap<String, DownloadThread> threadPool = new HashMap<String, DownloadThread>();
	
	/**
	 * Runs one download from registration to cleanup, reports each step through notifyListeners
	 * and takes itself out of the pool on every exit path that passes registration.
	 */
	class DownloadThread extends Thread {
		/**
		 * Stands for an unknown length in reported totals, separate from the -1 that marks a
		 * length not yet read.
		 */
		private static final int UNKNOWN_LENGTH = -2;
		private DownloadData data = null;
		/**
		 * Written by other threads through setCancelled and read between steps of run, so a cancel
		 * takes effect at the next check.
		 */
		private boolean cancelled = false;
		
		public DownloadThread(DownloadData data) {
			this.data = data;
		}

		public boolean isCancelled() {
			return this.cancelled;
		}

		public final DownloadData getData() {
			return data;
		}

		public void setCancelled(boolean cancelled) {
			DDLog.d(TAG, "Thread " + this.data.key + ": set Cancel");
			this.cancelled = cancelled;
		}
		
		private HttpURLConnection openConnection2(String url) throws DownloadException{
			// The stored byte count becomes the Range start, asking the server only for what is
			// still missing.
			long start_pos = data.down_size;
			
			int responseCode = 0;
			DDLog.d(TAG, data.key + ": buildConnection, url = " + url);
			HttpURLConnection connection = null;
			try { // Http连接
				// 设定URL并连接之
				connection = (HttpURLConnection) new URL(url).openConnection();
				// Connect time is capped at 5 seconds and each read at 20 seconds; a timeout
				// surfaces as an IOException.
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(20000);
				// 不指定传输内容编码方式为gzip
				connection.setRequestProperty("Accept-Encoding", "identity");
				// 指定读取文件起始位置
				connection.setRequestProperty("RANGE", "bytes=" + start_pos + "-");
				connection.connect();

				responseCode = connection.getResponseCode();
			} catch (UnknownHostException e) {// 无法打开Http连接
				DDLog.d(TAG, data.key + ": downloadResource(" + data.url
						+ "): UnknownHostException!");
				throw new DownloadException(DOWNLOAD_FAIL_CONNECT_UNKNOWN_HOST);
			} catch (IndexOutOfBoundsException e) {
				DDLog.d(TAG, data.key + ": downloadResource(" + data.url
						+ "): IndexOutOfBoundsException!");
				throw new DownloadException(DOWNLOAD_FAIL_CONNECT_INDEX_OUTOF_BOUNDS);
			} catch (MalformedURLException e) {
				DDLog.d(TAG, data.key + ": downloadResource(" + data.url
						+ "): MalformedURLException!");
				throw new DownloadException(DOWNLOAD_FAIL_CONNECT_MALFORMEDURL);
			} catch (IOException e) {
				DDLog.d(TAG,
						data.key + ": downloadResource(" + data.url + "): IOException!"
								+ DDLogger.getStackTraceString(e));
				throw new DownloadException(DOWNLOAD_FAIL_CONNECT_IO_EXCEPTION);
			} catch (NullPointerException e) {
				DDLog.d(TAG, data.key + ": downloadResource(" + data.url
						+ "): Null Pointer Exception!");
				throw new DownloadException(DOWNLOAD_FAIL_CONNECT_NULL_POINTER);
			}

			DDLog.d(TAG, data.key + ": downloadResource(" + data.url
					+ "): http status code = " + responseCode + " ,url = " + url);

			// Any code outside 200 to 299 fails, except a negative code, which getResponseCode
			// returns when the reply is not valid HTTP.
			if ((responseCode < HttpURLConnection.HTTP_OK || responseCode >= HttpURLConnection.HTTP_MULT_CHOICE)
					&& responseCode >= 0) {
				DDLog.d(TAG, data.key + ": downloadResource(" + data.url
						+ "): http status code error!");
				throw new DownloadException(DOWNLOAD_FAIL_CONNECT_STATUS_CODE_ERROR);
			}
			
			return connection;
		}
		
		private void postHoldCheck() {
			if (mainHandler != null) {
				DDLog.d(TAG, data.key + ": Download-Finish processed! ready to check the hold array!");
				// Posting to the main looper runs checkHoldArray outside this worker thread.
				mainHandler.post(() -> checkHoldArray());
			}
		}

		private void notifyListeners(CopyOnWriteArrayList<IDownloadListener> listeners, DownloadData data, int type) {
			// The listeners parameter hides the field of the same name; callers here pass that
			// field.
			synchronized (lock) {
				if (listeners == null) return;

				if (type < 0) {
					// Disk, rename and missing-file failures delete the row so the next start
					// begins from zero; for example -18 deletes it while -1 (no network) keeps it
					// for a resume.
					if (type <= DOWNLOAD_FAIL_DISK_IO) {
						deleteDownloadInfo(this.data.key);
					}
					// A cancelled thread still updates the database but no longer calls failure,
					// progress, finish or start callbacks.
					if (!this.cancelled) {
						DDLog.d(TAG, this.data.key + ": infrom DownloadFailed");
						for (IDownloadListener listener : listeners) {
							listener.onDownloadFailed(data, type);
						}
					}

				} else if (type == DOWNLOAD_CANCEL) {
					// Progress is saved only when bytes were written, so a later start can resume
					// from down_size.
					if (data.down_size > 0) {
						DDLog.d(TAG, this.data.key + ": DownloadCancel Received! updateDownloadInfo");
						updateDownloadInfo(data);
					}
					DDLog.d(TAG, this.data.key + ": inform DownloadCancel");
					for (IDownloadListener listener : listeners) {
						listener.onDownloadCancel(data);
					}
				} else if (type == DOWNLOAD_PROGRESS) {
					// Progress is never written to the database, so a process that dies
					// mid-download resumes from the last saved count.
					if (!this.cancelled) {
						for (IDownloadListener listener : listeners) {
							listener.onDownloadProgress(data);
						}
					}
				} else if (type == DOWNLOAD_FINISH) {
					DDLog.d(TAG, this.data.key + ": DownloadFinish Recevied! updateDownloadInfo.");
					// Saves the final sizes and rename flag, which isDownloadSuccess and the
					// finished-record branch of run depend on.
					updateDownloadInfo(data);

					if (!this.cancelled) {
						DDLog.d(TAG, this.data.key + ": inform DownloadFinish!");
						for (IDownloadListener listener : listeners) {
							listener.onDownloadFinish(data);
						}
					}
				} else if (type == DOWNLOAD_START) {
					DDLog.d(TAG, this.data.key + ": DOWNLOAD_START! updateDownloadInfo");
					// The start event stores the total size learned from the server, so the row
					// knows the length before any data is saved.
					updateDownloadInfo(data);
					if (!this.cancelled) {
						DDLog.d(TAG, this.data.key + ": inform DOWNLOAD_START to listeners");
						for (IDownloadListener listener : listeners) {
							listener.onDownloadStart(data);
						}
					}
				}
			}
		}
		
		private void checkHoldArray() {
			DDLog.d(TAG, "in Main Thread! Check the hold array.");
			// Starts at most one waiting download per call, matching the one slot just freed.
			synchronized(threadPool) {
				if (waitingData.size() > 0) {
					DownloadData usedData = waitingData.removeFirst();
					DDLog.d(TAG, "get the first thread in hold array. key = " + usedData.key);
					startDownload(usedData.url, usedData.destPath, usedData.key);
				}
			}
		}
		
		private void removeFromPool() {
			DDLog.d(TAG, this.data.key + ": removeFromPool");
			synchronized (threadPool) {
				DownloadThread thread = threadPool.get(data.key);
				// Another thread may already hold this key after this one was cancelled; the
				// mapping and pending key are removed only if they still belong to this thread.
				if(thread == this) {
					threadPool.remove(data.key);
					DDLog.d(TAG, this.data.key + ": removed from thread pool.");
					for(int i = 0; i < pendingKeys.size(); i++) {
						String pendingKey = pendingKeys.get(i);
						if(pendingKey != null && pendingKey.equals(this.data.key)) {
							pendingKeys.remove(i);
							break;
						}
					}
				}
				// If this key is itself queued, it was displaced to make room, so no check is
				// posted and the freed slot goes to the download that displaced it.
				for (int i = 0; i < waitingData.size(); i++){
					if (waitingData.get(i).key.equals(this.data.key)) {
						return;
					}
				}
				postHoldCheck();
			}
		}
		
		@Override
		public void run() {
			DDLog.d(TAG, this.data.key + ": begin running.");
			
			String key = this.data.key;
			DownloadThread previousThread = null;
			
			// Registration and the duplicate check happen under one lock, so only one live thread
			// per key passes this point.
			synchronized (threadPool)
			{
				// A live thread for the key makes this one leave at once, with no callbacks and no
				// pool change.
				if(threadPool.containsKey(key)) {
					previousThread = threadPool.get(key);
					if (!previousThread.isCancelled()) {
						DDLog.d(TAG, this.data.key + ": same key is already downloading, exit.");
						return;
					}
					DDLog.d(TAG, this.data.key + ": 发现线程池中有一样的线程，一定是已经cancel但是还没有退出的。");
				} else {
					// pendingKeys gets the key only the first time; a replacement reuses the entry
					// its predecessor added.
					pendingKeys.addFirst(key);
				}
				// Registering before the wait below lets isDownloading and cancelDownload see this
				// thread straight away.
				threadPool.put(key, this);
			}
			
			DDLog.d(TAG, this.data.key + ": run: 1");
			
			// Polls every 200 ms until the cancelled predecessor has ended before this thread
			// begins its own transfer for the key.
			if(previousThread != null) {
				while(previousThread.isAlive()) {
					try {
						Thread.sleep(200);
						DDLog.d(TAG, this.data.key + ": 等待之前cancel的线程退出");
					} catch (InterruptedException ignored) {
						ignored.printStackTrace();
					}
				}
			}
			
			DDLog.d(TAG, this.data.key + ": run: 2");
			
			InputStream input = null;
			HttpURLConnection connection = null;

			long start_pos = this.data.down_size;

			// Size of each read, 20 KB; one progress event follows every read.
			int min_buf_size = 20 * 1024;

			if (this.cancelled) {
				DDLog.d(TAG, this.data.key + ": downloadResource("+key+"): Cancel 1.");
				notifyListeners(listeners, new DownloadData(this.data), DOWNLOAD_CANCEL);
				removeFromPool();
				return;
			}

			if (!NetUtils.isNetworkAvailable(BaseApplication.getContext())) {
				DDLog.d(TAG, this.data.key + ": downloadResource("+key+"): network is unavailable.");
				notifyListeners(listeners, new DownloadData(this.data), DOWNLOAD_FAIL_NO_NETWORK);
				removeFromPool();
				return;
			}

			// A record with all bytes present skips the network: a prior rename plus an existing
			// destination gives DOWNLOAD_FINISH, and otherwise the cache is renamed now.
			if(this.data.down_size == this.data.total_size
					&& this.data.total_size > 0) {
				notifyListeners(listeners, new DownloadData(this.data.url, this.data.destPath, this.data.key, this.data.getCachePath(), this.data.down_size, this.data.total_size, false), DOWNLOAD_START);
				if(this.data.rename_success) {
					if(FileUtils.fileExists(this.data.destPath)) {
						DDLog.d(TAG, this.data.key + ": 之前已经下载完成了，直接发送完成消息并返回。");
						notifyListeners(listeners, new DownloadData(this.data.url, this.data.destPath, this.data.key, this.data.getCachePath(), this.data.down_size, this.data.total_size, true), DOWNLOAD_FINISH);
					} else {
						// The record says renamed but the destination is gone, so the failure code
						// deletes the row and the next start downloads from zero.
						FileUtils.deleteFile(new File(data.destPath));
						notifyListeners(listeners, new DownloadData(this.data.url, this.data.destPath, this.data.key, this.data.getCachePath(), this.data.down_size, this.data.total_size, false), DOWNLOAD_FAIL_FIND_DEST_FILE);
					}
				} else {
					DDLog.d(TAG, this.data.key + ": 之前已经下载完成了，但是还没有重命名。");
					if (!FileUtils.rename(this.data.getCachePath(), this.data.destPath)) {
						DDLog.d(TAG, this.data.key + ": 重命名失败，下载失败。");
						notifyListeners(listeners, new DownloadData(this.data.url, this.data.destPath, this.data.key, this.data.getCachePath(), this.data.down_size, this.data.total_size, false), DOWNLOAD_FAIL_RENAME_CACHE_WHEN_FINISH);
					} else {
						DDLog.d(TAG, this.data.key + ": 重命名成功，下载完成。");
						notifyListeners(listeners, new DownloadData(this.data.url, this.data.destPath, this.data.key, this.data.getCachePath(), this.data.down_size, this.data.total_size, true), DOWNLOAD_FINISH);
					}
				}
				removeFromPool();
				return;
			} else if (this.data.down_size > 0 && this.data.down_size < this.data.total_size
					&& !FileUtils.fileExists(this.data.getCachePath())) {
				DDLog.d(TAG, this.data.key + ": 还没有下载完成但是缓存文件丢失了");
				// 缓存文件丢失了，发送错误回调
				notifyListeners(listeners, new DownloadData(this.data.url, this.data.destPath, this.data.key, this.data.getCachePath(), this.data.down_size, this.data.total_size, false), DOWNLOAD_FAIL_FIND_CACHE_FILE);
				removeFromPool();
				return;
			}

			DDLog.d(TAG, this.data.key + "downloadResource(" + key + "): start_pos = " + start_pos);

			try { // Http连接
				// Whatever code the exception carries, the notification below sends
				// DOWNLOAD_FAIL_CONNECT_NULL_POINTER.
				connection = openConnection2(this.data.url);
			} catch (DownloadException e) {
				DDLog.d(TAG, this.data.key + ": buildConnection failed 1");
				notifyListeners(listeners, new DownloadData(this.data.url, this.data.destPath, this.data.key, this.data.getCachePath(), this.data.down_size, this.data.total_size, false), DOWNLOAD_FAIL_CONNECT_NULL_POINTER);
				removeFromPool();
				return;
			} 

			// A cancel set while connecting is checked before any bytes are read.
			if (this.cancelled) {
				DDLog.d(TAG, this.data.key + ": downloadResource(" + this.data.url + "): Cancel 2.");
				notifyListeners(listeners, new DownloadData(this.data.url, this.data.destPath, this.data.key, this.data.getCachePath(), this.data.down_size, this.data.total_size, false), DOWNLOAD_CANCEL);
				removeFromPool();
				if (connection != null) {
					connection.disconnect();
				}
				return;
			}
			
			DDLog.d(TAG, this.data.key + ": downloadResource(" + key + "): connect finished!");

			int read_ret;
			// 在获取到文件长度之前为-1
			long file_length = -1;
			long total = start_pos;
			RandomAccessFile ra_temp_file = null;
			boolean reading = false;

			try { // 开始下载资源
				try {
					// A 200 reply to a resumed request means the whole file is coming, so writing
					// restarts at offset 0; for example with 4096 bytes stored and a 200 reply,
					// the file is rewritten from the start.
					if (start_pos > 0 && connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						start_pos = 0;
						total = 0;
					}
					file_length = connection.getContentLength();
					DDLog.d(TAG, this.data.key + ": downloadResource(" + key
							+ "): getContentLength = " + file_length);
					// A missing or zero Content-Length becomes UNKNOWN_LENGTH, so the file is not
					// preallocated and the size is fixed at the end.
					if(file_length <= 0) {
						file_length = UNKNOWN_LENGTH;
					}
					// The total reported is the remaining length plus the offset: resuming at 1000
					// with Content-Length 9000 reports 10000.
					notifyListeners(listeners, new DownloadData(this.data.url, this.data.destPath, this.data.key, this.data.getCachePath(), start_pos, file_length == UNKNOWN_LENGTH ? UNKNOWN_LENGTH : file_length + start_pos, false), DOWNLOAD_START);
					DDLog.d(TAG, this.data.key + ": downloadResource(" + key
							+ "): filesize = "
							+ (file_length == UNKNOWN_LENGTH ? UNKNOWN_LENGTH : file_length + start_pos));
					String strContentEncoding = connection.getContentEncoding();
					DDLog.d(TAG, "Conent-Encoding:" + strContentEncoding);
					boolean isGZip = false;
					if (!StringUtils.isEmpty(strContentEncoding)
							&& strContentEncoding.toLowerCase().contains("gzip")) {
						// 为GZIP类型
						isGZip = true;
					}

					// Despite the identity request, a gzip reply is decompressed, so bytes written
					// count decoded data.
					if (isGZip) {
						input = new GZIPInputStream(connection.getInputStream());
					}else{
						input = connection.getInputStream();
					}

					DDLog.d(TAG, this.data.key + ": save file path:" + this.data.getCachePath());
					
					ra_temp_file = null;
					
					try {
						ra_temp_file = new RandomAccessFile(this.data.getCachePath(), "rw");
					} catch (IOException e1) {
						DDLog.d(TAG, this.data.key + ": fail to open RandomAccessFile.");
						throw e1;
					}
					// With a known length the cache file is set to its final size first, then the
					// write position moves to the resume offset.
					if (file_length != UNKNOWN_LENGTH) {
						ra_temp_file.setLength(file_length + start_pos); // 指定文件长度
					}
					ra_temp_file.seek(start_pos);
					byte[] buffer = new byte[min_buf_size];

					while (true) {
						// 循环读取资源并写入缓存文件
						reading = true;
						read_ret = input.read(buffer, 0, min_buf_size);
						reading = false;
						// read returns -1 at end of stream, which ends the loop and leads to the
						// rename.
						if (read_ret <= 0) {
							break;
						}
						ra_temp_file.write(buffer, 0, read_ret);
						total += read_ret;

						// The cancel check comes after the write, so the chunk just read is kept
						// and counted in the saved progress.
						if (this.cancelled) {
							DDLog.d(TAG, this.data.key + ": downloadResource(" + key
									+ "): Cancel 3.");
							notifyListeners(listeners, new DownloadData(this.data.url, this.data.destPath, this.data.key, this.data.getCachePath(), total, file_length == UNKNOWN_LENGTH ? UNKNOWN_LENGTH : file_length + start_pos, false), DOWNLOAD_CANCEL);
							ra_temp_file.close();
							connection.disconnect();
							removeFromPool();
							return;
						}
						notifyListeners(listeners, new DownloadData(this.data.url, this.data.destPath, this.data.key, this.data.getCachePath(), total, file_length == UNKNOWN_LENGTH ? UNKNOWN_LENGTH : file_length + start_pos, false), DOWNLOAD_PROGRESS);
					}
					DDLog.d(TAG, this.data.key + ": downloadResource(" + key
							+ "): out of read loop.");
					// The file is closed before the rename so the data is written out before the
					// cache path is moved.
					ra_temp_file.close();
					
					// 长度未知时，以实际下载的字节数作为总大小
					if (!FileUtils.rename(this.data.getCachePath(), this.data.destPath)) {
						DDLog.d(TAG, this.data.key + ": Fail to rename the cache file.");
						notifyListeners(listeners, new DownloadData(this.data.url, this.data.destPath, this.data.key, this.data.getCachePath(), total, file_length == UNKNOWN_LENGTH ? total : file_length + start_pos, true), DOWNLOAD_FAIL_RENAME_CACHE_WHEN_FINISH);
						removeFromPool();
						return;
					}

					// With an unknown length the bytes counted become both sizes, so
					// isDownloadSuccess can see the record as complete.
					notifyListeners(listeners, new DownloadData(this.data.url, this.data.destPath, this.data.key, this.data.getCachePath(), total, file_length == UNKNOWN_LENGTH ? total : file_length + start_pos, true), DOWNLOAD_FINISH);

					connection.disconnect();
					
					DDLog.d(TAG, this.data.key + ": downloadResource(" + key
							+ "): download thread end!");
					
					removeFromPool();
					
					return;
				} catch (FileNotFoundException e) {
					// This catch must come before IOException, its parent type; it is reported as
					// a disk failure, which deletes the row.
					DDLog.printStackTrace(e);
					DDLog.d(TAG, this.data.key + ": downloadResource(" + key
							+ "): getAEZipParser file exception");
					
					notifyListeners(listeners, new DownloadData(this.data.url, this.data.destPath, this.data.key, this.data.getCachePath(), total, file_length == UNKNOWN_LENGTH ? UNKNOWN_LENGTH : file_length + start_pos, false), DOWNLOAD_FAIL_DISK_IO);
					removeFromPool();
					
					return;
				} catch (IOException e2) {
					DDLog.printStackTrace(e2);
					DDLog.d(TAG, this.data.key + ": downloadResource(" + key
							+ "): notify listener that disk failed!");
					
					String msg = e2.getLocalizedMessage();
					// The reading flag tells a failed network read (-9, row kept for resume) from
					// a write failure; a write failure whose message contains "No space left on
					// device" becomes -18 and any other becomes -17.
					notifyListeners(listeners, new DownloadData(this.data.url, this.data.destPath, this.data.key, this.data.getCachePath(), total, file_length == UNKNOWN_LENGTH ? UNKNOWN_LENGTH : file_length + start_pos, false), reading ? DOWNLOAD_FAIL_CONNECT_IO_EXCEPTION : (msg!=null&&msg.contains("No space left on device")?DOWNLOAD_FAIL_DISK_IO_NO_SPACE:DOWNLOAD_FAIL_DISK_IO));
					e2.printStackTrace();
					
					removeFromPool();
					
					return;
				} catch (Exception e) {
					DDLog.printStackTrace(e);
					DDLog.d(TAG, this.data.key + ": downloadResource(" + key
							+ "): notify failed, exception");
					String msg = e.getLocalizedMessage();
					// Any other exception is treated as a disk failure, checked the same way for
					// the no-space message.
					notifyListeners(listeners, new DownloadData(this.data.url, this.data.destPath, this.data.key, this.data.getCachePath(), total, file_length == UNKNOWN_LENGTH ? UNKNOWN_LENGTH : file_length + start_pos, false), msg!=null&&msg.contains("No space left on device")?DOWNLOAD_FAIL_DISK_IO_NO_SPACE:DOWNLOAD_FAIL_DISK_IO);
					e.printStackTrace();
					
					removeFromPool();
					
					return;
				}

			} finally {

				// Runs on every exit from the download block, including ones that already
				// disconnected and closed the file.
				if (connection != null) {
					connection.disconnect();
				}
				if (ra_temp_file != null) {
					try {
						ra_temp_file.close();
					} catch (IOException ignored) {
					}
				}
			}
		}
	}

}
