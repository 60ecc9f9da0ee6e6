/*
 * Downloads an APK from a URL in the background, resuming from the byte count saved in
 * preferences, shows progress in a notification and, on success, opens the package installer and
 * posts a finished notification. The constructor adds the app name to the static mRunning set, or
 * cancels itself if the name is already there, and onPostExecute removes the name on its cancel,
 * failure and success paths. prepareDownload derives the cache file and restores the saved sizes.
 * The HttpRequest callbacks keep those sizes and the stored values current, while publishProgress
 * drives onProgressUpdate. The static Cancel flag is shared by all instances and is reset by each
 * new constructor call.
 */
package com.soldaren.wallpaper.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.soldaren.common.duoduolist.MelnodexCache;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.net.HttpRequest;
import com.soldaren.common.net.IDownSoftListener;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.utils.FileProviderUtils;
import com.soldaren.common.utils.SPUtils;
import com.soldaren.wallpaper.R;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;

/* 使用 Android AsyncTask 技术进行下载的辅助类。
    带有进度条、通知。
 */
public class DownloadAppTask extends AsyncTask<Void, Integer, Boolean> implements IDownSoftListener {
	private static final String TAG = DownloadAppTask.class.getSimpleName();

	/**
	 * Shared by every instance; when true, showProgressNotification posts nothing and
	 * onPostExecute only records a cancel event and releases the app name.
	 */
	public static boolean Cancel = false;
	public static HashSet<String> mRunning = new HashSet<>();  	// 避免重复下载的问题。

	// 下载相关的私有变量
	private static final String CHANNEL_ID = "down_app_task";
	private Context context;
	private String appName;  // 要下载的APP的名字
	private String packageName;
	private String downloadUrl;
	/**
	 * Lower-cased last URL path segment, also used as the prefix of the ":total" and ":current"
	 * preference keys.
	 */
	private String cacheName;
	private String cachePath;
	/**
	 * Set by prepareDownload; it is false only when the saved file already holds the full size.
	 */
	private boolean needDownload = false;  // 是否需要重新下载，默认为false

	// 一般变量
	private final int PROGRESS_NOTIFICATION_ID = 1922;
	private final int FAILED_NOTIFICATION_ID = 1923;
	private final int FINISH_NOTIFICATION_ID = 1924;

	private NotificationManager notificationManager = null;
	private Notification failNotification = null;
	private Notification finishNotification = null;
	private Notification progressNotification = null;

	// 实测下载文件的大小
	public long mTotalSize = -1;
	/**
	 * Bytes already on disk: the offset passed to HttpRequest.downloadFile to resume, and the
	 * numerator of the percentage in onDownloadProgress.
	 */
	public long mDownSize = 0;

	// 在进度占位图控件中刷新下载进度
	private void showProgressNotification(int progress1) {
		// 如果已经取消了下载 则不显示通知，去关闭通知
		if (Cancel){
			return;
		}

		String tickerText = appName;

		// 用于点击通知栏以后启动原来现有界面
		Intent intent = new Intent(context, context.getClass());
		// With the current context's class as target, tapping the notification brings back the
		// existing top instance instead of stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.wallpaperdd_download_notif);
		// The bar's maximum is 100, so progress1 is a percentage.
		contentView.setProgressBar(R.id.down_progress_bar, 100, progress1, false);
		contentView.setTextViewText(R.id.down_tv, "正在下载" + appName + "...");

		// Kept in a field so onProgressUpdate can change its content view and re-post it instead
		// of rebuilding it.
		progressNotification = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.wallpaperdd_icon_download_notif)  // 设置状态栏中的小图标
				.setTicker(tickerText)
				.setWhen(System.currentTimeMillis())  // 设置状态信息- 跳转时间= 系统时间
				.setContentIntent(PendingIntent.getActivity(context, 0, intent, 0))
				.setContent(contentView)
				.build();

