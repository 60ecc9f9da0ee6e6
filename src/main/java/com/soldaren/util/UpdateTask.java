/*
 * Downloads an APK update in the background with resume support, shows progress in a notification
 * and starts installation when finished. The AsyncTask lifecycle drives it. onPreExecute posts a
 * 0% notification. doInBackground restores saved progress and passes the task itself to
 * HttpRequest.downloadSoftware as the listener. onPostExecute either installs the file or posts a
 * failure notice. Byte counts are persisted in shared preferences under keys built from the file
 * name, which lets a later task resume or skip the download. The static Cancel flag, cleared by
 * each constructor, suppresses the notifications and the final step.
 */
package com.soldaren.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import com.soldaren.common.log.DDLog;
import com.soldaren.core.observers.IDownSoftListener;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;

import java.io.File;

public class UpdateTask extends AsyncTask<Void, Integer, Boolean> implements IDownSoftListener {
	private final static String TAG = UpdateTask.class.getSimpleName();

	public static boolean Cancel = false;
	private Context context;
	private String url;
	private boolean needsDownload = false;

	/**
	 * Progress and failure notices use distinct consecutive ids, so each can be posted or
	 * cancelled independently.
	 */
	private final int progressNotifId = 1922;
	private final int failNotifId = progressNotifId + 1;
	private final int spareNotifId = progressNotifId + 2;
	private NotificationManager notificationManager = null;
	private Notification failNotification = null;
	private Notification spareNotification = null;
	private Notification progressNotification = null;

	private String cacheName;
	private String cachePath;

	/**
	 * -1 means the total size is not yet known. mDownSize is the resume offset given to the
	 * downloader.
	 */
	public long mTotalSize = -1;
	public long mDownSize = 0;

	/**
	 * Last published percentage, used to drop repeated updates for the same percent.
	 */
	private int lastProgress;

	@Override
	public void onDownloadCancel() {

	}

	@Override
	public void onDownloadFailed(int retCode) {

	}

