/*
 * Downloads a live video or image wallpaper and applies it for one screen. The constructor holds
 * the view callback weakly and registers one listener with the shared download manager, and
 * onDestroy must be called to unregister it. downloadMedia checks a reward ad and storage
 * permission, then either copies a cached image with simulated progress or starts a real download.
 * setVideoWallpaper applies a file that already exists, otherwise it falls back to downloadMedia.
 * Download events are matched against currentData, guarded by lock, so only the item on screen
 * updates the view.
 */
package com.soldaren.wallpaper.controller.video;

import android.app.Activity;
import android.app.Dialog;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.download.DownloadData;
import com.soldaren.common.download.DownloadManager;
import com.soldaren.common.download.IDownloadListener;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.permission.PermissionDeniedDialog;
import com.soldaren.common.permission.PermissionDialog;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.utils.CacheUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.PermissionUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.ad.rewardad.RewardVideoAd;
import com.soldaren.wallpaper.controller.origin.OriginManager;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.data.file.cache.EExternalFileDir;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.list.AutoChangeImageList;
import com.soldaren.wallpaper.list.AutoChangeLiveWallpaperList;
import com.soldaren.wallpaper.list.DBList;
import com.soldaren.wallpaper.list.UserImageList;
import com.soldaren.wallpaper.list.UserVideoList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.CurrentLiveWallpaperParamsData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.ImageLoaderUtils;
import com.soldaren.wallpaper.utils.MediaSyncUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.video.LiveWallpaperModule;
import com.soldaren.wallpaper.video.PluginHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

//  视频壁纸设置控制器。
public class SetVideoWallpaper {
	private static final String TAG = "SetVideoWallpaper";

	/**
	 * The single listener registered in the constructor; the simulated image copy also calls it
	 * directly, so both paths share the same progress, finish and failure handling.
	 */
	private DownloadCallback downloadListener;

	/**
	 * Callbacks to the screen. Every call goes through viewRef and is skipped once the view has
	 * been collected or onDestroy has run.
	 */
	public interface ISetVideoWallpaper {

		/**
		 * Receives 0 for a freshly started download, or the current percentage when that item is
		 * already downloading or copying.
		 */
		void startDownloadVideo(int progress);

		/**
		 * The status is one of the DOWNLOAD_STATUS_* constants, and the progress is a percentage
		 * from 0 to 100.
		 */
		void changeSetWallpaperStyle(int downloadStatus, int progress);

		void setVideoWallpaperSuccess();

		/**
		 * Called on finish only when resetOnFinish is true, and receives currentData, which is the
		 * item that just finished.
		 */
		void requestReset(BaseData item);

		/**
		 * 更新壁纸插件
		 */
		void updatePluginVersion(Builder builder);

		/**
		 * 由于没有安装壁纸插件，出现提示安装dialog
		 */
		void showInstallWPPluginDialog(Builder builder);

		/**
		 * Shown only for video items when selectSoundMode is set; setVideoWallpaper returns right
		 * after calling it and receives the same builder.
		 */
		void showSelectSoundModeDialog(Builder builder);

		/**
		 * 更新收藏状态
		 */
		void updateFavoriteStatus();
	}

	/**
	 * Parameter bag for setVideoWallpaper. The same instance is handed to the dialog callbacks,
	 * which can change its public flags and pass it back.
	 */
	public static final class Builder {
		public Activity activity;
		public BaseData mediaData;
		public boolean hasVoice;
		public boolean lockScreenEnable;
		/**
		 * Forwarded to LiveWallpaperModule; setVideoWallpaper clears it when the image plugin
		 * update reminder is suppressed.
		 */
		public boolean isSetPlugin;
		public boolean selectSoundMode;
		public boolean tryInstallPlugin;

		public Builder setActivity(Activity activity) {
			this.activity = activity;
			return this;
		}

		public Builder setMediaData(BaseData data) {
			this.mediaData = data;
			return this;
		}

		public Builder setHasVoice(boolean hasVoice) {
			this.hasVoice = hasVoice;
			return this;
		}

		public Builder setLockScreenEnable(boolean lockScreenEnable) {
			this.lockScreenEnable = lockScreenEnable;
			return this;
		}

		public Builder setIsSetPlugin(boolean isSetPlugin) {
			this.isSetPlugin = isSetPlugin;
			return this;
		}

		public Builder setSelectSoundMode(boolean selectSoundMode) {
			this.selectSoundMode = selectSoundMode;
			return this;
		}

		public Builder setTryInstallPlugin(boolean tryInstallPlugin) {
			this.tryInstallPlugin = tryInstallPlugin;
			return this;
		}
	}