		notificationManager.notify(PROGRESS_NOTIFICATION_ID, progressNotification);
	}

	/**
	 * Returns false only when the URL's file name does not end in .apk. Example: saved total 1000
	 * and current 400 with a writable 400-byte file resumes from 400; current 1000 with a
	 * 1000-byte file sets needDownload false; a 350-byte file resets the offset to 0.
	 */
	private boolean prepareDownload() {
		// 获取文件的名称
		int lastSlashIndex = downloadUrl.lastIndexOf("/");
		// With no slash, lastIndexOf gives -1 and the whole URL becomes the name; lower-casing
		// below lets ".APK" pass the check.
		cacheName = downloadUrl.substring(lastSlashIndex + 1);
		cacheName = cacheName.toLowerCase();
		DDLog.d(TAG, "mCacheName = " + cacheName);
		if (!cacheName.endsWith(".apk")) {
			return false;
		}

		// 获取本地路径
		cachePath = MelnodexCache.getDefaultCachePath() + cacheName;
		DDLog.d(TAG, "download soft: cachePath = " + cachePath);

		// 读取本地的下载状态
		mTotalSize = SPUtils.loadPrefLong(context, cacheName + ":total", -1);
		mDownSize = SPUtils.loadPrefLong(context, cacheName + ":current", 0);

		DDLog.d(TAG, "download soft: totalLength = " + mTotalSize
				+ "; currentLength = " + mDownSize);

		needDownload = true;

		// 文件尾服务端已经返回文件大小了，如果已经下载的大小等于文件大小，则直接下载结束
		if ((mTotalSize > 0) && (mDownSize >=0)) {
			// The saved offset is trusted only if the file on disk has exactly that length;
			// otherwise the download restarts at byte 0.
			if (mDownSize <= mTotalSize) {
				File file = new File(cachePath);
				if (file.exists() && file.canWrite() && file.isFile()) {
					if (file.length() == mDownSize) {
						if (mDownSize == mTotalSize) {
							needDownload = false;
						}
						return true;
					}
				}
				// 哪里出了问题，重新下载
				mDownSize = 0;
			} else {
				// 已下载大小超过总大小，重置下载状态
				mDownSize = 0;
				mTotalSize = -1;
			}
		}

		// Also reached when the total is unknown, in which case the download starts from mDownSize
		// as loaded.
		return true;
	}

	private DownloadAppTask() {
	}

	// constructor
	public DownloadAppTask(Context context1, String appName1, String packageName1, String downloadUrl1) {
		context = context1;
		Cancel = false;  // 每次重新下载的时候，都将cancel设为false.
		appName = appName1;
		packageName = packageName1;
		downloadUrl = downloadUrl1;
		notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from API 26; creating one with an existing id leaves it unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel chan = new NotificationChannel(CHANNEL_ID,
					"APP下载通知", NotificationManager.IMPORTANCE_DEFAULT);
			if (notificationManager != null) {
				notificationManager.createNotificationChannel(chan);
			}
		}

		// A duplicate name cancels this task before it runs, so when it finishes AsyncTask calls
		// onCancelled rather than onPostExecute, and the name stays registered for the first task.
		if (mRunning.contains(appName1)) {
			DDLog.d(TAG, appName1 + " download task exists! cancel this!");
			this.cancel(true);
		} else {
			mRunning.add(appName1);
			DDLog.d(TAG, "DownloadAppTask start!");
		}
	}

    // 开始下载：创建一个下载Notification
	@Override
	protected void onPreExecute() {
		DDLog.d(TAG, "begin onPreExecute");
		// 下载开始的统计
		HashMap<String,String> map = new HashMap<>();
		map.put("status",  "begin");
		map.put("name", packageName);
		StatisticsHelper.onEvent(context, "EVENT_DOWNLOAD_APP", map);

		// Posts the notification at 0% first; onProgressUpdate only updates once this has set
		// progressNotification.
		showProgressNotification(0);

		DDLog.d(TAG, "end onPreExecute");
    }


    // 下载结果
    @Override
    protected Boolean doInBackground(Void... ps) {
	    DDLog.d(TAG, "doInBackground");

		// A non-.apk URL fails the task, which onPostExecute reports as a download failure.
		if (!prepareDownload()) {
			return false;
		}

        if (!needDownload) {
        	// Arguments are maximum and percentage; onProgressUpdate reads only the second.
        	publishProgress(100, 100);  // 保证结束的时候UI能够更新
        	return true;
		}

		//noinspection UnnecessaryLocalVariable
		boolean suc = HttpRequest.downloadFile(downloadUrl, cachePath, mDownSize, this);

        // Result of HttpRequest.downloadFile, which gets this object as its listener and resumes
        // at mDownSize.
        return suc;
    }

    @Override
    protected void onCancelled(Boolean result) {
        // You could do something when async task is cancelled!
        // Just to fit onPostExecute
	    DDLog.d(TAG, "onCancelled.");
    }


	// 结束下载的时候处理
    @Override
    protected void onPostExecute(Boolean result) {
	    DDLog.d(TAG, "task is near end. onPostExecute.");

	    HashMap<String,String> map = new HashMap<>();
	    map.put("name", packageName);

	    // onPostExecute会在onCancel之后触发，在此处也处理cancel的逻辑
	    if (Cancel) {
			map.put("status",  "cancel");
			StatisticsHelper.onEvent(context, "EVENT_DOWNLOAD_APP", map);
		    // Releasing the name lets a new task for the same app run later.
		    mRunning.remove(appName);
		    return;
	    }

	    // Close Notification
	    notificationManager.cancel(PROGRESS_NOTIFICATION_ID);

        // handle Result
        if (!result) {
	        // 下载失败
			map.put("status",  "failed");
			StatisticsHelper.onEvent(context, "EVENT_DOWNLOAD_APP", map);

	        //update fail notification
	        Intent intent = new Intent(context, context.getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        // Lets the reopened activity tell that it was launched from the failure notification.
	        intent.putExtra("update_fail", "yes");
	        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
	        failNotification = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setContentTitle(appName)
                    .setTicker("下载失败")
                    .setContentText(appName + "下载失败，请稍后再试")
                    .setSmallIcon(R.drawable.wallpaperdd_icon_notif)
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .build();
            notificationManager.notify(FAILED_NOTIFICATION_ID, failNotification);
		    mRunning.remove(appName);
        } else {
            // 下载成功，进行安装
	        Intent intent = new Intent(Intent.ACTION_VIEW);
	        // NEW_TASK is needed because the installer is started from the application context
	        // rather than an activity.
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("down_finish", "yes");
	        // Points the VIEW intent at the downloaded APK with the package-archive type so the
	        // installer handles it.
	        FileProviderUtils.setIntentDataAndType(intent, "application/vnd.android.package-archive", new File(cachePath), true);
	        CommonUtils.getAppContext().startActivity(intent);
	        new CheckAndStartAppThread(packageName).start();

	        // Reuses the install intent, so tapping the finish notification opens the installer
	        // again.
	        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
	        finishNotification = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setContentTitle(appName)
                    .setTicker("下载完毕")
                    .setContentText(appName + "下载完毕,点击安装")
                    .setSmallIcon(R.drawable.wallpaperdd_icon_notif)
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setOngoing(true)
                    .build();
            notificationManager.notify(FINISH_NOTIFICATION_ID, finishNotification);

			// 下载完毕的统计
			map.put("status",  "success");
			StatisticsHelper.onEvent(context, "EVENT_DOWNLOAD_APP", map);
		    mRunning.remove(appName);
        }
    }

	// 进度更新的时候
    @Override
    protected void onProgressUpdate(Integer... progress) {
	    // progress[1] is the percentage; progress[0], 100 from every caller here, is not read.
	    DDLog.d(TAG, "onProgressUpdate: progress = " + progress[1]);
        if (progressNotification != null) {
            progressNotification.contentView.setProgressBar(R.id.down_progress_bar, 100, progress[1], false);

	        notificationManager.notify(PROGRESS_NOTIFICATION_ID, progressNotification);
        }
    }

	@Override
	public void onDownloadCancel() {

	}

	@Override
	public void onDownloadFinish() {
		// Storing current as the total lets a later prepareDownload find them equal and skip the
		// download if the file length matches.
		SPUtils.savePrefLong(context, cacheName + ":current", mTotalSize);
		publishProgress(100, 100);
	}

	@Override
	public void onDownloadFailed(int responseCode) {
	}

	@Override
	public void onDownloadProgress(long downSize, long totalSize) {
		mDownSize = downSize;
		DDLog.d(TAG, "onDownloadProgtess, downSize = " + downSize
				+ ", totalSize = " + mTotalSize
				+ ", progress = " + mDownSize * 100 / mTotalSize);
		// Saved on every callback so a restarted task can resume from this offset.
		SPUtils.savePrefLong(context, cacheName + ":current", downSize);
		// Example: downSize 250 of mTotalSize 1000 gives 250 * 100 / 1000 = 25; the product is a
		// long, so large files do not overflow it.
		int progress = (int) (mDownSize * 100 / mTotalSize);
		publishProgress(100, progress);
	}

	@Override
	public void onDownloadStart(long fileSize) {
		// If the server's size differs from the stored total, the in-memory offset is reset to 0.
		SPUtils.savePrefLong(context, cacheName + ":total", fileSize);
		if (mTotalSize != fileSize) {
			mTotalSize = fileSize;
			mDownSize = 0;
		}
	}
}
