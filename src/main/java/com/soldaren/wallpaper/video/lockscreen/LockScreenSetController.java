/*
 * Sets a downloaded image or video as the lock screen for one item. setLockScreen asks for storage
 * permission. downData then either reuses a file already at the item's storage path, or runs the
 * DownPreController check and the original-address lookup before startDownload fetches the file
 * with FileDownloader. The download listener drives a progress dialog and, on completion, calls
 * applyLockScreen, which hands the path to LockScreenHelper, records statistics and counters and
 * shows a success dialog. The activity is held weakly, the dialogs and the current task live in
 * fields, and release pauses the task and closes both dialogs.
 */
package com.soldaren.wallpaper.video.lockscreen;

import android.app.Activity;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.soldaren.callshow.CallShowHelper;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.permission.PermissionDialog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.common.utils.UserPermissionUtils;
import com.soldaren.lockscreen.LockScreenHelper;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.manager.OriginManager;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.video.DownPreController;
import com.soldaren.wallpaper.video.dialog.LockScreenSuccessDialog;
import com.soldaren.wallpaper.view.dialog.DownloadDialog;

import java.lang.ref.WeakReference;
import java.util.List;

public class LockScreenSetController {
	private static final String TAG = LockScreenSetController.class.getSimpleName();
	/**
	 * Created lazily by downData and reused for later items; release releases it and clears the
	 * field.
	 */
	private DownPreController downPreController;
	/**
	 * Only the most recent task is kept; startDownload pauses it before replacing it.
	 */
	private BaseDownloadTask downloadTask;
	private DownloadDialog downloadDialog;
	private LockScreenSuccessDialog successDialog;

	/**
	 * Held weakly so the controller does not keep a finished activity alive; UI steps read it
	 * through getActivity and check that it is not destroyed.
	 */
	private WeakReference<Activity> activityRef = null;

	public LockScreenSetController(Activity activity) {
		activityRef = new WeakReference<>(activity);
	}

	/**
	 * Once the activity is gone this returns early and keeps the reference; otherwise it closes a
	 * visible dialog and clears the field so applyLockScreen can build a fresh one.
	 */
	private void dismissSuccessDialog() {
		Activity activity = getActivity();
		if (ActivityUtils.isDestroy(activity)) {
			return;
		}
		if (successDialog != null) {
			if (successDialog.isShowing()) {
				successDialog.dismiss();
			}
			successDialog = null;
		}
	}

	private Activity getActivity() {
		if (activityRef != null) {
			return activityRef.get();
		}
		return null;
	}

	/**
	 * Resolves the local file path and caches it on the item itself: an empty path or localPath is
	 * filled from the url once, so later calls and the download use the same file. Any other
	 * BaseData subtype yields "", which downData then passes to FileUtils.fileExists.
	 */
	private String getStoragePath(BaseData data) {
		if (data instanceof VideoData) {
			VideoData videoData = (VideoData) data;
			if (StringUtils.isEmpty(videoData.path)) {
				videoData.path = CommonUtils.getVideoStoragePath(videoData.url);
			}
			return videoData.path;
		} else if (data instanceof WallpaperData) {
			WallpaperData wallpaperData = (WallpaperData) data;
			if (StringUtils.isEmpty(wallpaperData.localPath)) {
				wallpaperData.localPath = CommonUtils.getImageStoragePath(wallpaperData.url);
			}
			return wallpaperData.localPath;
		} else {
			return "";
		}
	}

	private void dismissDownloadDialog() {
		if (downloadDialog != null) {
			if (downloadDialog.isShowing()) {
				downloadDialog.dismiss();
			}
			downloadDialog = null;
		}
	}