	/**
	 * Returned by getDownloadStatus and passed to changeSetWallpaperStyle.
	 */
	public static final int DOWNLOAD_STATUS_IDLE = 1;
	public static final int DOWNLOAD_STATUS_DOWNLOADING = 2;
	public static final int DOWNLOAD_STATUS_FINISH = 3;

	/**
	 * Weak, so this controller does not keep the screen alive; onDestroy also nulls it, so each
	 * access checks both the reference and its target.
	 */
	private WeakReference<ISetVideoWallpaper> viewRef;
	/**
	 * The item whose download events may reach the view. Writes happen under lock; volatile lets
	 * the failure and cancel handlers read it once without locking.
	 */
	private volatile BaseData currentData;
	private final Object lock = new Object();
	/**
	 * Set by onDestroy and checked only before the reward ad count is decreased on finish.
	 */
	private boolean destroyed = false;
	/**
	 * downloadMedia clears it and setVideoWallpaper sets it back after its downloadMedia call. A
	 * later finish then asks the view to reset for a download started through setVideoWallpaper,
	 * and shows a toast for one started directly.
	 */
	private boolean resetOnFinish = true;
	/**
	 * Maps keys of image copies in progress to their last percentage; the presence of a key means
	 * busy. It is concurrent because background tasks remove entries, and it is null after
	 * onDestroy.
	 */
	private Map<String, Integer> downloadProgressMap = null;
	/**
	 * Time of the last progress update let through by isProgressThrottled.
	 */
	private long lastProgressTime;

	/**
	 * Registration happens here, so each instance must be balanced by onDestroy or the manager
	 * keeps calling it.
	 */
	public SetVideoWallpaper(ISetVideoWallpaper gui) {
		viewRef = new WeakReference<>(gui);
		downloadListener = new DownloadCallback();
		DownloadManager.getInstance().addListener(downloadListener);
		downloadProgressMap = new ConcurrentHashMap<>();
	}

	/**
	 * Only switches which item's download events update the view; it starts nothing.
	 */
	public void changeVideo(BaseData data) {
		synchronized (lock) {
			currentData = data;
		}
	}

	/**
	 * Ignores null input. The reward ad check can end the flow, and every other path runs only
	 * after the storage permission callback.
	 */
	public void downloadMedia(Activity activity, BaseData data) {
		if (activity == null || data == null) {
			return;
		}
		// Cleared before the early returns below, so even a flow stopped by the ad check leaves it
		// false.
		resetOnFinish = false;
		synchronized (lock) {
			currentData = data;
		}
		// A true result means the reward ad flow took over, and nothing downloads in this call.
		if (checkRewardAd(activity, data)) {
			return;
		}
		if (data instanceof WallpaperData) {
			WallpaperData imgData = (WallpaperData) data;
			// A non-original image that is already in the image loader cache and has no real
			// download running is copied from the cache instead of fetched.
			if (!imgData.original && hasCacheImage(data) && getDownloadStatus(data) != DOWNLOAD_STATUS_DOWNLOADING) {
				runWithStoragePermission(activity, () -> {
					downloadWallpaperImage(activity, (WallpaperData) data);
				});
				return;
			}
		}
		runWithStoragePermission(activity, () -> {
			// On mobile data with the alert enabled, the download waits for the user to confirm in
			// the dialog.
			boolean needMobilAlert = AppDepend.Ins.provideDataManager().getNeedMobilDataAlert();
			if (!CommonUtils.isWifi() && needMobilAlert) {
				new DDAlertDialog.Builder(activity)
						.setTitle("温馨提示")
						.setMessage("正在使用流量下载，要继续吗？")
						.setLeftButton("继续下载", dialog -> {
							// Ticking the checkbox turns the alert off for later downloads.
							AppDepend.Ins.provideDataManager().setNeedMobilDataAlert(!dialog.isChecked());
							dialog.dismiss();
							downloadVideo(activity, data);
						})
						.setRightButton("暂不下载", Dialog::dismiss)
						.setCheckBox("不再提示", false, null)
						.show();
				return;
			}
			downloadVideo(activity, data);
		});

	}

