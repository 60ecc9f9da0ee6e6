package com.soldaren.wallpaper.video.wallpaper;

import android.app.Activity;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.CacheUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.list.AutoChangeImageList;
import com.soldaren.wallpaper.list.AutoChangeLiveWallpaperList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.CurrentLiveWallpaperParamsData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.MediaSyncUtils;
import com.soldaren.wallpaper.video.LiveWallpaperModule;
import com.soldaren.wallpaper.video.LiveWallpaperUtils;
import com.soldaren.wallpaper.video.PluginHelper;

/**
 * 设置壁纸的流程：文件已下载后，依次检查是否提示安装/升级插件、是否选择声音模式，
 * 然后加入自动换壁纸列表并交给 LiveWallpaperModule 设置。需要用户选择的步骤交给 UI 处理，
 * UI 处理完后用同一个 Builder 重新开始流程。
 */
public class SetWallpaperFlowImpl {
	private static final String TAG = SetWallpaperFlowImpl.class.getSimpleName();

	public interface ISetWallpaperFlow {
		BaseData getCurrentMediaData();

		void showInstallWPPluginDialog(Builder builder);

		void showSelectSoundModeDialog(Builder builder);

		void updatePluginVersion(Builder builder);

		/**
		 * 文件在旧的存储位置，拷贝到新路径后继续流程
		 */
		void handleLegacyFile(Builder builder, String imagePath, String copyPath);

		void setWallpaperSuccess();
	}

	/**
	 * 一次设置的参数，流程的各步骤会修改并复用同一个对象
	 */
	public static final class Builder {
		public Activity activity;
		public BaseData mediaData;
		public boolean hasVoice;
		public boolean lockScreenEnable;
		public boolean isSetPlugin;
		public boolean selectSoundMode;
		public boolean tryInstallPlugin;

		public Builder setActivity(Activity activity) {
			this.activity = activity;
			return this;
		}

		public Builder setMediaData(BaseData mediaData) {
			this.mediaData = mediaData;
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

	private ISetWallpaperFlow flowListener;
	private SetWallpaperController.OnSetWallpaperListener setWallpaperListener;

	public void setISetVideoWallpaper(ISetWallpaperFlow listener) {
		this.flowListener = listener;
	}

	public void setSetWallpaperListener(SetWallpaperController.OnSetWallpaperListener listener) {
		this.setWallpaperListener = listener;
	}

	public void onDestroy() {
		flowListener = null;
		setWallpaperListener = null;
	}

	/**
	 * 开始设置，调用前文件需已下载
	 */
	public void startSetFlow(Builder builder) {
		if (builder == null || builder.mediaData == null) {
			return;
		}
		Activity activity = builder.activity;
		if (activity == null || activity.isFinishing()) {
			return;
		}

		boolean isVideo = builder.mediaData instanceof VideoData;
		if (!isVideo && !(builder.mediaData instanceof WallpaperData)) {
			return;
		}

		String url = isVideo ? ((VideoData) builder.mediaData).url : ((WallpaperData) builder.mediaData).url;
		String path = isVideo ? ((VideoData) builder.mediaData).path : ((WallpaperData) builder.mediaData).localPath;
		if (StringUtils.isEmpty(path)) {
			path = isVideo ? CommonUtils.getVideoStoragePath(url) : CommonUtils.getImageStoragePath(url);
		}

		// 文件还在旧的存储位置，先拷贝到新位置
		if (!FileUtils.fileExists(path)) {
			String legacyPath = isVideo ? CommonUtils.getVideoFilePath(url) : CommonUtils.getImageFilePath(url);
			if (FileUtils.fileExists(legacyPath) && flowListener != null) {
				flowListener.handleLegacyFile(builder, legacyPath, path);
			}
			return;
		}

		// 2 表示不走插件相关的提示
		int setStyle = ServerConfig.getInt("vwp_setting", 3);

		// 是否提示安装壁纸插件
		if (setStyle != 2 && builder.tryInstallPlugin && PluginHelper.getPluginVersionCode() < 100) {
			int remindEnable = ServerConfig.getInt("wpplugin_install_remind_enable", 0);
			if (remindEnable != 1 || AppDepend.Ins.provideDataManager().getPluginInstallRemindEnable() == 0) {
				if (flowListener != null) {
					flowListener.showInstallWPPluginDialog(builder);
				}
				return;
			}
		}

		if (builder.selectSoundMode && isVideo) {
			if (flowListener != null) {
				flowListener.showSelectSoundModeDialog(builder);
			}
			return;
		}

		// 图片壁纸，插件不支持图片时提示升级插件
		if (!isVideo && setStyle != 2 && builder.isSetPlugin && PluginHelper.checkPluginSupportImageUpdate()) {
			int updateRemind = ServerConfig.getInt("image_wpplugin_update_remind_enable", 0);
			if (updateRemind != 1 || AppDepend.Ins.provideDataManager().getImagePluginUpdateRemindEnable() == 0) {
				if (flowListener != null) {
					flowListener.updatePluginVersion(builder);
				}
				return;
			}
			// 已选择不再提示升级，按普通壁纸设置
			builder.isSetPlugin = false;
		}

		// 拷贝到系统相册目录
		MediaSyncUtils.copyDownFile2StorageSysMedia(url, path, isVideo, isVideo ? 4 : 5);

		// 加入自动换壁纸列表
		if (isVideo) {
			AutoChangeLiveWallpaperList list = (AutoChangeLiveWallpaperList) WallpaperListManager.getInstance()
					.getWallpaperList(WallpaperListManager.LID_AUTO_CHANGE_LIVE_WALLPAPER_LIST);
			int index = list.addData(builder.mediaData);
			if (index >= 0) {
				AutoChangeLiveWallpaperList.setCurrentIndex(index);
				AutoChangeLiveWallpaperList.updatePluginCommonList();
			}
		} else {
			AutoChangeImageList list = (AutoChangeImageList) WallpaperListManager.getInstance()
					.getWallpaperList(WallpaperListManager.LID_AUTO_CHANGE_IMAGE_LIST);
			int index = list.addData(builder.mediaData);
			if (index >= 0) {
				AutoChangeImageList.setCurrentIndex(index);
				AutoChangeImageList.updatePluginCommonList();
			}
		}

		CurrentLiveWallpaperParamsData params = CurrentLiveWallpaperParamsData.getInstance();
		// 本地资源 id 为 0，按文件路径生成 id
		String liveId = builder.mediaData.getDataid() != 0 ? String.valueOf(builder.mediaData.getDataid())
				: String.valueOf(CacheUtils.generateLocalDataID(path));
		DDLog.d(TAG, "startSetFlow: path = " + path);
		LiveWallpaperModule.setLiveWallpaper(activity, path, builder.hasVoice, liveId, params.getMode(),
				isVideo ? LiveWallpaperModule.MEDIA_TYPE_VIDEO : LiveWallpaperModule.MEDIA_TYPE_IMAGE,
				params.isKeepVideoRatio(), builder.lockScreenEnable, builder.isSetPlugin,
				new LiveWallpaperUtils.OnSetLiveWallpaperListener() {
					@Override
					public void onSetLiveWallpaperSuccess() {
						if (flowListener != null) {
							flowListener.setWallpaperSuccess();
						}
						if (setWallpaperListener != null) {
							setWallpaperListener.onSetWallpaperSuccess();
						}
					}

					@Override
					public void onSetLiveWallpaperError() {
						DDLog.d(TAG, "onSetLiveWallpaperError");
					}
				});
	}
}
