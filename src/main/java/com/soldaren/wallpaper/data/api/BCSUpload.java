/*
 * Uploads local wallpaper images and videos one by one with HTTP PUT to URLs derived from each
 * file path and the device ID, then hands a JSON description of the uploaded media to a
 * caller-supplied callback for reporting. putObjects totals sizes and counts on the caller's
 * thread and runs the uploads and the report on a new background thread. Progress, per-file
 * success, overall success and failure are posted as messages to a main-looper Handler, which
 * updates the shared counters and forwards them to the UploadListener. The uploading flag blocks a
 * second batch until success or failure has been handled, and onDestroy detaches the handler and
 * listener and drops the singleton.
 */
package com.soldaren.wallpaper.data.api;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.Md5Utils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.MelnodexUserID;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * bcs 直传上传 manager
 */

public class BCSUpload {
	private static final String TAG = "BCSUpload";
	/**
	 * Failure codes passed as the why argument of onUploadFailed; FAIL_FIND_FILE and
	 * FAIL_GENERATE_URI carry the offending path or null, the network codes carry the response
	 * text or exception message, and FAIL_REPORT_SERVER carries the callback's payload or null.
	 */
	public static final int FAIL_FIND_FILE = 1000;
	public static final int FAIL_GENERATE_URI = 1001;
	public static final int FAIL_NETWORK_ERROR = 1002;
	public static final int FAIL_REPORT_SERVER = 1003;
	public static final int FAIL_SOCKET_ERROR = 1004; // 请求超时挂住
	/**
	 * Message codes for the main-thread handler; the upload thread only posts these and never
	 * calls the listener directly.
	 */
	private static final int MSG_UPLOAD_BEGIN = 100;
	private static final int MSG_UPLOAD_PROGRESS = 101;
	private static final int MSG_ALL_SUCCESS = 102;
	private static final int MSG_ONE_SUCCESS = 103;
	private static final int MSG_UPLOAD_FAILED = 104;

	/**
	 * Callbacks arrive on the main thread through the handler; onOneSuccess counts a video's
	 * thumbnail as a separate file.
	 */
	public interface UploadListener {
		void onUploadBegin();

		void onOneSuccess(int now, int total);

		void onAllSuccess();

		void onUploadProgress(long now, long total);

		void onUploadFailed(int why, Object obj);
	}

	private static final String WALLPAPER_PATH = "/wallpaper";
	private static final String WP_UPLOAD_PATH = "/wp-upload/"; // 用户上传的bcs地址
	private static final String ORGWORKS_PATH = "/orgworks/";   //bcs中后台上传的壁纸作品地址
	private static volatile BCSUpload instance = null;

	/**
	 * Double-checked lazy singleton; instance is volatile so other threads see the fully built
	 * object, and onDestroy resets it so the next call creates a fresh uploader.
	 */
	public static BCSUpload getInstance() {
		if (instance == null) {
			synchronized (BCSUpload.class) {
				if (instance == null) {
					instance = new BCSUpload();
				}
			}
		}
		return instance;
	}

	/**
	 * Outcome returned by ReportToServerCallback; when success is false, payload is passed to
	 * onUploadFailed with FAIL_REPORT_SERVER.
	 */
	public static class ReportResult {
		private boolean success = true;
		private Object payload = null;

		public ReportResult(boolean success, Object payload) {
			this.success = success;
			this.payload = payload;
		}
	}

	public interface ReportToServerCallback {
		/**
		 * Called on the upload thread after every file has been PUT, with an object whose media
		 * array holds one entry per data item; a null return counts as failure.
		 */
		ReportResult reportToServer(JSONObject jsonObject);
	}

