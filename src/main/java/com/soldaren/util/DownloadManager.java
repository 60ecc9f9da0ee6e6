/*
 * Caches ringtone audio files on local storage and tracks each one as a row keyed by ring id (rid)
 * in a SQLite table. getSong looks up the stored record, cancels other rings' cancellable
 * downloads, and starts a DownloadThread when the file is missing, incomplete or in another
 * format. The thread picks a source URL, opens a ranged HTTP connection and writes the body into
 * the song path with RandomAccessFile. It reports start, progress, finish, cancel or failure to
 * the registered listeners and saves sizes through updateSongInfo. Database work is serialized by
 * synchronizing on the TAG string, and the downloadThreads map is guarded by its own monitor.
 * Construction creates the resource table and, if an older download table exists, starts a
 * TableMigrationThread that renames cached files and empties that table.
 */
package com.soldaren.util;

import com.soldaren.common.utils.FileUtils;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.soldaren.App;
import com.soldaren.base.bean.RingAntiStealData;
import com.soldaren.base.bean.RingCacheData;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.common.log.DDLog;
import com.soldaren.base.log.Logger;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.core.observers.IDownloadListener;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.util.cailing.RequstResult;
import com.soldaren.util.ctcc.ChinaTelecomUtils;
import com.soldaren.util.cucc.ChinaUnicomUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * The SQLiteOpenHelper base is used for opening and upgrading the database; onCreate is empty, so
 * the resource table is created by createTable in the constructor and by onUpgrade.
 */