	/**
	 * Wallpaper items pass 0 and videos pass 1 to LockScreenHelper; any other type sets nothing
	 * but still gets the service wake-up, statistics event and success dialog.
	 */
	private void applyLockScreen(BaseData data, String localPath) {
		if (data instanceof WallpaperData) {
			LockScreenHelper.setLockScreen(0, localPath);
		} else if (data instanceof VideoData) {
			LockScreenHelper.setLockScreen(1, localPath);
		}

		CallShowHelper.wakeServiceIfStopped(BaseApplication.getContext());

		// 设置锁屏
		StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_SET_LOCK_SCREEN_SUCCESS");

		// 日志
		if (data != null && data.getDataid() > 0) {
			// Reported only for items with a positive id, so items with an id of 0 or less are
			// never logged here.
			AppDepend.Ins.provideDataManager().logSetLockScreen(data instanceof VideoData, data.getDataid()).enqueue(null);
		}

		// The success dialog and the set counter need a live activity; if it is gone, the lock
		// screen is still set but neither happens. With a stored count of 4, the new count is 5.
		Activity activity = getActivity();
		if (!ActivityUtils.isDestroy(activity)) {
			dismissSuccessDialog();
			successDialog = new LockScreenSuccessDialog.Builder(getActivity()).build();
			successDialog.show();

			// 锁屏设置次数+1
			int lockScreenSetCount = AppDepend.Ins.provideDataManager().getLockScreenSetCount() + 1;
			AppDepend.Ins.provideDataManager().setLockScreenSetCount(lockScreenSetCount);
			DDLog.d(TAG, "lockScreenSetCount +1: " + lockScreenSetCount);
		}
	}

	/**
	 * Called from the pending callback; an existing dialog is reused and, new or not, reset to 0
	 * so a repeated download does not show the old percentage. It is not cancelable, so the user
	 * cannot dismiss it while the file loads.
	 */
	private void showDownloadDialog() {
		Activity activity = getActivity();
		if (ActivityUtils.isDestroy(activity)) {
			return;
		}
		if (downloadDialog == null) {
			downloadDialog = new DownloadDialog.Builder(activity)
					.setCancelable(false)
					.setRewardAdTip(true)
					.create();
		}
		if (downloadDialog != null) {
			if (!downloadDialog.isShowing()) {
				downloadDialog.show();
			}
			downloadDialog.setProgress(0);
			downloadDialog.setText("下载0%");
		}
	}