	public UpdateTask(Context context, String url) {
		super();
		DDLog.d(TAG, "UpdateTask start!");
		this.context = context;
		Cancel = false;
		this.url = url;

		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private boolean prepareDownloadState() {
		// The file name is the text after the last slash, lower-cased, so ".../Ring.APK" gives
		// "ring.apk". Any other extension makes the task fail.
		cacheName = url.substring(url.lastIndexOf("/") + 1);
		cacheName = cacheName.toLowerCase();
		DDLog.d(TAG, "mCacheName = " + cacheName);

		if (!cacheName.endsWith(".apk")) {
			return false;
		}

		cachePath = MelnodexCache.getCachePath() + cacheName;
		DDLog.d(TAG, "download soft: cachePath = " + cachePath);

		// Saved counts are keyed per file, for example "ring.apk:total" and "ring.apk:current".
		mTotalSize = SharedPref.loadPrefLong(context, cacheName + ":total", -1);
		mDownSize = SharedPref.loadPrefLong(context, cacheName + ":current", 0);
		DDLog.d(TAG, "download soft: totalLength = " + mTotalSize + "; currentLength = " + mDownSize);

		needsDownload = true;

		// Resume happens only when a saved total exists and the file has exactly the saved length.
		// With total 1000 and current 400, a 400-byte file resumes at 400, while a 350-byte or
		// missing file restarts at 0. If current equals total and the file length matches, the
		// download is skipped.
		if (mTotalSize > 0 && mDownSize >= 0) {
			// A saved count beyond the total is inconsistent, so both values are reset and the
			// size is learned again in onDownloadStart.
			if (mDownSize > mTotalSize) {
				mDownSize = 0;
				mTotalSize = -1;
				return true;
			}

			File file = new File(cachePath);
			if (file.exists() && file.canWrite() && file.isFile()) {
				if (file.length() == mDownSize) {
					if (mDownSize == mTotalSize) {
						needsDownload = false;
					}

					return true;
				}
			}

			mDownSize = 0;
		}

		return true;
	}

	@SuppressWarnings("deprecation")
	private void showDownloadNotification(int progress) {
		if (Cancel) {
			return;
		}

		final int icon = R.drawable.icon_download;
		CharSequence tickerText = "铃声多多";
		Intent intent = new Intent(context, RingToneMelnodexActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		progressNotification = new Notification(icon, tickerText, System.currentTimeMillis());
		DDLog.d(TAG, "package name: " + context.getPackageName());
		progressNotification.contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
		progressNotification.contentView = new RemoteViews(context.getPackageName(), R.layout.download_notif);
		progressNotification.contentView.setProgressBar(R.id.down_progress_bar, 100, progress, false);
		progressNotification.contentView.setTextViewText(R.id.down_tv, "正在下载铃声多多...");
		notificationManager.notify(progressNotifId, progressNotification);
	}

	@Override
	public void onDownloadFinish() {
		DDLog.d(TAG, "onDownloadFinish");
		// Marks the file complete, so a later task for the same file name finds current equal to
		// total and skips the download.
		SharedPref.savePrefLong(context, cacheName + ":current", mTotalSize);
		publishProgress(100, 100);
	}

	@Override
	public void onDownloadProgress(long downSize) {

		mDownSize = downSize;
		// Percentage of the known total, so 250 of 1000 bytes gives 25. Only a change in the
		// integer percent is persisted and published, which limits preference writes and
		// notification updates.
		int progress = (int) (downSize * 100.0f / mTotalSize);
		if (progress == lastProgress) {
			return;
		}

		lastProgress = progress;
		DDLog.d(TAG, "onDownloadProgtess, downSize = " + downSize + ", totalSize = " + mTotalSize + ", progress = " + lastProgress);

		SharedPref.savePrefLong(context, cacheName + ":current", mDownSize);
		publishProgress(100, lastProgress);
	}

	@Override
	public void onDownloadStart(long totalsize) {
		DDLog.d(TAG, "onDownloadStart, totalsize:" + totalsize);

		SharedPref.savePrefLong(context, cacheName + ":total", totalsize);
		// If the reported total differs from the one loaded at start, the saved offset no longer
		// applies and counting restarts at 0.
		if (mTotalSize != totalsize) {
			mTotalSize = totalsize;
			mDownSize = 0;
		}
	}

	@Override
	protected void onPreExecute() {
		this.showDownloadNotification(0);
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		if (!prepareDownloadState()) {
			return false;
		}

		if (!needsDownload) {
			// 已下载长度等于总长度，不需要重复下载
			publishProgress(100, 100);
			return true;
		}

		return HttpRequest.downloadSoftware(url, cachePath, mDownSize, UpdateTask.this);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPostExecute(Boolean result) {
		if (Cancel) {
			return;
		}

		// The progress notice is removed on both outcomes. The failure notice carries an
		// update_fail extra for the activity and disappears when tapped.
		notificationManager.cancel(progressNotifId);

		if (!result) {
			Intent intent = new Intent(context, RingToneMelnodexActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("update_fail", "yes");
			PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
			failNotification = new Notification.Builder(context).setSmallIcon(R.drawable.melnodex_icon).setTicker("下载失败")
					.setWhen(System.currentTimeMillis()).setAutoCancel(true)
					.setContentTitle("铃声多多").setContentText("铃声多多升级失败，请稍后再试")
					.setContentIntent(pIntent).build();
			notificationManager.notify(failNotifId, failNotification);
		} else {
			CommonUtils.installPackage(cachePath);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Only values[1], the percent, is used; every publishProgress call in this class passes
		// 100 as values[0].
		DDLog.d(TAG, "onProgressUpdate: progress = " + values[1]);
		// progressNotification stays null when the initial notification was skipped because Cancel
		// was set.
		if (progressNotification != null) {
			progressNotification.contentView.setProgressBar(R.id.down_progress_bar, 100, values[1], false);
			notificationManager.notify(progressNotifId, progressNotification);
		}
	}
}
