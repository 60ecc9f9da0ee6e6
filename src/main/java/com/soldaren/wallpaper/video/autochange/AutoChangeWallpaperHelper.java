package com.soldaren.wallpaper.video.autochange;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.CacheUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.wallpaper.kernel.Constant;
import com.soldaren.wallpaper.list.AutoChangeImageList;
import com.soldaren.wallpaper.list.AutoChangeLiveWallpaperList;
import com.soldaren.wallpaper.list.BaseAutoChangeList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.CurrentLiveWallpaperParamsData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.video.LiveWallpaperModule;
import com.soldaren.wallpaper.video.service.LiveWallpaperService;

/**
 * 内置动态壁纸的自动换壁纸：按当前播放模式从自动换壁纸列表中取下一个，写入参数后让服务刷新。
 * 定时切换的开关通过广播通知 AutoChangeWallpaperService。
 */
public class AutoChangeWallpaperHelper {
	private static final String TAG = AutoChangeWallpaperHelper.class.getSimpleName();

	public static final String ACTION_AUTO_CHANGE_MESSAGE = "auto_change_service_message_handing_action";
	public static final String KEY_ACTION = "key_action";
	public static final int ACTION_START_SERVICE = 1;
	public static final int ACTION_CLOSE_SERVICE = 2;

	/**
	 * 一个壁纸可能同时有多个定时器（壁纸引擎和图片引擎各一个），同一时刻的多次触发只切换一次
	 */
	private static final long MIN_CHANGE_INTERVAL_MS = 1000;
	private static long lastChangeTime = -MIN_CHANGE_INTERVAL_MS;

	/**
	 * 当前为图片壁纸，且选择了按时间切换
	 */
	public static boolean isImageChangeForTimeType() {
		CurrentLiveWallpaperParamsData params = CurrentLiveWallpaperParamsData.getInstance();
		return params.getCurrentMediaType() == LiveWallpaperModule.MEDIA_TYPE_IMAGE && params.getImagePlayMode() > 0;
	}

	/**
	 * 当前为图片壁纸，且选择了显示桌面时切换
	 */
	public static boolean isImageChangeForShowType() {
		CurrentLiveWallpaperParamsData params = CurrentLiveWallpaperParamsData.getInstance();
		return params.getCurrentMediaType() == LiveWallpaperModule.MEDIA_TYPE_IMAGE && params.getImagePlayMode() < 0;
	}

	public static void startService() {
		sendServiceMessage(ACTION_START_SERVICE);
	}

	public static void closeService() {
		sendServiceMessage(ACTION_CLOSE_SERVICE);
	}

	private static void sendServiceMessage(int action) {
		Context context = BaseApplication.getContext();
		if (context == null) {
			return;
		}
		Intent intent = new Intent(ACTION_AUTO_CHANGE_MESSAGE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(KEY_ACTION, action);
		context.sendBroadcast(intent);
	}

	/**
	 * 切换到自动换壁纸列表中的下一个壁纸
	 *
	 * @return 是否切换成功
	 */
	public static boolean autoChangeOneWallpaper() {
		long now = SystemClock.uptimeMillis();
		if (now >= lastChangeTime && now - lastChangeTime < MIN_CHANGE_INTERVAL_MS) {
			return false;
		}
		lastChangeTime = now;
		CurrentLiveWallpaperParamsData params = CurrentLiveWallpaperParamsData.getInstance();
		int mediaType = params.getCurrentMediaType();
		BaseAutoChangeList list;
		if (mediaType == LiveWallpaperModule.MEDIA_TYPE_IMAGE) {
			list = (AutoChangeImageList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_AUTO_CHANGE_IMAGE_LIST);
		} else {
			list = (AutoChangeLiveWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_AUTO_CHANGE_LIVE_WALLPAPER_LIST);
		}
		if (list == null || list.getListSize() == 0) {
			return false;
		}

		BaseData baseData;
		if (params.getMode() == Constant.MODE_RANDOM) {
			// 随机模式
			baseData = list.getListData((int) (Math.random() * list.getListSize()));
		} else {
			baseData = list.findNext(ConvertUtils.convertToInt(params.getVideoId(), 0), params.getPath());
		}
		if (baseData == null) {
			return false;
		}

		String path = null;
		if (baseData instanceof WallpaperData) {
			path = ((WallpaperData) baseData).localPath;
		} else if (baseData instanceof VideoData) {
			path = ((VideoData) baseData).path;
		}
		if (!FileUtils.fileExists(path)) {
			return false;
		}

		int id = baseData.getDataid();
		if (id == 0) {
			id = CacheUtils.generateLocalDataID(path);
		}
		DDLog.d(TAG, "autoChangeOneWallpaper: " + path);
		params.setVideoId(String.valueOf(id));
		params.setPath(path);
		params.setMediaType(mediaType);
		LiveWallpaperModule.writeSimpleLiveWallpaperParams();

		int index = list.indexOf(baseData);
		if (mediaType == LiveWallpaperModule.MEDIA_TYPE_IMAGE) {
			AutoChangeImageList.setCurrentIndex(index);
		} else {
			AutoChangeLiveWallpaperList.setCurrentIndex(index);
		}

		// 服务收到命令后重新读取参数并刷新壁纸
		Context context = BaseApplication.getContext();
		try {
			context.startService(new Intent(context, LiveWallpaperService.class));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