public class DownloadManager extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "melnodex.ringtone.database";
	/**
	 * When the stored database version is lower, SQLiteOpenHelper calls onUpgrade, which copies
	 * rows only when the old version is 1 or 2.
	 */
	public static final int DATABASE_VERSION = 3;
	/**
	 * Queries read columns by index (1 rid, 2 name, 3 artist, 5 down_size, 6 total_size, 7
	 * bitrate, 8 format, 9 url, 10 path), so the column order in createTable and onUpgrade must
	 * stay as it is.
	 */
	private static final String RESOURCE_TABLE = "ringtoneduoduo_resourcetable_3";
	private static final String OLD_DOWNLOAD_TABLE = "ringtoneduoduo_downloadtable";
	private static final String OLD_DOWNLOAD_TABLE_V2 = "ringtoneduoduo_downloadtable_2";
	private static final String TAG = DownloadManager.class.getSimpleName();
	/**
	 * Created lazily in getInstance while holding the TAG lock.
	 */
	private static DownloadManager instance = null;
	/**
	 * Set by getSong to the last requested rid; clearCacheInfo keeps that rid's file, and
	 * getCurrentSong exposes it.
	 */
	private static int currentSongId = 0;

	/**
	 * Failure codes are negative so that notifyListeners can tell them apart from the STATUS
	 * values 0 to 3; any negative value is passed to onDownloadFailed.
	 */
	private static int ERROR_NETWORK_UNAVAILABLE = -1;  // 网络不可用
	private static int ERROR_GET_URL_FAILED = -2; // 获取铃声地址失败
	private static int ERROR_ENCODING = -3; // 服务器反馈信息有问题
	private static int ERROR_BAD_ANTISTEAL_LINK = -4; // 多多返回了错误的参数
	private static int ERROR_BAD_URL = -5; // 铃声链接解析后不是一个正确链接
	private static int ERROR_RESERVED_6 = -6;
	private static int ERROR_RESERVED_7 = -7;
	private static int ERROR_RESERVED_8 = -8;
	private static int ERROR_WRITE_FAILED = -9; // 写入文件时出错
	private static int ERROR_RESERVED_10 = -10;
	private static int ERROR_FORMAT_MISMATCH = -11; // 服务器反馈的格式和客户端期望的格式不符
	private static int ERROR_NO_SPACE = -12; // 写入失败：空间不足导致。
	private static int ERROR_CONNECTION_BUILD = -13; // 网络链接出错

	/**
	 * Also used as a DownloadRingException reason when requestRingUrl sees a cancel, so that path
	 * ends in the cancel branch of notifyListeners.
	 */
	private static int STATUS_CANCELLED = 0; //进度：取消
	private static int STATUS_START = 1; //进度：开始
	private static int STATUS_PROGRESS = 2; //进度：正在下载
	private static int STATUS_FINISH = 3; //进度：完成

	private Context context = null;
	private PlayerService	player = null;
	private TableMigrationThread	migrationThread = null;

	/**
	 * Guarded by its own monitor; notifyListeners iterates over a copy, so setListener and
	 * onDestroy may change the list while callbacks run.
	 */
	private ArrayList<IDownloadListener> listeners = new ArrayList<IDownloadListener>();
	private int initialMapCapacity = 10;
	/**
	 * Maps each rid to its newest DownloadThread. A thread puts itself here at the start of run
	 * and removes itself in unregisterThread. All access synchronizes on this map.
	 */
	private HashMap<Integer, DownloadThread> downloadThreads = new HashMap<Integer, DownloadThread>(initialMapCapacity);

	/**
	 * canRetry is true when the URL came from fields already carried in RingCacheData and false
	 * when the server just returned it. Only in the first case does a failed connection lead run
	 * to ask the server again.
	 */
	private class RingUrl{
		String url;
		String format;
		int bitrate;
		boolean canRetry;

		public RingUrl(){
		}

		public RingUrl(String url, String format, int bitrate, boolean canRetry){
			this.url = url;
			this.format = format;
			this.bitrate = bitrate;
			this.canRetry = canRetry;
		}
	}

	/**
	 * Downloads one rid into its song path, resuming from ringData.downSize. Cancellation is
	 * cooperative: getSong sets the volatile cancelled flag from another thread, and run checks it
	 * between phases and after each block it writes.
	 */
	class DownloadThread extends Thread {
		private class DownloadRingException extends Exception{
			int reason;

			public DownloadRingException(int reason){
				this.reason = reason;
			}
		}

		/**
		 * Marks a response with no usable content length (getContentLength returns 0 or less).
		 * Reports map it back to a total of -1, or to the bytes actually obtained when the
		 * download finishes.
		 */
		private static final int UNKNOWN_SIZE = 1000000000;
		private final String TAG = DownloadThread.class.getSimpleName();
		private RingCacheData ringData = null;
		private volatile boolean	cancelled = false;
		/**
		 * getSong cancels only threads whose flag is true; setCancellable is the only place in
		 * this class that changes it.
		 */
		private boolean cancellable = true;

		public DownloadThread(RingCacheData data){
			ringData = data;
		}

		//建立URL连接
		private HttpURLConnection openConnection(String url) throws DownloadRingException{
			String dealedURL = "";
			int downSize = ringData.downSize;
			DDLog.d(TAG, "buildConnection, url = " + url);

			// 建立URL连接
			HttpURLConnection conn = null;
			int nRC = -1;
			StringBuilder ip = new StringBuilder();
			String hostName = "";
			try{
				URL tempURL = new URL(url);

				hostName = tempURL.getHost();
				// All addresses of the host are resolved only to be listed in ip for
				// logConnectionError; a lookup failure here surfaces as ERROR_BAD_URL.
				InetAddress[] addrs = InetAddress.getAllByName(hostName);
				for(InetAddress inetAddress : addrs){
					ip.append(inetAddress == null ? "unknown" : inetAddress.getHostAddress());
					ip.append(",");
				}

				dealedURL = InetAddress.getByName(hostName).getHostAddress();

				conn = (HttpURLConnection)tempURL.openConnection();
				DDLog.d(TAG, "downloadSong(" + ringData.rid + "): conn = " + conn.toString());

				conn.setReadTimeout(20000);
				// A server may ignore the range and send the whole body with 200; run detects that
				// case and writes from offset 0.
				conn.setRequestProperty("RANGE", "bytes=" + downSize + "-");

				conn.connect();
				nRC = conn.getResponseCode();
			} catch (UnknownHostException uhe) {
				DDLog.d(TAG, "downloadSong(" + ringData.rid + "): UnknownHostException!");
				logConnectionError(url, dealedURL, ip.toString(), -1, Logger.getStackTraceString(uhe));
				throw new DownloadRingException(ERROR_BAD_URL);
			} catch (IndexOutOfBoundsException iobe) {
				DDLog.d(TAG, "downloadSong(" + ringData.rid + "): IndexOutOfBoundsException!");
				logConnectionError(url, dealedURL, ip.toString(), -1, Logger.getStackTraceString(iobe));
				throw new DownloadRingException(ERROR_CONNECTION_BUILD);
			} catch (MalformedURLException e) {
				DDLog.d(TAG, "downloadSong(" + ringData.rid + "): MalformedURLException!");
				logConnectionError(url, dealedURL, ip.toString(), -1, Logger.getStackTraceString(e));
				throw new DownloadRingException(ERROR_BAD_URL);
			} catch (IOException e) {
				DDLog.d(TAG, "downloadSong(" + ringData.rid + "): IOException!" + Logger.getStackTraceString(e));
				logConnectionError(url, dealedURL, ip.toString(), -1, Logger.getStackTraceString(e));
				// Unlike the cases above, a plain IOException does not throw; the null connection
				// lets run try again.
				nRC = -1;
				conn = null;
			}

			DDLog.d(TAG, "downloadSong(" + ringData.rid + "): http status code = " + nRC + "url = " + url);

			// The nRC >= 0 test excludes the -1 left by the IOException path, so only a real
			// non-2xx reply gets here, and conn is set. For example, a 404 is logged, also sent
			// through logDownloadErrorAsyc, and then disconnected.
			if ((nRC < 200 || nRC >= 300) && nRC >= 0) {
				DDLog.d(TAG, "downloadSong(" + ringData.rid + "): http status code error!");
				logConnectionError(url, dealedURL, ip.toString(), nRC, "status code error!" );
				conn.disconnect();
				conn = null;
			}

			return conn;
		}

		/**
		 * 请求铃声下载链接和相关参数。
		 */
		private RingUrl requestRingUrl(int networkType, String reason) throws DownloadRingException{
			String url;
			int bitrate;
			String format;
			int rid = ringData.rid;

			int intendBitrate = ringData.bitrate;

			StringBuilder paramString = new StringBuilder();
			paramString.append("user=");
			paramString.append(CommonUtils.getUserID());
			paramString.append("&prod=");
			paramString.append(CommonUtils.getVersion());
			paramString.append("&isrc=");
			paramString.append(CommonUtils.getInstallSrc());
			paramString.append("&type=geturlv1");
			paramString.append("&rid=");
			paramString.append(rid);
			paramString.append("&network=");
			paramString.append(networkType);
			paramString.append("&fmt=");
			paramString.append(ringData.format);
			paramString.append("&br=");
			// An intended bitrate of 0 sends an empty br value.
			paramString.append(intendBitrate == 0 ? "" : intendBitrate);
			paramString.append("&from=");
			paramString.append(player != null ? player.getSongSrc() : "");
			paramString.append("&reason=");
			paramString.append(reason);

			DDLog.d(TAG, "downloadSong: getURL: paraString = " + paramString.toString());
			String strUrl = "http://www.ringapp.example/ring_enc.php?q=" + HttpRequest.encodePara(paramString.toString());
			DDLog.d(TAG, "url encoded: " + strUrl);
			byte[] b = http.httpGet(strUrl);
			if (b == null) {
				DDLog.e(TAG, "downloadSong(" + rid + "): fail to get ring URL 1. " + " requese url:"+strUrl);
				throw new DownloadRingException(ERROR_GET_URL_FAILED);
			}

			// Checked after the network round trip. The reason STATUS_CANCELLED (0) makes run
			// report a cancel rather than a failure.
			if (cancelled) {
				DDLog.d(TAG, "downloadSong(" + rid + "): Cancel 1." );
				throw new DownloadRingException(STATUS_CANCELLED);
			}

			String[] result = null;
			try {
				DDLog.d(TAG, "downloadSong(" + rid + "): getURL return = " + new String(b, "UTF-8"));
				// With limit 0, trailing empty fields are dropped; for example, "a\tb\tc\t" still
				// gives three fields, but "a\tb\t" gives two and is rejected below.
				result = new String(b, "UTF-8").split("\t", 0);
			} catch (UnsupportedEncodingException e1) {
				DDLog.e(TAG, "downloadSong(" + rid + "): fail to get ring URL 2. ");
				throw new DownloadRingException(ERROR_ENCODING);
			}

			// Any field count other than three is reported together with the request and the raw
			// reply.
			if (result == null || result.length != 3 ) {
				DDLog.e(TAG, "downloadSong(" + rid + "): fail to get ring URL 3. ");
				CommonUtils.umengReportError("get AntiStealingLink failure!\nparaString = " + paramString.toString() + "\nurl = " + strUrl + "\nreturn content = " + new String(b));
				throw new DownloadRingException(ERROR_BAD_ANTISTEAL_LINK);
			}
			for (int i = 0; i < result.length; ++i) {
				DDLog.d(TAG, "result " + i + ": " + result[i]);
			}
			DDLog.d(TAG, "downloadSong(" + rid + "): url =" + result[2]);
			DDLog.d(TAG, "downloadSong(" + rid + "): bitrate =" + result[0]);
			DDLog.d(TAG, "downloadSong(" + rid + "): format =" + result[1]);
			try{
				// A non-numeric bitrate field is reported as ERROR_FORMAT_MISMATCH, the same code
				// as a wrong format.
				bitrate = Integer.valueOf(result[0]);
			}catch (NumberFormatException e){
				DDLog.e(TAG, "downloadSong(" + rid + "): fail to get ring URL 4. ");
				CommonUtils.umengReportError("parse Error! NumberformatException." + new String(b));
				throw new DownloadRingException(ERROR_FORMAT_MISMATCH);
			}
			url = result[2];
			format = result[1].toLowerCase();

			// 服务器返回的格式必须和请求的格式一致
			if (ringData.format.compareToIgnoreCase(format) != 0) {
				DDLog.e(TAG, "downloadSong(" + rid + "), mData.format:" + ringData.format);
				CommonUtils.umengReportError("format error! \n paraString = " + paramString.toString()
						+ "\nurl = " +strUrl
						+ "\nreturn content = " + new String(b));
				throw new DownloadRingException(ERROR_FORMAT_MISMATCH);
			}

			return new RingUrl(result[2], result[1].toLowerCase(), bitrate, false);
		}

		/**
		 * Uses URLs already carried in ringData when it can. The MP3 URL is used when format is
		 * null, empty or "mp3". For "aac", the low URL is used when networkType is 2 and the high
		 * URL for any other type; each AAC URL also needs a positive bitrate. Otherwise it asks
		 * the server. The reason string tells the server which case led there: "wantmp3",
		 * "nolink", or "failconnect" when requestInfoEveryTime is set after a failed connection.
		 */
		private RingUrl resolveRingUrl(int networkType, boolean requestInfoEveryTime) throws DownloadRingException{
			if (requestInfoEveryTime){
				return requestRingUrl(networkType, "failconnect");
			}

			if (ringData.format == null || ringData.format.equalsIgnoreCase("mp3") || ringData.format.length() == 0){
				if (ringData.hasMP3Url()){
					return new RingUrl(ringData.mp3URL, "mp3", ringData.mp3Bitrate, true);
				}else{
					return requestRingUrl(networkType, "wantmp3");
				}
			}else if(ringData.format.equalsIgnoreCase("aac")){
				if (networkType == 2){
					if (ringData.lowAACURL != null && ringData.lowAACURL.length() > 0 &&
							ringData.lowAACBitrate > 0){
						return new RingUrl(ringData.lowAACURL, "aac", ringData.lowAACBitrate, true);
					}
				}else{
					if (ringData.highAACURL != null && ringData.highAACURL.length() > 0 &&
							ringData.highAACBitrate > 0){
						return new RingUrl(ringData.highAACURL, "aac", ringData.highAACBitrate, true);
					}
				}
			}

			return requestRingUrl(networkType, "nolink");
		}

		/**
		 * Turns a status code into listener callbacks and keeps the table in step. Negative codes
		 * call onDownloadFailed. A code of 0 calls onDownloadCancel, unless this thread was
		 * cancelled, in which case the partial sizes are saved instead. Codes 1 and 3 save the
		 * record before calling onDownloadStart or onDownloadFinish. Code 2 only notifies. Once
		 * cancelled is set, no callback runs.
		 */
		private void notifyListeners(ArrayList<IDownloadListener> listeners, RingCacheData data, int nProgress){
			if(listeners != null){
				synchronized (listeners) {
					// The copy is taken under the lock, so the callbacks run without holding it.
					listeners = new ArrayList<IDownloadListener>(listeners);
				}
				if (nProgress < 0) {
					if (!cancelled) {
						for (IDownloadListener listener : listeners) {
							listener.onDownloadFailed(data, nProgress);
						}
					}
				} else if (nProgress == STATUS_CANCELLED) {
					if (!cancelled) {
						for (IDownloadListener listener : listeners) {
							listener.onDownloadCancel(data);
						}
					} else {
						// Saves the record only if something is known. For example, totalSize -1
						// with downSize 0 skips the write, while downSize 8192 is saved so a later
						// thread can resume there.
						if (data.totalSize > 0 || data.downSize > 0){
							updateSongInfo(data);
						}
					}
				} else if (nProgress == STATUS_PROGRESS) {
					if (!cancelled) {
						for (IDownloadListener listener : listeners) {
							listener.onDownloadProgress(data);
						}
					}
				} else if (nProgress == STATUS_FINISH){
					updateSongInfo(data);
					if (!cancelled) {
						for (IDownloadListener listener : listeners) {
							listener.onDownloadFinish(data);
						}
					}
				} else if (nProgress == STATUS_START){
					updateSongInfo(data);
					if (!cancelled) {
						for (IDownloadListener listener : listeners) {
							listener.onDownloadStart(data);
						}
					}
				}
			}
		}

		/**
		 * 记录连接异常
		 * @param url 连接的URL
		 * @param dealedURL 主机解析后的ip地址
		 * @param ip url对应的所有ip地址
		 * @param rc http状态码
		 */
		private void logConnectionError(String url, String dealedURL, String ip, int rc, String additionalInfo){
			StatisticsHelper.onEvent(App.getContext(), "CONNECTION_ERROR");

			if(rc == 404 && ringData != null) {
				HttpRequest.logDownloadErrorAsyc("rid:" + ringData.rid + " url:" + url);
			}
		}

		/**
		 * The identity check matters because a newer thread for the same rid replaces this one in
		 * the map at the start of its run. Removing the entry without the check would drop the
		 * newer thread's entry, and isInDownload would report false while that thread works.
		 */
		private void unregisterThread(){
			synchronized(downloadThreads){
				//如果还没有被其他线程替代掉，则要将自己删除掉
				if (downloadThreads.get(ringData.rid) == this){
					downloadThreads.remove(ringData.rid);
				}
			}
		}

		public void setCancellable(boolean can){
			cancellable = can;
		}

		public boolean isCancelled() {
			return cancelled;
		}

		public boolean isCancellable() {
			return cancellable;
		}

		public void setCancelled(boolean cancelled) {
			this.cancelled = cancelled;
		}

		/**
		 * Runs the whole download. It registers itself, waits for any older thread of the same
		 * rid, checks cancellation and the network, picks a source URL, connects with up to two
		 * further attempts, and then streams the body into the file. Each early exit notifies the
		 * listeners with a RingCacheData snapshot and calls unregisterThread, so the map keeps no
		 * entry for a thread that has ended.
		 */
		@Override
		public void run() {
			DDLog.d(TAG, "begin running.");
			HttpURLConnection conn1 = null;
			HttpURLConnection conn2 = null;
			String url = null;
			String format = null;
			String name = null;
			String artist = null;
			int rid = this.ringData.rid;
			int start_pos = 0;
			int all_size = -1;
			int bitrate = 0;
			RingUrl ringUrl = null;

			boolean haveCMcailing = false;
			boolean haveCTcailing = false;

			String cmCailingId = this.ringData.cid;

			DownloadThread otherThread = null;
			// The new thread takes the map entry at once, so isInDownload and getSong see it. The
			// older thread's unregisterThread then leaves this entry alone.
			synchronized(downloadThreads){
				if(downloadThreads.containsKey(rid)){
					otherThread = downloadThreads.get(rid);
				}

				downloadThreads.put(rid, this);
			}

			DDLog.d(TAG, "run: 1");

			if (otherThread != null) {
				// Polls every 200 ms until the older thread has ended, so the two do not write the
				// same file at the same time.
				while(otherThread.isAlive()){
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			DDLog.d(TAG, "run: 2");

			// start_pos is the resume offset, and openConnection sends the same ringData.downSize
			// as the start of its range.
			start_pos = this.ringData.downSize;
			bitrate = this.ringData.bitrate;
			name = this.ringData.name;
			artist = this.ringData.artist;

			// 先进行取消检测
			if (cancelled) {
				DDLog.d(TAG, "downloadSong(" + rid + "): Cancel 1." );
				notifyListeners(listeners, new RingCacheData(name, artist, rid, start_pos, -1, bitrate, this.ringData.format, this.ringData.url), STATUS_CANCELLED);
				unregisterThread();
				return;
			}
			// 检查网络
			int networkType = HttpRequest.checkNetwork();
			if (networkType == 0) {
				DDLog.d(TAG, "downloadSong(" + rid + "): network is unavailable.");
				notifyListeners(listeners, new RingCacheData(name, artist, rid, start_pos, -1, bitrate, "", ""), ERROR_NETWORK_UNAVAILABLE);
				unregisterThread();
				return;
			}
			// 获取下载地址
			// 这里需要加上cmcailing的处理，如果有cmcailing就不需要调用ringurl
			if (this.ringData.hasmedia == 0 && !cmCailingId.equals("")) {
				byte[] b = HttpRequest.httpGetCMCailingUrl(cmCailingId, false, "ring");
				url = (b != null)?(new String(b)):null;
				format = "mp3";
				bitrate = 128000;
				haveCMcailing = true;
				DDLog.d(TAG, "缓冲移动彩铃资源， url:" + url);
			} else if (!this.ringData.hasAACUrl() && !this.ringData.hasMP3Url()
					&& !this.ringData.ctcid.equals("")){
				DDLog.d(TAG, "缓冲电信彩铃资源");
				// Ids with this prefix go through the DIY query with the user's phone number and
				// are taken as wav. Other ids are looked up in two steps: first the resource_id,
				// then the ring list. The first entry of that list gives the url, the format and a
				// bitrate that is multiplied by 1000, so 128 becomes 128000.
				if (!this.ringData.ctcid.startsWith("81007")) {
					RequstResult.QueryRingInfoResult ring_info = ChinaTelecomUtils.getInstance().getCrbtInfoSyc(this.ringData.ctcid);
					if (ring_info != null && ring_info.isSucceed()) {
						RequstResult.QueryRingInfoResult ringinfo = ChinaTelecomUtils.getInstance().getRingInfoSyc(ring_info.resource_id);
						if (ringinfo != null && ringinfo.isSucceed()
								&& ringinfo.ringList != null
								&& ringinfo.ringList.size() > 0) {
							url = ringinfo.ringList.get(0).file_address;
							bitrate = ringinfo.ringList.get(0).bit_rate * 1000;
							format = ringinfo.ringList.get(0).format;
						}
					}

					// Set even when the lookup found nothing, so a failed connection later asks
					// HttpRequest.httpGetCTCailingUrl for a fresh address. The DIY branch leaves
					// it false.
					haveCTcailing = true;
					DDLog.d(TAG, "电信自有彩铃资源, format:" + format + ",url:" + url);
				} else {
					UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
					RequstResult.DiyRingStatus diyRingStatus = ChinaTelecomUtils.getInstance().queryDiyRingInfoSync(this.ringData.ctcid, userInfo.getPhoneNum());
					if (diyRingStatus != null) {
						url = diyRingStatus.audioUrl;
						format = "wav";
					}
					DDLog.d(TAG, "电信diy彩铃资源, format:wav, url:" + url);
				}
			} else if (!this.ringData.cucid.equals("")
					&& !this.ringData.hasAACUrl()
					&& TextUtils.isEmpty(this.ringData.cuurl)) {
				DDLog.d(TAG, "缓冲联通彩铃资源");
				// 优先使用客户端协议获取联通彩铃
				RingAntiStealData data = HttpRequest.httpGetCUCailingUrl(this.ringData.cucid, false);
				if (data != null) {
					url = data.getUrl();
					bitrate = data.getBitrate();
					format = data.getFormat();
					DDLog.d(TAG, "联通彩铃， format:" + format + ", url:" + url);
				} else {
					RequstResult.QryRingByIdResult ringInfo = ChinaUnicomUtils.getInstance().qryRingByIdSync(this.ringData.cucid);
					if (ringInfo != null) {
						url = ringInfo.info.url;
						format = "wav";
					}
					DDLog.d(TAG, "联通彩铃， format:wav, url:" + url);
				}
			} else {
				DDLog.d(TAG, "缓冲多多资源");
				try{
					// If resolution fails, the download ends with the exception's reason. A reason
					// of 0, set on cancel, is reported as a cancel.
					ringUrl = resolveRingUrl(networkType, false);
					url = ringUrl.url;
					bitrate = ringUrl.bitrate;
					format = ringUrl.format;
				}catch(DownloadRingException e){
					notifyListeners(listeners, new RingCacheData(this.ringData.name, this.ringData.artist, this.ringData.rid, start_pos, -1, bitrate, "", ""),
							e.reason);
					unregisterThread();
					return;
				}
			}

			DDLog.d(TAG, "downloadSong(" + rid + "): start_pos = " + start_pos);
			// 建立URL连接
			try{
				conn1 = openConnection(url);
			} catch(DownloadRingException e){
				//如果是无效的url，则conn设置为null，需要重新解析URL
				if (e.reason == ERROR_BAD_URL){
					conn1 = null;
				}else{
					notifyListeners(listeners, new RingCacheData(this.ringData.name, this.ringData.artist, this.ringData.rid, start_pos, -1, bitrate, "", ""),
							e.reason);
					unregisterThread();
					return;
				}
			}

			if (cancelled) {
				DDLog.d(TAG, "downloadSong(" + rid + "): Cancel 2." );
				notifyListeners(listeners, new RingCacheData(name, artist, rid, start_pos, -1, bitrate, this.ringData.format, this.ringData.url), STATUS_CANCELLED);
				unregisterThread();
				return;
			}

			// The retry depends on where the URL came from. A URL taken from cached fields
			// (canRetry) leads to a server request marked "failconnect". With no ringUrl, the cid
			// or ctcid source is asked again with its second argument set to true. In every other
			// case the same url is used. After that, up to two connection attempts follow.
			if (conn1 == null) { // 需要重新获取URL了
				//1、首先判断当前是否可以重试-判断是否需要重新请求试听地址
				if (ringUrl !=null && ringUrl.canRetry){
					try{
						ringUrl = resolveRingUrl(networkType, true);
						url = ringUrl.url;
						bitrate = ringUrl.bitrate;
						format = ringUrl.format;
					}catch(DownloadRingException e){
						notifyListeners(listeners, new RingCacheData(this.ringData.name, this.ringData.artist, this.ringData.rid, start_pos, -1, bitrate, "", ""),
								e.reason);
						unregisterThread();
						return;
					}
				}else{
					if (ringUrl == null) {
						//2、如果上面没有成功地址,且有cmcai，则要使用cmCailing的地址
						if (haveCMcailing) {
							byte[] b = HttpRequest.httpGetCMCailingUrl(cmCailingId, true, "ring");
							if (b != null) {
								url = new String(b);
							}
						} else if (haveCTcailing) {
							RingAntiStealData data = HttpRequest.httpGetCTCailingUrl(ringData.ctcid, true);
							if (data != null) {
								url = data.getUrl();
								bitrate = data.getBitrate();
								format = data.getFormat();
							}
						}
					}
				}

				//3、再次建立URL连接
				try{
					conn2 = openConnection(url);
				} catch(DownloadRingException e){
					notifyListeners(listeners, new RingCacheData(this.ringData.name, this.ringData.artist, this.ringData.rid, start_pos, -1, bitrate, "", ""),
							e.reason);
					unregisterThread();
					return;
				}

				if (cancelled) {
					DDLog.d(TAG, "downloadSong(" + rid + "): Cancel 2." );
					notifyListeners(listeners, new RingCacheData(name, artist, rid, start_pos, -1, bitrate, this.ringData.format, this.ringData.url), STATUS_CANCELLED);
					unregisterThread();
					return;
				}

				// A second attempt is made only if the first returned null without throwing. If
				// both return null, the ERROR_CONNECTION_BUILD check below ends the download.
				if (conn2 == null) { // 再试一次
					try{
						conn2 = openConnection(url);
					} catch(DownloadRingException e){
						notifyListeners(listeners, new RingCacheData(this.ringData.name, this.ringData.artist, this.ringData.rid, start_pos, -1, bitrate, "", ""),
								e.reason);
						unregisterThread();
						return;
					}
				}

				if (cancelled) {
					DDLog.d(TAG, "downloadSong(" + rid + "): Cancel 2." );
					notifyListeners(listeners, new RingCacheData(name, artist, rid, start_pos, -1, bitrate, this.ringData.format, this.ringData.url), STATUS_CANCELLED);
					unregisterThread();
					return;
				}
			}

			DDLog.d(TAG, "downloadSong(" + rid + "): connect finished!");

			RandomAccessFile	file = null;
			InputStream fin = null;
			HttpURLConnection conn = null;
			int read_total = 0;

			try {
				all_size = -1;
				if (conn1 != null) {
					conn = conn1;
				} else if (conn2 != null) {
					conn = conn2;
				}
				// Reached when every connection attempt returned null.
				if (conn == null) {
					notifyListeners(listeners, new RingCacheData(name, artist, rid, start_pos, -1, bitrate, "", ""), ERROR_CONNECTION_BUILD);
					unregisterThread();
					return;
				}
				// A 200 reply to a request with a start offset means the server sent the whole
				// body, so writing restarts at 0. For example, with downSize 4096 and a 200 reply
				// of 50000 bytes, start_pos becomes 0 and the total is 50000.
				if (start_pos > 0 && conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					start_pos = 0;
				}
				// With a 206 reply the content length counts only the remaining bytes, so the
				// total is all_size + start_pos; for example, 45904 + 4096 = 50000.
				all_size = conn.getContentLength();
				if (all_size <= 0) {
					all_size = UNKNOWN_SIZE;
				}

				// The START notification saves the new total, bitrate, format and url to the table
				// before any byte arrives.
				notifyListeners(listeners, new RingCacheData(name, artist, rid, start_pos,
						(all_size == UNKNOWN_SIZE) ? -1 : all_size + start_pos, bitrate, format, url), STATUS_START);

				// 开始下载
				int read_len = 0;
				DDLog.d(TAG, "downloadSong(" + rid + "): filesize = "
						+ ((all_size == UNKNOWN_SIZE) ? -1 : all_size + start_pos) );

				fin = conn.getInputStream();

				// If the file cannot be opened, the file is opened once more, but only when
				// DirManager.checkMelnodexDir returns true. Otherwise the original IOException
				// goes to the outer catch and is reported as a write failure.
				try {
					String path = this.ringData.getSongPath();
					file = new RandomAccessFile(path, "rw");
				} catch (IOException e) {
					e.printStackTrace();
					DDLog.e(TAG, "IOException, check melnodex DIR and retry");
					if(!DirManager.checkMelnodexDir()){
						throw e;
					}
					String path = this.ringData.getSongPath();
					file = new RandomAccessFile(path, "rw");
				}
				// When the size is known, the file is sized to the expected total first; with an
				// unknown size it grows as bytes are written.
				if (all_size != UNKNOWN_SIZE) {
					file.setLength(all_size + start_pos);
				}
				// Seeking to start_pos puts resumed bytes after those already on disk.
				file.seek(start_pos);

				final int block_size = 1024;
				byte[] read_buffer = new byte[block_size];

				while ((read_len = fin.read(read_buffer, 0, block_size)) > 0) {
					file.write(read_buffer, 0, read_len);
					read_total += read_len;

					// Cancellation is checked after each 1 KB block is written. The cancel
					// snapshot carries the bytes written so far. Because cancelled is already
					// true, notifyListeners saves that progress instead of calling back, which
					// lets a later thread resume from there.
					if (cancelled) {
						DDLog.d(TAG, "downloadSong(" + rid + "): Cancel 2." );
						notifyListeners(listeners, new RingCacheData(name, artist, rid, start_pos + read_total,
								(all_size == UNKNOWN_SIZE) ? -1 : all_size + start_pos, bitrate, format, url), STATUS_CANCELLED);
						file.close();
						conn.disconnect();
						unregisterThread();
						return;
					}
					// Progress notifications do not write to the table, so down_size in the table
					// changes only at start, finish and cancel.
					notifyListeners(listeners, new RingCacheData(name, artist, rid, start_pos + read_total,
					(all_size == UNKNOWN_SIZE) ? -1 : all_size + start_pos, bitrate, format, url), STATUS_PROGRESS);

				}
				DDLog.d(TAG, "downloadSong(" + rid + "): out of read loop.");

				// With an unknown size, the total becomes the bytes obtained. For example, 0 +
				// 30000 read is saved as 30000/30000, so getSong treats the file as complete. If a
				// stream with a known size ends early, downSize stays below totalSize, and getSong
				// later starts the download again.
				notifyListeners(listeners, new RingCacheData(name, artist, rid, start_pos + read_total,
						(all_size == UNKNOWN_SIZE) ? start_pos + read_total : all_size + start_pos, bitrate, format, url), STATUS_FINISH);
				file.close();
				conn.disconnect();

				DDLog.d(TAG, "downloadSong(" + rid + "): download thread end!");
				unregisterThread();
			} catch (IOException e) {
				DDLog.d(TAG, "downloadSong(" + rid + "): notify listener that disk failed!");
				String msg = e.getLocalizedMessage();
				notifyListeners(listeners, new RingCacheData(name, artist, rid, start_pos + read_total,
						(all_size == UNKNOWN_SIZE) ? -1 : all_size + start_pos, bitrate, "", ""),
						(msg != null && msg.contains("No space left on device"))
						? ERROR_NO_SPACE
						: ERROR_WRITE_FAILED);
				e.printStackTrace();
				unregisterThread();
			}catch (Exception e) {
				DDLog.d(TAG, "downloadSong(" + rid + "): notify failed, exception");
				String msg = e.getLocalizedMessage();
				notifyListeners(listeners, new RingCacheData(name, artist, rid, start_pos + read_total,
						(all_size == UNKNOWN_SIZE) ? -1 : all_size + start_pos, bitrate, "", ""),
						(msg != null && msg.contains("No space left on device"))
										? ERROR_NO_SPACE
										: ERROR_WRITE_FAILED);
				e.printStackTrace();
				unregisterThread();
			} finally {
				if (file != null) {
					try {
						file.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		@Override
		public void start() {
			super.start();
		}

	}

	/**
	 * Migrates rows of an older download table. Each rid that is not one of the three saved
	 * selections gets its cached file renamed to a path from buildCacheFilePath, unless a contact
	 * uses that file as a custom ringtone, and the resource table is updated to match. Every
	 * visited rid is deleted from the old table, and the table is dropped once it is empty. The
	 * finished and stopRequested fields coordinate with stopAndWait on another thread.
	 */
	class TableMigrationThread extends Thread{
	    private SQLiteDatabase database;
	    private String tableName;
	    private HashSet<String> contactRingPaths; //联系人铃声路径合集

	    /**
	     * Starts as true, so stopAndWait returns at once if run has not begun or returns before
	     * setting it to false.
	     */
	    public boolean finished = true;
	    public boolean stopRequested = false;

	    public TableMigrationThread(String name){
		tableName = name;
	    }

	    /**
	     * Collects the file paths of contacts' custom ringtones that can be played. The system
	     * ringtone setting URI and the current default ringtone are left out, and nothing is added
	     * when there is no default ringtone. Each URI is resolved to its MediaStore DATA path. A
	     * failing lookup only leaves the set incomplete.
	     */
	    private void loadContactRingPaths(){
	    	DDLog.d(TAG, "getAllContactRingID");
	        contactRingPaths = new HashSet<String>();

	        Uri defaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);

	        String[] projection = new String[] {
	            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
	            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
	            ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE,
	            ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
	        };

	        ContentResolver resolver = context.getContentResolver();
	        if (resolver != null) {
	            Cursor cursor = null;
	            try{
	                // Perform the query on the contacts table.
	                cursor = resolver.query(
	                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,   // The content URI of the phone contacts
	                        projection,                             // The columns to return for each row
	                        null,                    // Selection criteria
	                        null,                        // Selection criteria
	                        ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc"  // The sort order for the returned rows
	                );

	                if (cursor != null && cursor.moveToFirst()){
	                    do {
	                        String customRingURI = cursor.getString(2);
	                        //首先铃声uri要可用
	                        if (customRingURI != null && RingtoneManager.getRingtone(context, Uri.parse(customRingURI)) != null){
	                            if (customRingURI != null && !customRingURI.equals("content://settings/system/ringtone")
	                                    && defaultRingtoneUri != null && !customRingURI.equals(defaultRingtoneUri.toString())){
	                                //取联系人定制铃声的文件路径
	                                String ringpath = null;
	                               String[] proj = {
	                                      MediaStore.Audio.Media.DATA
	                                   };

	                                Cursor ringtoneCursor = null;
	                                try {
	                                    ringtoneCursor = resolver.query(Uri.parse(customRingURI), proj, null, null, null);
	                                    if (ringtoneCursor != null && ringtoneCursor.moveToFirst()) {
	                                        int column_index = ringtoneCursor
	                                            .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
	                                        ringpath = ringtoneCursor.getString(column_index);
	                                    }
	                                } catch (Exception e) {
	                                    DDLog.e(TAG, "loadContactRingPaths: " + Logger.getStackTraceString(e));
	                                } finally {
	                                    if (ringtoneCursor != null) {
	                                        ringtoneCursor.close();
	                                    }
	                                }

	                                if(ringpath != null){
	                                    contactRingPaths.add(ringpath);
	                                }
	                            }
	                        }
	                    } while(cursor.moveToNext());
	                    cursor.close();
	                }
	            }catch(Exception  e){
	                DDLog.e(TAG, "loadContactRingPaths: " + Logger.getStackTraceString(e));
	            }finally{
	                if (cursor != null) {
	                    cursor.close();
	                }
	            }
	        }
	    }

	    /**
	     * Sets stopRequested and sleeps 100 ms at a time until run sets finished. run checks the
	     * flag while reading old rows and before each rid, so the wait covers the step in
	     * progress, including loadContactRingPaths.
	     */
	    public void stopAndWait(){
		while(!finished){
		    stopRequested = true;
		    try {
			Thread.sleep(100);
		    } catch (Exception e) {
		    }
		}
	    }

		@Override
		public void run() {
			ArrayList<Integer> songs = null;

			// This thread opens its own database handle; the constructor closes the one it used
			// for probing.
			database = getWritableDatabase();
			if (database == null || tableName == null){
				return;
			}

			finished = false;
			loadContactRingPaths();

			try{
				String sqlStatement = "select * from " + tableName;
				Cursor c = database.rawQuery(sqlStatement, null);

				if (c == null) {
					finished = true;
					return;
				}

				if (c.getCount() == 0) {
					c.close();
					finished = true;
					return;
				}

				songs = new ArrayList<Integer>();
				while (c.moveToNext()) {
					if (stopRequested){
						c.close();
						finished = true;
						return;
					}
					// Column 1 of the old table is read as the rid, in the same place as in the
					// resource table.
					songs.add(c.getInt(1));
				}
				c.close();
			}catch(SQLException e){
				finished = true;
				return;
			}

			int current_rid = 0;

			for (int rid : songs){
				if (stopRequested){
					finished = true;
					return;
				}

				current_rid = rid;
				// The preferences are read again for each rid and compared as text; for example,
				// rid 42 matches a stored "42". A selected rid is only removed from the old table,
				// and its file keeps its current path.
				String user_ring_phone_select = SharedPref.loadPrefString(context, "user_ring_phone_select", "");
				String user_ring_ringtone_select = SharedPref.loadPrefString(context, "user_ring_alarm_select", "");
				String user_ring_message_select = SharedPref.loadPrefString(context, "user_ring_notification_select", "");

				if (!user_ring_ringtone_select.equals("" + current_rid) && !user_ring_phone_select.equals("" + current_rid) && !user_ring_message_select.equals("" + current_rid)) {
					Cursor c = null;

					// Synchronizing on TAG keeps these reads and renames in order with the
					// manager's other database methods.
					synchronized (TAG) {
						try {
							String sqlStatement = "select * from " + RESOURCE_TABLE
									+ " where rid=" + current_rid + " order by rid;";
							c = database.rawQuery(sqlStatement, null);
						} catch (SQLiteException e) {
							e.printStackTrace();
						}

						if (c == null || c.getCount() == 0) {
							if (c != null){
								c.close();
							}
						} else {
							while (c.moveToNext()) {
								String format = c.getString(8);
								String name = c.getString(2);
								String artist = c.getString(3);
								String path = c.getString(10);
								// A file that a contact uses stays where the contact points to it,
								// and no further rows for this rid are looked at.
								if(contactRingPaths.contains(path)){
									break; //如果是联系人铃声，就不进行改名操作
								}

								// buildCacheFilePath checks the resource table, so the new name
								// does not clash with a path that is already recorded.
								String newPath = buildCacheFilePath(database, name, artist, rid, format);
								// The stored path is updated only after the rename succeeds; a
								// failed rename leaves both the file and the row unchanged.
								if (FileUtils.rename(path, newPath)){
									//如果文件转移成功，则更新数据库中的路径
	                                try {
	                                    String sqlInsert = "UPDATE " + RESOURCE_TABLE +
	                                            " SET path=" + DatabaseUtils.sqlEscapeString(newPath) +
	                                            " WHERE rid=" + rid;

	                                    database.execSQL(sqlInsert);
	                                } catch (SQLiteException e) {
	                                    e.printStackTrace();
	                                }
	                            	}
							}
							c.close();
						}
					}

					// 从旧表中删除该记录
					try {
						// Each processed rid is deleted, so a stopped migration leaves only the
						// rids it has not reached for the next time the constructor finds this
						// table.
						String sqlInsert = "delete from " + tableName
								+ " where rid='" + rid + "'";
						database.execSQL(sqlInsert);
					} catch (SQLException e) {
						e.printStackTrace();
					}

				} else {
					// 从旧表中删除该记录
					try {
						String sqlInsert = "delete from " + tableName
								+ " where rid='" + rid + "'";
						database.execSQL(sqlInsert);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}

			try {
				// The table is dropped only when it is empty; a stopped run leaves it in place so
				// it is found again.
				long nCounts = DatabaseUtils.queryNumEntries(database,tableName);

				//Delete table if the table is empty.
				if (nCounts == 0) {
					database.execSQL("DROP TABLE "
							+ tableName + ";");
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			finished = true;
		}
	}

	/**
	 * Private, and reached only through getInstance. createTable runs first, and its
	 * getWritableDatabase call is what lets SQLiteOpenHelper run onUpgrade before the probe. The
	 * probe looks for OLD_DOWNLOAD_TABLE first and then OLD_DOWNLOAD_TABLE_V2. At most one
	 * migration thread starts per construction, and if both tables exist the older name is
	 * migrated.
	 */
	private DownloadManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		DDLog.d(TAG, "DownloadManager constructor begins.");

		this.context = context;
		//判断是否需要将原来的数据库移动到新表中
		String oldTableName = null;
		createTable();
		SQLiteDatabase db = getReadableDatabase();
		if(db != null){
			//查找旧表是否存在
			Cursor c = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + OLD_DOWNLOAD_TABLE + "'", null);
			if(c != null && c.getCount() > 0){
				oldTableName = OLD_DOWNLOAD_TABLE;
			}else{
				if (c != null) {
					c.close();
				}
				c = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + OLD_DOWNLOAD_TABLE_V2 + "'", null);
				if(c != null && c.getCount() > 0){
					oldTableName = OLD_DOWNLOAD_TABLE_V2;
				}
			}

			if(c != null){
				c.close();
			}
			db.close();
		}

		if (oldTableName != null){
			DDLog.d(TAG, "DownloadManager: rename thread start!");
			migrationThread = new TableMigrationThread(oldTableName);
			migrationThread.start();
		}

		DDLog.d(TAG, "DownloadManager constructor ends.");
	}

	/**
	 * Returns the cache record for data's rid, creating or resetting it when needed. Threads of
	 * other rids that are cancellable get cancelled. If this rid already has an uncancelled
	 * thread, the record gets data's source fields and is returned without starting a new thread.
	 * A stored format different from format deletes the record. An empty format or a zero bitrate
	 * restarts from scratch, and a missing file resets the sizes. Otherwise a thread starts only
	 * for an incomplete download.
	 */
	public RingCacheData getSong(RingData data, String format) {
		String oldSongFormat;
		int rid = data.getRid();
		RingCacheData song = searchSongById(rid);

		currentSongId = rid;
		synchronized(downloadThreads){
			for (Map.Entry<Integer, DownloadThread> entry : downloadThreads.entrySet()) {
				if (entry.getKey() == rid){
					if (!entry.getValue().cancelled){
					    DDLog.d(TAG, "song in downloading and NOT CANCEL!");

						song.cid = data.cid;
						song.hasmedia = data.hasmedia;
						song.ctcid = data.ctcid;
						song.cthasmedia = data.cthasmedia;
						song.cucid = data.cucid;
						song.cuurl = data.cuurl;
						song.lowAACBitrate = data.lowAACBitrate;
						song.lowAACURL = data.lowAACURL;
						song.highAACBitrate = data.highAACBitrate;
						song.highAACURL = data.highAACURL;
						song.mp3URL = data.mp3URL;
						song.mp3Bitrate = data.mp3Bitrate;
						return song; // 已经在下载中了。
					}
				}else{
					//如果要下载的铃声是其他铃声，则要将已经下载的铃声停止下载
					DownloadThread thread = entry.getValue();
					if (thread.isCancellable()){
						thread.setCancelled(true);
					}
				}
			}
		}

		if (song != null) {
			oldSongFormat = song.format;
			//如果格式不符，就删除已经下载的铃声，重新下载
			if (oldSongFormat != null && !oldSongFormat.equalsIgnoreCase(format)){
				deleteDownloadInfoByRID(rid);
				song = null;
			}
		}

		// A bitrate of 0 means the START notification never saved a real bitrate. For example, a
		// record with format "mp3" and bitrate 0 is reset and downloaded again.
		if (song == null || TextUtils.isEmpty(song.format) || song.bitrate == 0) {
			// 没有在列表中或信息不完整，重新下载
			if (song == null){
				// A totalSize of -1 marks an unknown size. A null result, when the insert fails or
				// the database is missing, is passed on to the caller.
				song = addDownloadInfo(rid, data.name, data.artist, "", 0, -1, 0, format, "");

				if (song == null){
					return null;
				}
			}else{
				// This reset happens only on the object; the thread's START or cancel notification
				// writes it to the table later.
				song.format = format;
				song.totalSize = -1;
				song.downSize = 0;
				song.bitrate = 0;
				song.url = "";
			}

			// The table has no columns for these source fields, so they are copied from data on
			// every call before a thread reads them.
			song.cid = data.cid;
			song.hasmedia = data.hasmedia;
			song.ctcid = data.ctcid;
			song.cthasmedia = data.cthasmedia;
			song.cucid = data.cucid;
			song.cuurl = data.cuurl;
			song.lowAACBitrate = data.lowAACBitrate;
			song.lowAACURL = data.lowAACURL;
			song.highAACBitrate = data.highAACBitrate;
			song.highAACURL = data.highAACURL;
			song.mp3URL = data.mp3URL;
			song.mp3Bitrate = data.mp3Bitrate;

			new DownloadThread(song).start();

			return song;
		} else {
			song.cid = data.cid;
			song.hasmedia = data.hasmedia;
			song.ctcid = data.ctcid;
			song.cthasmedia = data.cthasmedia;
			song.cucid = data.cucid;
			song.cuurl = data.cuurl;
			song.lowAACBitrate = data.lowAACBitrate;
			song.lowAACURL = data.lowAACURL;
			song.highAACBitrate = data.highAACBitrate;
			song.highAACURL = data.highAACURL;
			song.mp3URL = data.mp3URL;
			song.mp3Bitrate = data.mp3Bitrate;

			// 之前已经在下载列表了，文件不存在时重置下载信息
			File f = new File(song.getSongPath());
			if (!f.exists()){
				song.downSize = 0;
				song.totalSize = -1;
				song.format = format;
				song.bitrate = 0;
				song.url = "";
				updateSongInfo(song);
			}
			// For example, downSize 50000 with totalSize 50000 returns the cached file without a
			// download, while totalSize -1 or downSize 20000 of 50000 starts a thread.
			if (song.downSize < song.totalSize || song.totalSize < 0) {
				new DownloadThread(song).start();
			}
		}
		return song;
	}

	/**
	 * Removes every row for the rid; the file on disk is left alone.
	 */
	public void deleteDownloadInfoByRID(int rid) {
		synchronized (TAG) {

			SQLiteDatabase db = getWritableDatabase();
			if (db == null) {
				return;
			}
			String sqlInsert = "delete from " + RESOURCE_TABLE
					+ " where rid='" + rid + "'";
			try {
				db.execSQL(sqlInsert);
				DDLog.d(TAG, "Success: delete ring record from the table.");
			} catch (SQLException e) {
				e.printStackTrace();
				DDLog.e(TAG, "Database: exec \"" + sqlInsert + "\" FAILED!");
			}
		}
	}

	public void deleteDownloadInfo(String name, String artist, int rid,
								   int downSize) {
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	/**
	 * The CREATE IF NOT EXISTS statement makes repeated calls harmless. The column order here
	 * fixes the indexes used by every cursor read in this class.
	 */
	private void createTable() {
		DDLog.d(TAG, "DownloadManager CreateTable begins.");
		synchronized (TAG) {

			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				DDLog.d(TAG, "DownloadManager CreateTable 1");
				try {
					db.execSQL("CREATE TABLE IF NOT EXISTS "
									+ RESOURCE_TABLE
									+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
									+ "rid INTEGER, "
									+ "name VARCHAR, "
									+ "artist VARCHAR, "
									+ "album VARCHAR, "
									+ "down_size INTEGER, "
									+ "total_size INTEGER, "
									+ "bitrate INTEGER, "
									+ "format VARCHAR, "
									+ "url VARCHAR, "
									+ "path VARCHAR"
									+ ");"
					);
					DDLog.d(TAG, "Create ringtoneduoduo_resourcetable_3");
				} catch (SQLException e) {
					e.printStackTrace();
					DDLog.e(TAG, "Create ringtoneduoduo_resourcetable_3 failed!");
				}
			}
		}

		DDLog.d(TAG, "DownloadManager CreateTable ends.");
	}

	/**
	 * Creates the resource table and copies the rows of the table used by oldVersion into it.
	 * Version 1 rows are copied only when complete, and are taken as mp3 at 128000. Version 2 rows
	 * are copied with their own fields. The old tables are not dropped here, so the constructor
	 * finds them afterwards and TableMigrationThread processes them.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DDLog.d(TAG, "database upgrade begins!");

		//第一版中，存储的表名是"ringtoneduoduo_downloadtable";
		//第二版的表名是ringtoneduoduo_downloadtable_2；
		//第三版的表名： RESOURCE_TABLE = "ringtoneduoduo_resourcetable_3";

		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS "
							+ RESOURCE_TABLE
							+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
							+ "rid INTEGER, "
							+ "name VARCHAR, "
							+ "artist VARCHAR, "
							+ "album VARCHAR, "
							+ "down_size INTEGER, "
							+ "total_size INTEGER, "
							+ "bitrate INTEGER, "
							+ "format VARCHAR, "
							+ "url VARCHAR, "
							+ "path VARCHAR"
							+ ");"
			);
			DDLog.d(TAG, "onUpgrade: Create " + RESOURCE_TABLE);
		} catch (SQLException e) {
			e.printStackTrace();
			DDLog.e(TAG, "Create database failed!");
			return;
		}

		if (oldVersion == 1){ //旧表名:ringtoneduoduo_downloadtable
			try {
				String sqlStatement = "select * from " + OLD_DOWNLOAD_TABLE + ";";
				DDLog.d(TAG, sqlStatement);
				Cursor c = db.rawQuery(sqlStatement, null);
				if (null == c) {
					DDLog.e(TAG, "onUpgrade: c == null");
					return;
				}

				while (c.moveToNext()) {
					int rid = c.getInt(1); // rid
					String name = c.getString(2); // name
					String artist = c.getString(3); // artist
					String album = c.getString(4); // album
					int downSize = c.getInt(5); // size
					int totalSize = c.getInt(6); // total_size
					// The path comes from RingCacheData.oldGetSongPath with a null format, because
					// version 1 rows store no format.
					String path = RingCacheData.oldGetSongPath(rid, null);
					//只添加已经下载完成的铃声
					if (downSize == totalSize){
						try {
							String sqlInsert = "insert into " + RESOURCE_TABLE
									+ " (rid, name, artist, album, down_size, total_size, bitrate, format, url, path)"
									+ "VALUES (" + rid + ","
									+ DatabaseUtils.sqlEscapeString(name) + ","
									+ DatabaseUtils.sqlEscapeString(artist) + ","
									+ DatabaseUtils.sqlEscapeString(album) + ","
									+ Integer.toString(downSize) + ","
									+ Integer.toString(totalSize) + ",128000,"
									+ "'" + "mp3" + "',"
									+ "'" + "" + "',"
									+ DatabaseUtils.sqlEscapeString(path)
									+ ");";
							DDLog.d(TAG, "SQLITE: " + sqlInsert);
							db.execSQL(sqlInsert);
							DDLog.d(TAG, "onUpgrade: Success: Add new ring to the table.");
						} catch (SQLException e) {
							e.printStackTrace();
							DDLog.e(TAG, "onUpgrade: Database: insert into table FAILED!");
						}
					}
				}

				c.close();
			} catch (SQLiteException e) {
				e.printStackTrace();
				DDLog.e(TAG, "onUpgrade: database operation failed!");
			}
		}else if (oldVersion == 2){ //旧版本表名:ringtoneduoduo_downloadtable_2
			try {
				String sqlStatement = "select * from " + OLD_DOWNLOAD_TABLE_V2 + ";";
				DDLog.d(TAG, sqlStatement);
				Cursor c = db.rawQuery(sqlStatement, null);
				if (null == c) {
					DDLog.e(TAG, "onUpgrade: c == null");
					return;
				}

				while (c.moveToNext()) {
					int rid = c.getInt(1); // rid
					String name = c.getString(2); // name
					String artist = c.getString(3); // artist
					String album = c.getString(4); // album
					int downSize = c.getInt(5); // size
					int totalSize = c.getInt(6); // total_size
					int bitrate = c.getInt(7); // bitrate
					String format = c.getString(8);
					String url = c.getString(9);
					String path = RingCacheData.oldGetSongPath(rid, format);

					try {
						String sqlInsert = "insert into " + RESOURCE_TABLE
								+ " (rid, name, artist, album, down_size, total_size, bitrate, format, url, path)"
								+ "VALUES (" + rid + ","
								+ DatabaseUtils.sqlEscapeString(name) + ","
								+ DatabaseUtils.sqlEscapeString(artist) + ","
								+ DatabaseUtils.sqlEscapeString(album) + ","
								+ downSize + ","
								+ totalSize + "," + bitrate + ","
								+ DatabaseUtils.sqlEscapeString(format) + ","
								+ DatabaseUtils.sqlEscapeString(url) + ","
								+ DatabaseUtils.sqlEscapeString(path)
								+ ");";
						DDLog.d(TAG, "SQLITE: " + sqlInsert);
						db.execSQL(sqlInsert);
						DDLog.d(TAG, "onUpgrade: Success: Add new ring to the table.");
					} catch (SQLException e) {
						e.printStackTrace();
						DDLog.e(TAG, "onUpgrade: Database: insert into table FAILED!");
					}
				}

				c.close();
			} catch (SQLiteException e) {
				e.printStackTrace();
				DDLog.e(TAG, "onUpgrade: database operation failed!");
			}
		}
	}

	/**
	 * If both name and artist are empty, the path is the cache directory plus rid and extension,
	 * with "mp3" when format is empty. Otherwise it is the prefix resource, "_", the cleaned
	 * name_artist and the extension. If that path is already recorded, "_" plus the rid is added.
	 * Example: name "A/B", artist "C  D", rid 7, format "aac" gives prefix_AB_C D.aac, or
	 * prefix_AB_C D_7.aac when that path is taken.
	 */
	private String buildCacheFilePath(SQLiteDatabase db, String name, String artist, int rid, String format){
		String fileName = rid + ".";
		String strformat = "mp3";
		String legalName = null;
		String legalArtist = null;

		if((name == null || name.length() == 0)
				&& (artist == null || artist.length() == 0)){
			return MelnodexCache.getCachePath() + fileName
					+ ((format == null || format.length() == 0) ? strformat : format);
		}else{
			if (name != null){
				// Removes the characters $ | & * [ ] " ' \ / : ; < > @ # { } and turns each run of
				// whitespace into a single space.
				legalName = name.replaceAll("[\\$\\|\\&\\*\\[\\]\\\"\\'\\\\\\/:;<>@#{}]", "");
				legalName = legalName.replaceAll("\\s+", " ");
			}

			if (artist != null){
				legalArtist = artist.replaceAll("[\\$\\|\\&\\*\\[\\]\\\"\\'\\\\\\/:;<>@#{}]", "");
				legalArtist = legalArtist.replaceAll("\\s+", " ");
			}

			String cachePrefix = legalName + "_" + legalArtist;

			//文件名长度超过100，就折断
			if (cachePrefix.length() > 100) {
				// The cut is made before the extension and the rid suffix are added, so both are
				// kept whole.
				cachePrefix = cachePrefix.substring(0, 100);
			}

			String prefix = context.getResources().getString(R.string.cache_file_prefix);
			fileName = MelnodexCache.getCachePath() + prefix + "_" + cachePrefix + "." +
					((format == null || format.length() == 0) ? strformat:format);

			//有可能存在多个rid的铃声，名称和artist是相同的。
			//先检查是否在数据库中有同名
			if (!isPathRecorded(db, fileName)){
				return fileName;
			}else{
				fileName = cachePrefix + "_" + rid;
				fileName = MelnodexCache.getCachePath() + prefix + "_" + fileName + "." +
						((format == null || format.length() == 0) ? strformat:format);
			}

		}

		return fileName;
	}

	/**
	 * Returns true when some row stores exactly this path. It also returns true for a null
	 * database or an empty path, which makes buildCacheFilePath use the name with the rid suffix.
	 * A failed query counts as not recorded.
	 */
	private boolean isPathRecorded(SQLiteDatabase db, String path){
		if(db == null || path == null || path.length() == 0){
			return true;
		}

		synchronized (TAG) {
			Cursor c = null;

			try {
				String sqlStatement = "select * from " + RESOURCE_TABLE + " where path="
						+ DatabaseUtils.sqlEscapeString(path) + " order by rid;";
				DDLog.d(TAG, sqlStatement);
				c = db.rawQuery(sqlStatement, null);

				if (c == null || c.getCount() == 0) {
					if (c != null){
						c.close();
					}
					DDLog.e(TAG, "searchSongByPath: c == null || c.getCount() == 0");
				}else{
					c.close();
					return true;
				}
			} catch (SQLiteException e) {
				e.printStackTrace();
				DDLog.e(TAG, "searchSongByPath: database query failed!");
			}

			DDLog.e(TAG, "searchSongByPath: return null");
		}

		return false;
	}

	//插入文件缓冲信息，保存在数据库中。如果存在同名的在插入后面加rid
	public RingCacheData addDownloadInfo(int rid, String name, String artist,
										 String album, int down_size, int total_size, int bitrate,
										 String format, String url) {
		// The path is built before the insert, so the row and the returned object share it.
		// Returns null if the database is unavailable or the insert fails. No check for an
		// existing row is made here; two rows for one rid are later removed by searchSongById.
		synchronized (TAG) {

			SQLiteDatabase db = getWritableDatabase();
			if (db == null) {
				CommonUtils.umengReportError("addDownloadInfo returns null because mDB is null!");
				return null;
			}

			String path = buildCacheFilePath(db, name, artist, rid, format);

			try {
				String sqlInsert = "insert into " + RESOURCE_TABLE
						+ " (rid, name, artist, album, down_size, total_size, bitrate, format, url, path)"
						+ "VALUES (" + rid + ","
						+ DatabaseUtils.sqlEscapeString(name) + ","
						+ DatabaseUtils.sqlEscapeString(artist) + ","
						+ DatabaseUtils.sqlEscapeString(album) + ","
						+ Integer.toString(down_size) + ","
						+ Integer.toString(total_size) + "," + bitrate
						+ "," + DatabaseUtils.sqlEscapeString(String.valueOf(format))
						+ "," + DatabaseUtils.sqlEscapeString(url)
						+ "," + DatabaseUtils.sqlEscapeString(path)
						+ ");";
				DDLog.d(TAG, "SQLITE: " + sqlInsert);
				db.execSQL(sqlInsert);
				DDLog.d(TAG, "Success: Add new ring to the table.");
			} catch (SQLException e) {
				e.printStackTrace();
				CommonUtils.umengReportError("addDownloadInfo returns null because fail to insert into resource table!\n" + Logger.getStackTraceString(e));
				DDLog.e(TAG, "Database: insert into table FAILED!");
				return null;
			}

			RingCacheData data = new RingCacheData(name, artist, rid, down_size, total_size, bitrate, format, url);
			data.setPath(path);
			return data;
		}
	}

	/**
	 * A rid of 0 always gives null. With no row, or with more than one row for the rid, it also
	 * returns null; in the second case every row for the rid is deleted first, so getSong
	 * downloads the ring again. With exactly one row, the record is built with its stored path.
	 */
	public RingCacheData searchSongById(int rid) {
		if (rid == 0) {
			return null;
		}

		synchronized (TAG) {
			SQLiteDatabase db = getWritableDatabase();
			if (db == null) {
				return null;
			}
			Cursor c = null;

			try {
				String sqlStatement = "select * from " + RESOURCE_TABLE + " where rid=" + rid + " order by rid;";
				DDLog.d(TAG, sqlStatement);
				c = db.rawQuery(sqlStatement, null);

				if (c == null || c.getCount() == 0) {
					if (c != null){
						c.close();
					}
					DDLog.e(TAG, "searchSongById: c == null || c.getCount() == 0");
					return null;
				} else if (c.getCount() != 1) { // 不唯一，肯定有一个是错误的，删了重来
					c.close();
					deleteDownloadInfoByRID(rid);
					DDLog.e(TAG, "searchSongById: c.getCount() != 1");
					return null;
				} else {
					// The body returns on the first row, so the code after the loop runs only if
					// moveToNext fails.
					while (c.moveToNext()) {
						int songRid = c.getInt(1);
						int downSize = c.getInt(5);
						int totalSize = c.getInt(6);
						int bitrate = c.getInt(7);
						String format = c.getString(8);
						String name = c.getString(2);
						String artist = c.getString(3);
						String url = c.getString(9);
						String path = c.getString(10);

						c.close();
						DDLog.d(TAG, "searchSongById: " + "rid=" + songRid + ",down_size=" + downSize + ",total_size=" + totalSize + "bitrate=" + bitrate + "format=" + format + "url=" + url + ", path = " + path);

						RingCacheData data = new RingCacheData(name, artist, songRid, downSize, totalSize, bitrate, format, url);
						data.setPath(path);
						return data;
					}
					c.close();
				}
			} catch (SQLiteException e) {
				e.printStackTrace();
				DDLog.e(TAG, "searchSongById: database query failed!");
			}

			DDLog.e(TAG, "searchSongById: return null");
		}
		return null;
	}

	/**
	 * Writes only down_size for the rid. Returns false if there is no database or the statement
	 * fails.
	 */
	public boolean updateDownloadProgress(int down_size, int rid)
	{
		synchronized(TAG){

			SQLiteDatabase db = getWritableDatabase();
			if(db == null){
				return false;
			}

			try
			{
				String sqlExpression = "UPDATE " + RESOURCE_TABLE + " SET"
							+ " down_size=" + down_size
							+ " WHERE rid=" + rid;
				DDLog.d(TAG, sqlExpression);
				db.execSQL(sqlExpression);
				DDLog.d(TAG, "Success:updateDownloadProgress.");
				return true;
			}catch(SQLiteException e)
			{
				e.printStackTrace();
				DDLog.e(TAG, "FAIL:updateDownloadProgress.");
				return false;
			}
		}
	}

	/**
	 * Writes the sizes, bitrate, format and url, and leaves name, artist and path as they are. A
	 * rid of 0 is skipped. notifyListeners and getSong call it to keep the row in step with the
	 * download.
	 */
	public boolean updateSongInfo(RingCacheData data) {
		if (data.rid == 0) {
			return false;
		}
		synchronized(TAG){

			SQLiteDatabase db = getWritableDatabase();
			if(db == null){
				return false;
			}

			try
			{
				String sqlExpression = "UPDATE " + RESOURCE_TABLE + " SET"
							+ " down_size=" + data.downSize
							+ ",total_size=" + data.totalSize
							+ ",bitrate=" + data.bitrate
							+ ",format=" + DatabaseUtils.sqlEscapeString(String.valueOf(data.format))
							+ ",url=" + DatabaseUtils.sqlEscapeString(data.url)
							+ " WHERE rid=" + data.rid;
				DDLog.d(TAG, sqlExpression);
				db.execSQL(sqlExpression);
				DDLog.d(TAG, "Success:updateSongInfo.");
				return true;
			}catch(SQLiteException e)
			{
				e.printStackTrace();
				DDLog.e(TAG, "FAIL:updateSongInfo.");
				return false;
			}
		}
	}

	/**
	 * Null is ignored, but duplicates are not: the same listener added twice receives each
	 * callback twice.
	 */
	public void setListener(IDownloadListener l) {
		if (l != null){
			synchronized (listeners) {
				listeners.add(l);
			}
		}
	}

	public void setPlayer(PlayerService player){
		this.player = player;
	}

	/**
	 * Returns true while a thread is mapped for the rid, including a cancelled thread that has not
	 * yet unregistered.
	 */
	public boolean isInDownload(int rid) {
		synchronized(downloadThreads){
			for (Map.Entry<Integer, DownloadThread> entry : downloadThreads.entrySet()) {
				if (entry.getKey() == rid){
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Running threads are not stopped; they still save progress but have no listeners left to
	 * notify.
	 */
	public void onDestroy(){
		this.player = null;
		if (this.listeners != null){
			synchronized (this.listeners) {
				this.listeners.clear();
			}
		}
	}

	/**
	 * Synchronizes on TAG, the same lock the database methods use. Only the context passed on the
	 * first call is kept.
	 */
	public static DownloadManager getInstance(Context context) {
		DDLog.d(TAG, "enter DownloadManger.getInstance.");
		synchronized (TAG) {
			if (instance == null) {
					instance = new DownloadManager(context, DATABASE_NAME, null,
							DATABASE_VERSION);
			} else {
				DDLog.d(TAG, "mThis = " + instance.toString());
			}
			return instance;
		}
	}
	public static int getCurrentSong() {
		return currentSongId;
	}

	/**
	 * Deletes the rows and files of every cached ring except three: the player's current song, the
	 * rid last passed to getSong, and rings in "favorite_ring_list". Rows are collected first and
	 * deleted after the cursor is closed.
	 */
	public void clearCacheInfo(){
		synchronized (TAG) {
			Cursor c = null;

			SQLiteDatabase db = getWritableDatabase();
			if (db == null) {
				return;
			}

			try {
				String sqlStatement = "select * from " + RESOURCE_TABLE + ";";
				DDLog.d(TAG, sqlStatement);
				c = db.rawQuery(sqlStatement, null);

				if (null == c || c.getCount() == 0) {
					if (c != null){
						c.close();
					}
					DDLog.e(TAG, "searchSongById: c == null || c.getCount() == 0");
					return;
				} else {
					ArrayList<RingCacheData> songList = new ArrayList<RingCacheData>();
					while (c.moveToNext()) {
						int rid = c.getInt(1); // rid
						int downSize = c.getInt(5); // size
						int totalSize = c.getInt(6); // total_size
						String format = c.getString(8);
						String name = c.getString(2);
						String artist = c.getString(3);
						String path = c.getString(10);

						DDLog.d(TAG, "searchSongById: i1=" + rid + ",i2=" + downSize
								+ ",i3=" + totalSize);

						//不删除正在使用的文件，正在下载的文件，收藏的文件。其他所有文件都删除。
						if(player != null && player.getCurrentSong() == rid){

						}else if (rid == currentSongId){

						} else if (!ModMgr.getUserListMgr().containRing("" + rid, "favorite_ring_list")) {
							RingCacheData data = new RingCacheData(name, artist, rid, downSize, totalSize, 0, format, "");
							data.setPath(path);
							songList.add(data);
						}
					}

					c.close();

					for (int i = 0; i < songList.size(); i++) {
						RingCacheData song = songList.get(i);
						// deleteDownloadInfoByRID locks TAG again; this thread already holds that
						// lock, and Java monitors allow a thread to enter one it holds.
						this.deleteDownloadInfoByRID(song.rid);
						FileUtils.deleteFile(song.getSongPath());
					}
				}
			} catch (SQLiteException e) {
				e.printStackTrace();
				DDLog.e(TAG, "searchSongById: database query failed!");
			}

			DDLog.e(TAG, "searchSongById: return null");
		}
	}

}