	/**
	 * Batch state reset by putObjects; the byte and success counters are then advanced by the
	 * handler as progress and success messages arrive.
	 */
	private long totalSize = 0;
	private long uploadedSize = 0;
	private int successCount = 0;
	private int totalCount = 0;
	/**
	 * Time of the last posted progress message, shared across all files of a batch to throttle
	 * progress to about one message per 100 ms.
	 */
	private long lastProgressTime;
	private boolean uploading = false;
	private UploadListener listener;
	/**
	 * Bound to the main looper, so listener callbacks run on the UI thread whichever thread posts
	 * the message.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// uploading is cleared first, so it is reset even when no listener is set; the
			// listener callbacks are dropped while there is none.
			if (msg.what == MSG_ALL_SUCCESS || msg.what == MSG_UPLOAD_FAILED) {
				BCSUpload.this.uploading = false;
			}
			if (BCSUpload.this.listener == null) {
				return;
			}
			int what = msg.what;
			switch (what) {
				case MSG_UPLOAD_BEGIN:
					listener.onUploadBegin();
					break;
				case MSG_UPLOAD_PROGRESS:
					// arg1 is the number of bytes written since the previous progress message, not
					// a running total, so it is added to uploadedSize.
					uploadedSize += msg.arg1;
					// Guards a zero total and clamps the running count: with totalSize 0 and a
					// 1024-byte chunk, the total becomes 1, uploadedSize is clamped to 1 and the
					// listener sees 1 of 1. Thumbnail bytes are not part of totalSize, so the
					// clamp also keeps video batches at or below the total.
					if (totalSize == 0) {
						totalSize = 1;
					}
					if (uploadedSize > totalSize) {
						uploadedSize = totalSize;
					}
					listener.onUploadProgress(uploadedSize, totalSize);
					break;
				case MSG_ALL_SUCCESS:
					BCSUpload.this.uploading = false;
					listener.onAllSuccess();
					break;
				case MSG_ONE_SUCCESS:
					// Each successful putObject posts one of these; totalCount counts a video and
					// its thumbnail as two files.
					if (totalCount == 0) {
						totalCount = 1;
					}
					successCount += 1;
					listener.onOneSuccess(successCount, totalCount);
					break;
				case MSG_UPLOAD_FAILED:
					BCSUpload.this.uploading = false;
					int why = msg.arg1;
					Object obj = msg.obj;
					listener.onUploadFailed(why, obj);
					break;
			}
		}
	};

	// 上传objectname个性前缀，dir路径，isorgWorks，实际的url。
	// 拼接上传的路径生成url
	public static String getUploadUri(String objectName, String dir, boolean isVideo, boolean isOrgWorks) {
		// Returns null for a missing path or if hashing throws, which putObjects reports as
		// FAIL_GENERATE_URI.
		if (dir == null || dir.length() == 0) {
			return null;
		}
		try {
			String ext = "";
			// Extension is the text after the last dot of the whole path and must be 1 to 4
			// characters: '/sdcard/a.jpeg' keeps 'jpeg', while '/sdcard/clip' or
			// '/sdcard/my.dir/clip' (ext 'dir/clip', 8 chars) fall back to mp4 for videos or jpg
			// otherwise.
			int lastDotPos = dir.lastIndexOf(".");
			if (lastDotPos >= 0) {
				lastDotPos += 1;    //+1 到后缀
				if (lastDotPos < dir.length()) {
					ext = dir.substring(lastDotPos);
				}
			}
			if (ext.length() == 0 || ext.length() > 4) {
				// unknown ext
				if (isVideo) {
					ext = "mp4";
				} else {
					ext = "jpg";
				}
			}
			// Date folder uses the device's current day in yyyyMMdd, so the same file uploaded on
			// different days gets different URLs.
			String date = (new SimpleDateFormat("yyyyMMdd", Locale.getDefault())).format(new Date(System.currentTimeMillis()));
			// Object name is the MD5 of path plus '@' plus the Android ID, read as a signed
			// BigInteger, made non-negative and written in base 36, so the same path on the same
			// device gives the same name; a non-empty objectName is prepended with an underscore.
			String tmp = dir + "@" + MelnodexUserID.ANDROID_ID;
			byte[] md5 = Md5Utils.getMd5(tmp.getBytes());
			BigInteger md5Number = new BigInteger(md5);
			String md5Str = md5Number.abs().toString(36);
			if (objectName != null && objectName.length() > 0) {
				md5Str = objectName + "_" + md5Str;
			}
			// Result shape is host + '/wallpaper' + '/orgworks/' or '/wp-upload/' + date + '/' +
			// name + '.' + ext, for example
			// host/wallpaper/wp-upload/<yyyyMMdd>/<prefix>_<base36>.mp4.
			if (isOrgWorks) {
				return BCS_HOST + WALLPAPER_PATH + ORGWORKS_PATH + date + "/" + md5Str + "." + ext;
			} else {
				return BCS_HOST + WALLPAPER_PATH + WP_UPLOAD_PATH + date + "/" + md5Str + "." + ext;
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Upload host comes from the server config key bcs_host, with a built-in default when it is
	 * absent.
	 */
	private static String BCS_HOST = ConvertUtils.convertToString(ServerConfig.getInstance().getConfig("bcs_host"), "http://upload.wallpaper.example");