	/**
	 * Returns 100 when the file exists, otherwise the stored download record's ratio. For example,
	 * 3,500,000 of 7,000,000 bytes gives round(50.0) = 50. It returns 0 for null data, no record
	 * or a zero total.
	 */
	public int getDownloadProgress(BaseData data) {
		if (data == null) {
			return 0;
		}
		String mediaUrl = "";
		String mediaPath = "";
		if (data instanceof VideoData) {
			mediaUrl = ((VideoData) data).url;
			mediaPath = ((VideoData) data).path;
			// Fills in a missing destination path on the data object itself, so later calls such
			// as downloadVideo find a target.
			if (StringUtils.isEmpty(mediaPath)) {
				((VideoData) data).path = CommonUtils.getVideoFilePath(mediaUrl);
				mediaPath = ((VideoData) data).path;
			}
		} else if (data instanceof WallpaperData) {
			mediaUrl = ((WallpaperData) data).url;
			mediaPath = ((WallpaperData) data).localPath;
			if (StringUtils.isEmpty(mediaPath)) {
				((WallpaperData) data).localPath = CommonUtils.getImageFilePath(mediaUrl);
				mediaPath = ((WallpaperData) data).localPath;
			}
		}
		if (!StringUtils.isEmpty(mediaPath) && new File(mediaPath).exists()) {
			return 100;
		} else {
			// The key combines URL and id; downloadVideo starts downloads under the same key, and
			// the listener matches events by it.
			String key = CommonUtils.generateDatabaseDownCacheKey(mediaUrl, data.getDataid());
			DownloadData downloadData = DownloadManager.getInstance().getDownloadData(key);
			int progress = 0;
			if (downloadData != null && downloadData.total_size > 0) {
				progress = Math.round(downloadData.down_size * 100.0f / downloadData.total_size);
			}
			return progress;
		}
	}

	/**
	 * Checks in order: file on disk means FINISH, an active manager download means DOWNLOADING,
	 * and a record marked successful whose file is gone is deleted and reported IDLE. Anything
	 * else is IDLE.
	 */
	public int getDownloadStatus(BaseData data) {
		if (data == null) {
			return DOWNLOAD_STATUS_IDLE;
		}
		String mediaUrl = "";
		String mediaPath = "";
		if (data instanceof VideoData) {
			mediaUrl = ((VideoData) data).url;
			mediaPath = ((VideoData) data).path;
			if (StringUtils.isEmpty(mediaPath)) {
				((VideoData) data).path = CommonUtils.getVideoFilePath(mediaUrl);
				mediaPath = ((VideoData) data).path;
			}
		} else if (data instanceof WallpaperData) {
			mediaUrl = ((WallpaperData) data).url;
			mediaPath = ((WallpaperData) data).localPath;
			if (StringUtils.isEmpty(mediaPath)) {
				((WallpaperData) data).localPath = CommonUtils.getImageFilePath(mediaUrl);
				mediaPath = ((WallpaperData) data).localPath;
			}
		}
		// With no URL or no path there is nothing to look up, so the item counts as idle.
		if (mediaUrl == null || StringUtils.isEmpty(mediaPath)) {
			return DOWNLOAD_STATUS_IDLE;
		}
		if (!StringUtils.isEmpty(mediaPath) && new File(mediaPath).exists()) {
			return DOWNLOAD_STATUS_FINISH;
		} else {
			String key = CommonUtils.generateDatabaseDownCacheKey(mediaUrl, data.getDataid());
			if (DownloadManager.getInstance().isDownloading(key)) {
				return DOWNLOAD_STATUS_DOWNLOADING;
			}
			DownloadData downloadData = DownloadManager.getInstance().getDownloadData(key);
			if (downloadData == null) {
				return DOWNLOAD_STATUS_IDLE;
			}

			if (DownloadManager.isDownloadSuccess(downloadData)) {
				// Deleting the stale record lets a later downloadVideo start afresh instead of
				// seeing a finished download.
				if (!FileUtils.fileExists(mediaPath)) {
					DownloadManager.getInstance().deleteDownload(key);
					return DOWNLOAD_STATUS_IDLE;
				}
				return DOWNLOAD_STATUS_FINISH;
			}
		}
		return DOWNLOAD_STATUS_IDLE;
	}

	/**
	 * Only image items can be served from the image loader cache; any other type returns false.
	 */
	public boolean hasCacheImage(BaseData data) {
		if (data instanceof WallpaperData) {
			String mediaUrl = ((WallpaperData) data).url;
			return FileUtils.fileExists(ImageLoaderUtils.findInCache(mediaUrl));
		} else {
			return false;
		}
	}

	/**
	 * Only checks the stored path, without filling it in, so an item whose path is still empty
	 * reports false.
	 */
	public boolean hasDownload(BaseData data) {
		if (null != data) {
			if (data instanceof VideoData) {
				String videoPath = ((VideoData) data).path;
				return FileUtils.fileExists(videoPath);
			} else if (data instanceof WallpaperData) {
				String videoPath = ((WallpaperData) data).localPath;
				return FileUtils.fileExists(videoPath);
			}
		}

		return false;
    }