	/**
	 * For items flagged original, the url is swapped for the address OriginManager holds under the
	 * item's id, which downData's checkOriginalUrl step looks up first. Other types leave uri as
	 * "".
	 */
	private void startDownload(BaseData data, String localPath) {
		String uri = "";
		if (data instanceof VideoData) {
			VideoData videoData = (VideoData) data;
			uri = videoData.url;
			if (videoData.original) {
				uri = OriginManager.getInstance().getOriginUrl(data.getDataid());
			}
		} else if (data instanceof WallpaperData) {
			WallpaperData wallpaperData = (WallpaperData) data;
			uri = wallpaperData.url;
			if (wallpaperData.original) {
				uri = OriginManager.getInstance().getOriginUrl(data.getDataid());
			}
		}
		// 需要先暂停掉前面的任务，一般来说只有一个任务
		if (downloadTask != null) {
			FileDownloader.getImpl().pause(downloadTask.getId());
		}
		// setPath with false treats localPath as the target file rather than a directory; progress
		// callbacks are capped at 300 per download, and speed is recomputed at most every 400 ms.
		downloadTask = FileDownloader.getImpl().create(uri)
				.setPath(localPath, false)
				.setCallbackProgressTimes(300)
				.setMinIntervalUpdateSpeed(400)
				.setListener(new FileDownloadSampleListener() {
					@Override
					protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
						showDownloadDialog();
					}


					@Override
					protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
						// Doubles avoid integer division: 512 of 2048 bytes gives 25.0, which
						// updateDownloadProgress truncates to 25.
						double speed = soFarBytes;
						double max = totalBytes;
						float rate = (float) ((speed / (max * 1.0)) * 100);
						updateDownloadProgress(rate);
					}

					@Override
					protected void completed(BaseDownloadTask task) {
						// The dialog closes before applyLockScreen, so it is gone when the success
						// dialog appears; the media scan then registers the new file, and
						// subDownCount is told whether the item was a video.
						dismissDownloadDialog();

						applyLockScreen(data, localPath);
						if (data instanceof VideoData) {
							CommonUtils.sysMediaScanVideo(localPath);
							DownPreController.subDownCount(((VideoData) data).url, data.getDataid(), true);
						} else if (data instanceof WallpaperData) {
							CommonUtils.sysMediaScanImage(localPath);
							DownPreController.subDownCount(((WallpaperData) data).url, data.getDataid(), false);
						}

						if (data instanceof VideoData) {
							UmengEvent.logLiveWallpaperDownload();
							AppDepend.Ins.provideDataManager().logVideoWPDown(data.getDataid(), 1001, ((VideoData) data).suid, false).enqueue(null);
						} else if (data instanceof WallpaperData) {
							UmengEvent.logStaticWallpaperDownload();
							AppDepend.Ins.provideDataManager().logRealDownload(data.getDataid(), ((WallpaperData) data).suid, false).enqueue(null);
						}

						// 下载+1
						int wallpaperDownloadCount = AppDepend.Ins.provideDataManager().getWallpaperDownloadCount() + 1;
						// Counts every finished download locally, separately from the lock-screen
						// set counter in applyLockScreen.
						AppDepend.Ins.provideDataManager().setWallpaperDownloadCount(wallpaperDownloadCount);
						DDLog.d(TAG, "wallpaperDownloadCount +1: " + wallpaperDownloadCount);
					}

					@Override
					protected void error(BaseDownloadTask task, Throwable e) {
						dismissDownloadDialog();
						ToastUtils.showShort("下载失败");
					}
				});
		downloadTask.start();
	}

	/**
	 * Ignored while the dialog is closed or missing, so progress arriving after an error or
	 * release changes nothing. Fractions are truncated, so 99.9 shows as 99.
	 */
	private void updateDownloadProgress(float rate) {
		if (downloadDialog != null && downloadDialog.isShowing()) {
			downloadDialog.setProgress((int) rate);
			downloadDialog.setText("下载 " + (int) rate + " %");
		}
	}

	protected void downData(BaseData data) {
		if (data == null) {
			return;
		}

		// A file already on disk is applied at once, with no download, no download counters and no
		// DownPreController check.
		String localPath = getStoragePath(data);
		if (FileUtils.fileExists(localPath)) {
			applyLockScreen(data, localPath);
			return;
		}
		if (downPreController == null) {
			downPreController = new DownPreController(getActivity());
		}
		// The listener is replaced on each call, so only the latest item is downloaded when the
		// check passes; the id and url handed back are not used, because startDownload reads the
		// original address itself.
		downPreController.setOnDownListener(new DownPreController.OnDownListener() {
			@Override
			public void onStartDown() {
				// An original's own address is asked for first, as for 设壁纸 and 设来电秀.
				OriginManager.getInstance().checkOriginalUrl(data, false, (id, url) -> startDownload(data, localPath));
			}
		});
		downPreController.checkDown(data);
	}

	/**
	 * Each step checks its field first, so calling this before any download, or a second time,
	 * only repeats harmless checks.
	 */
	public void release() {
		if (downloadTask != null) {
			FileDownloader.getImpl().pause(downloadTask.getId());
		}

		if (downPreController != null) {
			downPreController.release();
			downPreController = null;
		}

		dismissDownloadDialog();
		dismissSuccessDialog();
	}


	/**
	 * On denial nothing happens; on grant the storage directory is checked before downData starts.
	 */
	public void setLockScreen(BaseData data) {
		UserPermissionUtils.requestStoragePermission(getActivity(), new UserPermissionUtils.PermissionListener() {
			@Override
			public String getDeniedText() {
				return PermissionDialog.ACTION_MESSAGE_DENIED_NEED_STORAGE;
			}

			@Override
			public String getReasonText() {
				return PermissionDialog.ACTION_MESSAGE_SAVE_TO_PHOTOS;
			}

			@Override
			public void onGranted(List<String> permissions) {
				DirManager.getInstance().checkStorageDir();
				downData(data);
			}

			@Override
			public void onDenied(List<String> permissions) {

			}
		});
	}
}