	/**
	 * Local file path of the item; null for null data and an empty string for other BaseData
	 * types, which putObjects treats as a missing file unless a custom path overrides it.
	 */
	private String getDataUrl(BaseData data) {
		if (data == null) {
			return null;
		}
		if (data instanceof WallpaperData) {
			return ((WallpaperData) data).url;
		}
		if (data instanceof VideoData) {
			return ((VideoData) data).url;
		}
		return "";
	}

	/**
	 * Declared byte size written to the JSON size field: -1 for null, 0 for other types; unlike
	 * the totals in putObjects it does not measure the file.
	 */
	private int getDataSize(BaseData data) {
		if (data == null) {
			return -1;
		}
		if (data instanceof WallpaperData) {
			return ((WallpaperData)data).size_in_byte;
		}
		if (data instanceof VideoData) {
			return ((VideoData)data).size_in_byte;
		}
		return 0;
	}

	/**
	 * Uploads one file synchronously on the calling thread; returns true only for HTTP 200,
	 * posting MSG_ONE_SUCCESS, and on any other outcome posts one failure message before returning
	 * false, so callers just stop.
	 */
	private boolean putObject(String dir, String url) {
		DDLog.d(TAG, "putObject in");
		File file = new File(dir);
		if (!file.exists()) {
			notifyFailure(FAIL_FIND_FILE, dir);
			return false;
		}

		HttpURLConnection con = null;
		DataOutputStream dos = null;
		DataInputStream inStream = null;
		InputStream in = null;
		String outStr = "";
		boolean socketExp = false;
		try {
			URL urlObj = new URL(url);
			con = (HttpURLConnection) urlObj.openConnection();
			con.setReadTimeout(30000);
			con.setConnectTimeout(30000);
			con.setDoOutput(true);
			con.setDoInput(true);// 允许输入流
			// Fixed-length streaming sends the body as it is written instead of buffering the
			// whole file in memory; this long overload needs API 19.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				con.setFixedLengthStreamingMode(file.length());
			}
			con.setUseCaches(false);// 不允许使用缓存
			con.setAllowUserInteraction(false);
			con.setRequestMethod("PUT");// 必须为大写
			con.setRequestProperty("Content-length", "" + file.length());
			con.setRequestProperty("Accept", "*/*");
			con.setRequestProperty("Content-Type", "binary/octet-stream");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			DDLog.d(TAG, "output before");
			dos = new DataOutputStream(con.getOutputStream());// 设置输出流
			inStream = new DataInputStream(new FileInputStream(file));
			byte[] bufferOut = new byte[1024];
			int bytes = 0;
			int progress = 0;
			// progress holds bytes written since the last posted message and is zeroed only after
			// a post, so no bytes drop out of the count.
			while ((bytes = inStream.read(bufferOut)) != -1) {
				dos.write(bufferOut, 0, bytes);// 每次写bytes字节
				progress += bytes;
				long currentTime = System.currentTimeMillis();
				if (currentTime - lastProgressTime > 100) {
					lastProgressTime = currentTime;
					// handler is read into a local once because onDestroy may null the field from
					// the main thread mid-upload; after that, messages are simply not sent.
					Handler currentHandler = handler;
					if (currentHandler != null) {
						Message message = new Message();
						message.what = MSG_UPLOAD_PROGRESS;
						message.arg1 = progress;
						currentHandler.sendMessage(message);
						progress = 0;
					}
				}
			}
			// Flushes bytes written within the final 100 ms window so the listener's running total
			// includes the whole file.
			Handler lastHandler = handler;
			if (progress != 0 && lastHandler != null) {
				Message message = new Message();
				message.what = MSG_UPLOAD_PROGRESS;
				message.arg1 = progress;
				lastHandler.sendMessage(message);
			}

			// Only 200 counts as success; any other status falls through to read the response body
			// as the failure text.
			int res = con.getResponseCode();
			DDLog.d(TAG, "responseCode-----" + res);
			if (res == 200) {
				Handler successHandler = handler;
				if (successHandler != null) {
					successHandler.sendEmptyMessage(MSG_ONE_SUCCESS);
				}
				return true;
			}

			in = con.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			outStr = sb.toString();
		} catch (java.net.SocketException e) {
			socketExp = true;
			e.printStackTrace();
			outStr = ConvertUtils.convertToString(e.getMessage(), "");
			DDLog.e(TAG, "bcs upload socket time out exception");
		} catch (Exception e) {
			e.printStackTrace();
			outStr = ConvertUtils.convertToString(e.getMessage(), "");
			DDLog.e(TAG, "bcs upload exception");
		} finally {
			// Streams and the connection are released on every path, including the early return on
			// success.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (con != null) {
				con.disconnect();
			}
		}

		DDLog.d("cm httppostcore return:", outStr);
		notifyFailure(socketExp ? FAIL_SOCKET_ERROR : FAIL_NETWORK_ERROR, outStr);
		return false;
	}

	/**
	 * Adds albumid and musicid from the first two values CommonUtils extracts from the path; with
	 * fewer than two values, or none, the item is left unchanged.
	 */
	private void putVideoInfo(String dir, JSONObject data) {
		if (dir == null) {
			return;
		}
		// 根据标签搜索的视频用单独的方法取专辑的信息
		String []strs = CommonUtils.getSlideVideoParams(dir);
		if (strs == null) {
			return;
		}
		if (strs.length >= 2) {
			try {
				data.put("albumid", strs[0]);
				data.put("musicid", strs[1]);
			} catch (JSONException e) {
				DDLog.e(TAG, "putVideoInfo: " + e.getMessage());
			}
		}
		return;
	}

	/**
	 * Posts instead of calling the listener, so failures from the upload thread are delivered on
	 * the main thread, where the uploading flag is also cleared.
	 */
	private void notifyFailure(int why, Object obj) {
		Message msg = new Message();
		msg.what = MSG_UPLOAD_FAILED;
		msg.arg1 = why;
		if (obj != null) {
			msg.obj = obj;
		}
		Handler currentHandler = handler;
		if (currentHandler != null) {
			currentHandler.sendMessage(msg);
		}
	}

	/**
	 * Clears queued messages, then drops handler, listener and the singleton; upload threads still
	 * running then read handler as null and stop posting.
	 */
	public void onDestroy() {
		handler.removeMessages(MSG_ALL_SUCCESS);
		handler.removeMessages(MSG_ONE_SUCCESS);
		handler.removeMessages(MSG_UPLOAD_FAILED);
		handler.removeMessages(MSG_UPLOAD_BEGIN);
		handler.removeMessages(MSG_UPLOAD_PROGRESS);
		handler = null;
		listener = null;
		instance = null;
	}

	public void putObjects(final ArrayList<BaseData> dataList, final Map<Integer, String> customPaths, final ReportToServerCallback callback) {
		// A batch already in flight makes this call return silently; the flag is cleared only by
		// the handler on MSG_ALL_SUCCESS or MSG_UPLOAD_FAILED.
		if (uploading) {
			return;
		}
		// 如果有customPath，这次上传的是orgworks的壁纸上传
		final boolean isOrgWorks = customPaths != null && customPaths.size() > 0;
		// Counters are reset on the caller's thread before the begin message is posted, so the new
		// batch starts from zero.
		uploading = true;
		totalSize = 0;
		totalCount = 0;
		uploadedSize = 0;
		successCount = 0;
		lastProgressTime = 0;
		if (handler != null) {
			handler.sendEmptyMessage(MSG_UPLOAD_BEGIN);
		}
		// A null list fails at once with FAIL_FIND_FILE and a null payload, after onUploadBegin
		// has been queued.
		if (dataList == null) {
			notifyFailure(BCSUpload.FAIL_FIND_FILE, null);
			return;
		}
		// Totals use the declared size_in_byte, or the measured size of the url path when it is
		// not positive; thumbnails add to totalCount but not to totalSize, and other BaseData
		// types add only to the count.
		for (BaseData data : dataList) {
			if (data instanceof WallpaperData) {
				int size = ((WallpaperData)data).size_in_byte;
				if (size > 0) {
					totalSize += size;
				} else {
					totalSize += FileUtils.getDirSize(((WallpaperData) data).url);
				}
			} else if (data instanceof VideoData) {
				totalCount += 1; // its thumbnail is uploaded as a second file
				int size = ((VideoData)data).size_in_byte;
				if (size > 0) {
					totalSize += size;
				} else {
					totalSize += FileUtils.getDirSize(((VideoData) data).url);
				}
			}
		}
		// Every item counts once and each video once more for its thumbnail: two wallpapers and
		// one video give totalCount 4.
		totalCount += dataList.size();

		// Uploads run strictly in list order on this thread; the first failure returns without
		// reporting, leaving earlier files uploaded, and the callback runs only after all items
		// succeed.
		new Thread() {
			@Override
			public void run() {
				// 把上传的数据带到json中
				JSONObject jsonObject = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				for (BaseData data : dataList) {
					String dir = getDataUrl(data);
					// A custom path for the item's data id replaces its own url both as the upload
					// source and as user_path in the JSON.
					if (customPaths != null && customPaths.containsKey(data.getDataid())) {
						// 若有自定义路径，则从参数表中取路径
						dir = customPaths.get(data.getDataid());
					}
					if (StringUtils.isEmpty(dir)) {
						notifyFailure(FAIL_FIND_FILE, null);
						return ;
					}
					boolean isVideo = data instanceof VideoData;
					String from = null;
					if (isVideo) {
						from = ((VideoData)data).from;
					}
					// objectName就是个性前缀 from
					String url = getUploadUri(from, dir, isVideo, isOrgWorks);
					if (url == null) {
						notifyFailure(FAIL_GENERATE_URI, dir);
						return;
					}
					// The item's JSON is filled before the upload but added to the array only
					// after the file and, for a video, its thumbnail have been uploaded.
					JSONObject itemObj = new JSONObject();
					try {

						itemObj.put("user_path", dir);  // 用户上传路径
						itemObj.put("url", url);        // 真正的服务器bcs路径
						itemObj.put("size", getDataSize(data));
						if (data instanceof WallpaperData) {
							itemObj.put("type", "image");
							itemObj.put("width", ((WallpaperData)data).width);
							itemObj.put("height", ((WallpaperData)data).height);
						} else if (data instanceof VideoData) {
							itemObj.put("type", "video");
							itemObj.put("duration", ((VideoData) data).duration);
							itemObj.put("audio", ((VideoData) data).has_sound);
							// 标签搜索的视频再拿一遍专辑和音乐id
							putVideoInfo(dir, itemObj);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (!putObject(dir, url)) {
						return;
					}
					// The thumbnail is uploaded as a second file with the same prefix and jpg as
					// the fallback extension; its URL is recorded as thumb_url.
					if (isVideo) {
						VideoData videoData = (VideoData) data;
						String thumbDir = videoData.thumb_url;
						if (StringUtils.isEmpty(thumbDir)) {
							notifyFailure(FAIL_FIND_FILE, null);
							return;
						}
						String thumbUrl = getUploadUri(videoData.from, thumbDir, false, isOrgWorks);
						if (thumbUrl == null) {
							notifyFailure(FAIL_GENERATE_URI, thumbDir);
						}
						if (!putObject(thumbDir, thumbUrl)) {
							return;
						}
						try {
							itemObj.put("thumb_url", thumbUrl);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// 把处理完成的itemObj放到array中
					jsonArray.put(itemObj);
				}
				try {
					jsonObject.put("media", jsonArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 如果callback回调结果为null，或者callback没有接口实现，则向上传失败的handler发消息。
				if (callback == null) {
					notifyFailure(FAIL_REPORT_SERVER, null);
					return;
				}
				// reportToServer runs on this background thread, so it may block on its own
				// network call.
				ReportResult result = callback.reportToServer(jsonObject);
				if (result == null) {
					notifyFailure(FAIL_REPORT_SERVER, null);
					return;
				}
				if (!result.success) {
					notifyFailure(FAIL_REPORT_SERVER, result.payload);
					return;
				}
				// 相应回调成功，告诉handler
				Handler currentHandler = handler;
				if (currentHandler != null) {
					currentHandler.sendEmptyMessage(MSG_ALL_SUCCESS);
				}
			}
		}.start();    //启动上传线程

	}

	public void setListener(UploadListener listener) {
		this.listener = listener;
	}
}