	/**
	 * 必须在页面销毁时调用
	 */
	public void onDestroy() {
		// Pending UI runnables check viewRef for null, so clearing it here turns them into no-ops.
		if (viewRef != null) {
			viewRef.clear();
			viewRef = null;
		}
		if (downloadProgressMap != null) {
			downloadProgressMap.clear();
			downloadProgressMap = null;
		}
		synchronized (lock) {
			currentData = null;
		}
		destroyed = true;
		// Only the manager registration is removed; a running simulated image copy still calls
		// downloadListener directly.
		DownloadManager.getInstance().removeListener(downloadListener);
	}

	/**
	 * With the file present, it applies the wallpaper after any plugin or sound dialogs. Otherwise
	 * it starts the download, and the view is later asked to reset so it can call again.
	 */
	public void setVideoWallpaper(Builder builder) {
		if (builder == null) {
			return;
		}
		Activity activity = builder.activity;

		if (activity == null || activity.isFinishing()) {
			return;
		}

		if (builder.mediaData == null) {
			return;
		}

		// Server setting vwp_setting, default 3. A value of 2 skips both plugin prompts, and 1
		// makes a finished download only show a toast.
		int setStyle = ConvertUtils.convertToInt(ServerConfig.getInstance().
				getConfig("vwp_setting"), 3);

		synchronized (lock) {
			currentData = builder.mediaData;
		}
		// 判断是否已经下载
		boolean isVideo = builder.mediaData instanceof VideoData;
		if (hasDownload(builder.mediaData)) {
			// If a cache copy of this image is still running, the file may be incomplete, so it
			// returns without feedback.
			if (!isVideo && null != downloadProgressMap) {
				String key = CommonUtils.generateDatabaseDownCacheKey(((WallpaperData) builder.mediaData).url, builder.mediaData.getDataid());
				if (downloadProgressMap.containsKey(key)) {
					return;
				}
			}
			// 检测是否需要提示安装壁纸插件
			if (setStyle != 2 && builder.tryInstallPlugin
					&& PluginHelper.getPluginVersionCode() < 100) {
				// Applies only when the plugin version code is below 100 and tryInstallPlugin is
				// set. The install dialog is skipped only when the server value is 1 and the local
				// reminder setting is nonzero; any other case shows it and returns.
				int showWPPluginDialog = ConvertUtils.convertToInt(ServerConfig.getInstance()
						.getConfig("wpplugin_install_remind_enable"), 0);
				if (showWPPluginDialog != 1 || AppDepend.Ins.provideDataManager().getPluginInstallRemindEnable() == 0) {
					// 提示安装插件
					if (viewRef != null && viewRef.get() != null) {
						viewRef.get().showInstallWPPluginDialog(builder);
					}
					return;
				}
			}

			// Video items wait for the sound-mode choice; the view receives the same builder back.
			if (builder.selectSoundMode && isVideo) {
				if (viewRef != null && viewRef.get() != null) {
					viewRef.get().showSelectSoundModeDialog(builder);
				}
				return;
			}

			// 图片壁纸，检测是否需要更新插件
			if (setStyle != 2 && PluginHelper.checkPluginSupportImageUpdate() && !isVideo && builder.isSetPlugin) {
				// Same rule for the image plugin update. When the reminder is suppressed,
				// isSetPlugin becomes false and is passed that way to LiveWallpaperModule.
				int showUpdateDialog = ConvertUtils.convertToInt(ServerConfig.getInstance()
						.getConfig("image_wpplugin_update_remind_enable"), 0);
				if (showUpdateDialog != 1 || AppDepend.Ins.provideDataManager().getImagePluginUpdateRemindEnable() == 0) {
					if (viewRef != null && viewRef.get() != null) {
						viewRef.get().updatePluginVersion(builder);
					}
					return;
				}
				builder.isSetPlugin = false;
			}

			// 添加到收藏列表中
			if (!isVideo) {
				// Applying an item also adds it to the user's image or video list once, refreshing
				// the favorite state only when it was newly added.
				DBList list = (UserImageList) WallpaperListManager.getInstance()
						.getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST);
				if (!list.isInList(builder.mediaData.getDataid())) {
					list.addData(builder.mediaData, true);
					if (viewRef != null && viewRef.get() != null) {
						viewRef.get().updateFavoriteStatus();
					}
				}
			} else {
				DBList list = (UserVideoList) WallpaperListManager.getInstance()
						.getWallpaperList(WallpaperListManager.LID_USER_LIVEWALLPAPER_LIST);
				if (!list.isInList(builder.mediaData.getDataid())) {
					list.addData(builder.mediaData, true);
					if (viewRef != null && viewRef.get() != null) {
						viewRef.get().updateFavoriteStatus();
					}
				}
			}
			// Despite its name, this holds the image path for image items too.
			String videoPath = "";
			if (isVideo) {
				videoPath = ((VideoData) builder.mediaData).path;
				// 拷贝到系统目录下
				MediaSyncUtils.copyDownFile2StorageSysMedia(
						((VideoData) builder.mediaData).url, videoPath, true, 4);
			} else {
				// 如果不存在，则取缓存路径拷贝到设置路径下
				videoPath = ((WallpaperData) builder.mediaData).localPath;
				// A missing image file with a positive id is copied from the image loader cache to
				// the image's local path.
				if (!FileUtils.fileExists(videoPath) && builder.mediaData.getDataid() > 0) {
					File so = ImageLoaderUtils.findInCache(((WallpaperData) builder.mediaData).url);
					File des = new File(videoPath);
					MediaSyncUtils.copy2DestDir(so, des);
				}
				// 拷贝图片到系统目录
				MediaSyncUtils.copyDownFile2StorageSysMedia(
						((WallpaperData) builder.mediaData).url, videoPath, false, 5);
			}
			// If there is still no file, it stops without telling the view.
			if (!FileUtils.fileExists(videoPath)) {
				return;
			}
			int mode = CurrentLiveWallpaperParamsData.getInstance().getMode();
			boolean keepVideoRatio = CurrentLiveWallpaperParamsData.getInstance().isKeepVideoRatio();
			// Uses the data id, or an id derived from the file path for items whose id is 0.
			String liveId = builder.mediaData.getDataid() != 0 ?
					String.valueOf(builder.mediaData.getDataid()) : String.valueOf(CacheUtils.generateLocalDataID(videoPath));
			if (isVideo) {
				// 加入自动换壁纸列表
				AutoChangeLiveWallpaperList list = (AutoChangeLiveWallpaperList) WallpaperListManager.getInstance()
						.getWallpaperList(WallpaperListManager.LID_AUTO_CHANGE_LIVE_WALLPAPER_LIST);
				// The shared plugin list is refreshed only for a non-negative index, although
				// setCurrentVideo receives the index either way.
				int index = list.addData(builder.mediaData);
				list.setCurrentVideo(index);
				if (index >= 0) {
					AutoChangeLiveWallpaperList.updatePluginCommonList();
				}
			} else {
				// 加入自动换壁纸列表
				AutoChangeImageList list =(AutoChangeImageList) WallpaperListManager.getInstance()
						.getWallpaperList(WallpaperListManager.LID_AUTO_CHANGE_IMAGE_LIST);
				int position = list.addData(builder.mediaData);
				list.setCurrentWallpaper(position);
				if (position >= 0) {
					AutoChangeImageList.updatePluginCommonList();
				}
			}
			// The type argument is 0 for video and 1 for image.
			LiveWallpaperModule.setLiveWallpaper(builder.activity, videoPath,
					builder.hasVoice, liveId, mode, isVideo ? 0 : 1, keepVideoRatio,
					builder.lockScreenEnable, builder.isSetPlugin);

			// Set events are logged with enqueue(null), so nothing waits for the result; a failed
			// cast is printed and ignored.
			try {
				if (isVideo) {
					AppDepend.Ins.provideDataManager().logVideoWPSet(builder.mediaData.getDataid(), 1001, ((VideoData) builder.mediaData).suid)
							.enqueue(null);
				} else {
					AppDepend.Ins.provideDataManager().logSetWallpaper(builder.mediaData.getDataid(), ((WallpaperData) builder.mediaData).category,
							1000, ((WallpaperData) builder.mediaData).suid).enqueue(null);
				}
			} catch (ClassCastException e) {
				e.printStackTrace();
			}

			return;
		}

