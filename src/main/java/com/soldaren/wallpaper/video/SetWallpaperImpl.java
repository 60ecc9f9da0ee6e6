package com.soldaren.wallpaper.video;

import android.app.Activity;

import com.soldaren.common.permission.PermissionDialog;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.PermissionUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.controller.video.SetVideoWallpaper;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.CurrentLiveWallpaperParamsData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 旧版 SetWallpaperController 使用的视频壁纸设置：在 SetVideoWallpaper 之上，
 * 增加旧路径文件的处理（交给界面拷贝）、存储权限检查和设置成功的统计。
 */
public class SetWallpaperImpl extends SetVideoWallpaper {

	public interface ISetVideoWallpaper extends SetVideoWallpaper.ISetVideoWallpaper {
		/**
		 * 数据记录的本地路径已不存在，但按 url 下载的文件存在，需要先拷贝回记录的路径
		 */
		void handleLegacyFile(Builder builder);
	}

	private final WeakReference<ISetVideoWallpaper> guiRef;

	public SetWallpaperImpl(ISetVideoWallpaper gui) {
		super(gui);
		guiRef = new WeakReference<>(gui);
	}

	@Override
	public void setVideoWallpaper(Builder builder) {
		if (builder != null && isLegacyFile(builder.mediaData)) {
			ISetVideoWallpaper gui = guiRef.get();
			if (gui != null) {
				gui.handleLegacyFile(builder);
				return;
			}
		}
		super.setVideoWallpaper(builder);
	}

	private boolean isLegacyFile(BaseData data) {
		if (data == null || data.getDataid() <= 0) {
			return false;
		}
		String oldPath;
		String newPath;
		if (data instanceof VideoData) {
			oldPath = ((VideoData) data).path;
			newPath = CommonUtils.getVideoFilePath(((VideoData) data).url);
		} else if (data instanceof WallpaperData) {
			oldPath = ((WallpaperData) data).localPath;
			newPath = CommonUtils.getImageFilePath(((WallpaperData) data).url);
		} else {
			return false;
		}
		return !StringUtils.isEmpty(oldPath) && !oldPath.equals(newPath)
				&& !FileUtils.fileExists(oldPath) && FileUtils.fileExists(newPath);
	}

	/**
	 * 获得存储权限后执行 runnable，被拒绝时只提示
	 */
	public void checkStoragePermission(Activity activity, Runnable runnable) {
		if (activity == null || runnable == null) {
			return;
		}
		PermissionUtils.requestStoragePermission(activity,
				PermissionDialog.ACTION_MESSAGE_SAVE_TO_PHOTOS, new PermissionUtils.PermissionListener() {
					@Override
					public void onGranted(List<String> permissions, boolean immediate) {
						DirManager.getInstance().checkStorageDir();
						runnable.run();
					}

					@Override
					public void onDenied(List<String> permissions, boolean alwaysDenied) {
						ToastUtils.showShort("开启存储权限才能设置壁纸哦");
					}
				});
	}

	public void logLiveWallpaperSetSuccess() {
		UmengEvent.logLiveWallpaperServiceSetWallpaperSuccess(
				CurrentLiveWallpaperParamsData.getInstance().getMediaType());
	}
}