		// 还没有下载
		downloadMedia(builder.activity, builder.mediaData);
		// Restored after downloadMedia returns, so a finish event arriving later requests a reset
		// instead of the toast.
		resetOnFinish = true;

	}

	/**
	 * Returns true when RewardVideoAd takes over, with 1001 for video and 1004 for image. Original
	 * items that are unlocked, or uploaded by the logged-in user, are free and skip the ad.
	 */
	private boolean checkRewardAd(Activity activity, BaseData data) {

		if (activity == null || data == null) {
			return false;
		}

		boolean original = false;
		int suid = 0;
		if (data instanceof WallpaperData) {
			original = ((WallpaperData) data).original;
			suid = ((WallpaperData) data).suid;
		} else if (data instanceof VideoData) {
			original = ((VideoData) data).original;
			suid = ((VideoData) data).suid;
		}

		boolean free = false;
		int userId = WallpaperLoginUtils.getInstance().getUserId();
		if (original && (OriginManager.getInstance().isUnLocked(data.getDataid()) || (userId > 0 && suid == userId))) {
			free = true;
		}

		if (free) {
			// 该视频不需要去下载广告
			RewardVideoAd.setShowDownTip(false);
			return false;
		}

		if (data instanceof VideoData) {
			return RewardVideoAd.checkShowRewardAd(activity, 1001, null);
		} else if (data instanceof WallpaperData) {
			return RewardVideoAd.checkShowRewardAd(activity, 1004, null);
		}

		return false;
	}

	/**
	 * Skips finished items, reports progress for running ones and otherwise starts a manager
	 * download. For original items it prefers the origin URL when one exists.
	 */
	private void downloadVideo(Activity activity, BaseData data) {
		if (activity == null || data == null) {
			return;
		}
		String videoUrl = "";
		String videoDestPath = "";
		boolean original = false;
		int suid = 0;
		if (data instanceof VideoData) {
			videoUrl = ((VideoData) data).url;
			videoDestPath = ((VideoData) data).path;
			suid = ((VideoData) data).suid;
			original = ((VideoData) data).original;
		} else if (data instanceof WallpaperData) {
			videoUrl = ((WallpaperData) data).url;
			videoDestPath = ((WallpaperData) data).localPath;
			suid = ((WallpaperData) data).suid;
			original = ((WallpaperData) data).original;
		}
		// Needs a valid URL and a destination path; the status checks in the caller may already
		// have filled that path in.
		if (!StringUtils.isUrl(videoUrl) || StringUtils.isEmpty(videoDestPath)) {
			return;
		}
		int downloadStatus = getDownloadStatus(data);
		if (downloadStatus == DOWNLOAD_STATUS_FINISH) {
			return;
		}

		if (downloadStatus == DOWNLOAD_STATUS_DOWNLOADING) {
			if (viewRef != null && viewRef.get() != null) {
				int progress = getDownloadProgress(data);
				viewRef.get().startDownloadVideo(progress);
			}
			return;
		}

		// 提示开始下载
		if (viewRef != null && viewRef.get() != null) {
			viewRef.get().startDownloadVideo(0);
		}
		DDLog.d(TAG, "downloadVideo: url = " + videoUrl);
		// Built from the regular URL even when the origin URL is downloaded, so events still match
		// currentData's key.
		String key = CommonUtils.generateDatabaseDownCacheKey(videoUrl, data.getDataid());
		// 下载视频
		if (original) {
			String ygUrl = OriginManager.getInstance().getOriginUrl(data.getDataid());
			if (!StringUtils.isEmpty(ygUrl)) {
				DownloadManager.getInstance().startDownload(ygUrl, videoDestPath, key);
				return;
			}
		}
		DownloadManager.getInstance().startDownload(videoUrl, videoDestPath, key);
	}

	/**
	 * Runs the task when permission is granted (after checking the storage directory), on a plain
	 * denial, and on a quick denial only when the dialog's cancel button is clicked.
	 */
	private void runWithStoragePermission(Activity activity, Runnable runnable) {
		PermissionUtils.requestStoragePermission(activity,
				PermissionDialog.ACTION_MESSAGE_SAVE_TO_PHOTOS, new PermissionUtils.PermissionListener() {
					@Override
					public void onGranted(List<String> permission, boolean quick) {
						DirManager.getInstance().checkStorageDir();
						runnable.run();
					}

					@Override
					public void onDenied(List<String> permission, boolean quick) {
						// On a quick denial the task waits for the dialog; it runs only through
						// the cancel button.
						if (quick) {
							new PermissionDeniedDialog.Builder(activity)
									.setCancelable(false)
									.setMessage("开启存权限才能添加到相册中哦，请在设置应用权限中允许使用存储权限")
									.permission(PermissionDeniedDialog.PERMISSTION_STORAGE)
									.setOnCancelClickListener(dialog -> {
										// 继续运行
										runnable.run();
										dialog.dismiss();
									})
									.show();

						} else {
							// 继续运行
							runnable.run();
						}

					}
				});
	}

	/**
	 * Makes no network request. One disk IO task copies the cached file to localPath and to system
	 * media storage, while another feeds the listener simulated progress and then reports finish
	 * or failure.
	 */
	private void downloadWallpaperImage(Activity activity, WallpaperData imgData) {
		if (activity == null || imgData == null) {
			return;
		}

		String imageUrl = imgData.url;
		String localPath = imgData.localPath;
		if (!StringUtils.isUrl(imageUrl) || StringUtils.isEmpty(localPath)) {
			return;
		}

		final String key = CommonUtils.generateDatabaseDownCacheKey(imageUrl, imgData.getDataid());
		// A key that is already present means a copy is running, so the view gets its last
		// progress and nothing restarts.
		if (downloadProgressMap != null && downloadProgressMap.containsKey(key)) {
			// 已经在下载
			if (viewRef != null && viewRef.get() != null) {
				viewRef.get().startDownloadVideo(downloadProgressMap.get(key));
			}
			return;
		}
		// 提示开始下载
		if (viewRef != null && viewRef.get() != null) {
			viewRef.get().startDownloadVideo(0);
		}

		if (downloadProgressMap != null) {
			// Registering the key at 0 marks the copy busy and lets DownloadCallback store later
			// percentages for it.
			downloadProgressMap.put(key, 0);
		}

		// 先从图片管理库中拷贝到目标位置
		AppExecutors.getInstance().diskIO().execute(new Runnable() {
			@Override
			public void run() {
				File source = ImageLoaderUtils.findInCache(imageUrl);
				MediaSyncUtils.copy2DestDir(source, new File(localPath));
				MediaSyncUtils.copyDownFile2StorageSysMedia(
						source, new File(CommonUtils.getImageStoragePath(imageUrl)), false, 6);
			}
		});

		// 创建一个DownloadData供更新进度等使用
		DownloadData downloadData = new DownloadData();
		downloadData.key = CommonUtils.generateDatabaseDownCacheKey(imageUrl, imgData.getDataid());
		downloadData.url = imageUrl;
		downloadData.destPath = localPath;
		// A total of 100 makes down_size the percentage. The loop reports 0, 20, 40, 60 and 80
		// about 200 ms apart and stops at 100, which the finish handler covers.
		downloadData.total_size = 100;
		downloadData.down_size = 0;
		// 模拟更新下载
		AppExecutors.getInstance().diskIO().execute(new Runnable() {
			@Override
			public void run() {
				while (downloadData.down_size < downloadData.total_size) {
					if (downloadListener != null) {
						downloadListener.onDownloadProgress(downloadData);
					}
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					downloadData.down_size += 20;
				}
				if (downloadListener != null) {
					// The copy runs in a separate task and may not be done, so it waits 500 ms
					// once more before reporting failure.
					boolean finish = FileUtils.fileExists(downloadData.destPath);
					if (finish) {
						downloadListener.onDownloadFinish(downloadData);
					} else {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						finish = FileUtils.fileExists(downloadData.destPath);
						if (finish) {
							downloadListener.onDownloadFinish(downloadData);
						} else {
							downloadListener.onDownloadFailed(downloadData, 0);
						}

					}
				}
				// Read into a local because onDestroy can null the field on another thread.
				Map<String, Integer> progressMap = downloadProgressMap;
				if (progressMap != null) {
					progressMap.remove(key);
				}
			}
		});
	}

	/**
	 * 距上次进度更新不足200毫秒时返回true
	 */
	private boolean isProgressThrottled() {
		// Example: with a last time of 1000 and now at 1150 it returns true and keeps 1000; at
		// 1250 it stores 1250 and returns false.
		long nowTime = System.currentTimeMillis();
		if ((nowTime - lastProgressTime) < 200) {
			return true;
		}
		lastProgressTime = nowTime;
		return false;
	}

	/**
	 * Receives events for every download in the manager; each handler compares the event key with
	 * the key of currentData before touching the view.
	 */
	private class DownloadCallback implements IDownloadListener {

		@Override
		public void onDownloadStart(DownloadData data) {
		}

		@Override
		public void onDownloadProgress(final DownloadData data) {
			// A zero or unknown total would divide by zero, so the event is dropped.
			if (data.total_size <= 0) {
				return;
			}
			if (viewRef == null || viewRef.get() == null) {
				return;
			}
			final int progress = Math.round(data.down_size * 100.0f / data.total_size);
			// A value of 100 always passes the throttle, so the last update is never dropped.
			if (progress < 100 && isProgressThrottled()) {
				return;
			}
			Map<String, Integer> progressMap = downloadProgressMap;
			// Only keys that are already present are updated, so real downloads never add entries.
			if (progressMap != null && progressMap.containsKey(data.key)) {
				progressMap.put(data.key, progress);
			}
			// The lock keeps currentData from changing between its null check and the key
			// comparison.
			synchronized (lock) {
				if (currentData == null) {
					return;
				}
				String key = CommonUtils.generateDatabaseDownCacheKey(getMediaUrl(currentData), currentData.getDataid());
				if (!StringUtils.equalsIgnoreCase(data.key, key)) {
					// 不是当前视频的下载进度
					return;
				}
			}
			CommonUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (viewRef == null || viewRef.get() == null) {
						return;
					}
					viewRef.get().changeSetWallpaperStyle(DOWNLOAD_STATUS_DOWNLOADING, progress);
				}
			});

		}

		@Override
		public void onDownloadFinish(final DownloadData data) {
			// 拷贝到手机存储目录下
			String mediaUrl = CommonUtils.getDatabaseKeyUrl(data.key);
			String mediaSavePath = data.destPath;
			// Counts as video when the saved path contains the video path for that URL or the user
			// video directory name.
			boolean isVideo = mediaSavePath.contains(CommonUtils.getVideoFilePath(mediaUrl))
					|| mediaSavePath.contains(EExternalFileDir.USER_VIDEO.getDirName());
			MediaSyncUtils.copyDownFile2StorageSysMedia(mediaUrl, mediaSavePath, isVideo, 7);
			// The reward ad count is decreased for any finished download while this instance is
			// alive.
			if (!destroyed) {
				RewardVideoAd.subRemainCount(isVideo ? 1001 : 1004);
			}
			if (viewRef == null || viewRef.get() == null) {
				return;
			}
			synchronized (lock) {
				if (currentData == null) {
					return;
				}
				String key = CommonUtils.generateDatabaseDownCacheKey(getMediaUrl(currentData), currentData.getDataid());
				if (!StringUtils.equalsIgnoreCase(data.key, key)) {
					// 不是当前视频的下载进度
					return;
				}
			}

			CommonUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 判断是否仅下载壁纸
					int setStyle = ConvertUtils.convertToInt(ServerConfig.getInstance().
							getConfig("vwp_setting"), 3);
					// With setting 1, finishing only shows a toast and leaves the view unchanged.
					if (setStyle == 1) {
						ToastUtils.showShort(isVideo ? "视频下载完成" : "图片下载完成");
						return;
					}

					if (viewRef == null || viewRef.get() == null) {
						return;
					}

					viewRef.get().changeSetWallpaperStyle(DOWNLOAD_STATUS_FINISH, 100);

					// Reads resetOnFinish when the runnable runs, not when the event arrived.
					if (resetOnFinish) {
						viewRef.get().requestReset(currentData);
					} else {
						ToastUtils.showShort(isVideo ? "视频下载完成，可以到我的视频桌面中查看" : "图片下载完成，可以到我的图片中查看");
					}
				}
			});

		}

		@Override
		public void onDownloadFailed(DownloadData data, int err_code) {
			// Read once into a local so the null check and the key use the same item.
			BaseData current = currentData;
			if (viewRef == null || viewRef.get() == null || current == null) {
				return;
			}
			String key = CommonUtils.generateDatabaseDownCacheKey(getMediaUrl(current), current.getDataid());
			if (!StringUtils.equalsIgnoreCase(data.key, key)) {
				// 不是当前视频的下载进度
				return;
			}
			// The toast is shown for matching failures before the view is reset to idle.
			ToastUtils.showShort("下载失败，请稍后重试。");
			CommonUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (viewRef == null || viewRef.get() == null) {
						return;
					}
					viewRef.get().changeSetWallpaperStyle(DOWNLOAD_STATUS_IDLE, 0);
				}
			});
		}

		@Override
		public void onDownloadCancel(DownloadData data) {
			// A cancel for the current item resets the view to idle; the view itself is checked
			// only inside the runnable.
			BaseData current = currentData;
			if (current == null) {
				return;
			}
			String key = CommonUtils.generateDatabaseDownCacheKey(getMediaUrl(current), current.getDataid());
			if (!StringUtils.equalsIgnoreCase(data.key, key)) {
				// 不是当前视频的下载
				return;
			}
			CommonUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (viewRef == null || viewRef.get() == null) {
						return;
					}
					viewRef.get().changeSetWallpaperStyle(DOWNLOAD_STATUS_IDLE, 0);
				}
			});
		}
	}

	/**
	 * Returns an empty string for types other than image or video, so the matching keys are built
	 * from an empty URL.
	 */
	private String getMediaUrl(BaseData mediaData) {
        String mediaUrl = "";
        if (mediaData instanceof WallpaperData) {
            mediaUrl = ((WallpaperData) mediaData).url;
        } else if (mediaData instanceof VideoData) {
            mediaUrl = ((VideoData) mediaData).url;
        }
        return mediaUrl;
    }

}
