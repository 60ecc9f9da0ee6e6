/*
 * Reads a numbered action from the launching Intent's "key_action" extra, carries it out, and
 * records one statistics event naming that action. Setting actions copy one Intent extra into the
 * shared CurrentLiveWallpaperParamsData singleton. Navigation actions relaunch this app's own
 * launch intent with the action and extras forwarded. Previous and next actions pick an item from
 * one of the auto-change lists held by WallpaperListManager, store its id, path and media type in
 * the singleton, then send the full parameter set to the plugin as an ACTION_CHANGE_VIDEO Bundle.
 * Most handlers call finish() themselves, so the activity does its work in onCreate without
 * setting any content view.
 */
package com.soldaren.wallpaper.video.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.melnodex.componentbase.lockscreen.LockScreenComponent;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.utils.CacheUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.wallpaper.kernel.Constant;
import com.soldaren.wallpaper.list.AutoChangeImageList;
import com.soldaren.wallpaper.list.AutoChangeLiveWallpaperList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.CurrentLiveWallpaperParamsData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.video.LiveWallpaperModule;

import java.util.ArrayList;
import java.util.HashMap;

public class PluginMessageHandlingActivity extends Activity {
	/**
	 * Tag passed to every DDLog call in this class.
	 */
	private static final String className = PluginMessageHandlingActivity.class.getSimpleName();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// Requested before super.onCreate and before any content is set, because Android rejects
		// window feature requests once content exists; with the fullscreen flag below, the
		// activity shows no title or status bar while it briefly runs.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Intent intent = getIntent();
		// A missing extra yields -1, which matches no case, so the default branch finishes at once
		// and reports "unknow".
		int action = intent.getIntExtra("key_action", -1);
		HashMap<String, String> statApi = new HashMap<>();
		switch (action) {
			case Constant.ACTION_CHANGE_MODE:
				changeMode(intent);
				statApi.put("action", "change_mode");
				break;
			case Constant.ACTION_CHANGE_VOICE:
				changeVoice(intent);
				statApi.put("action", "change_voice");
				break;
			// requestLast and requestNext can return early on an empty list, no pick or a missing
			// file without calling finish(), so finish() is called here as well to make sure the
			// activity still closes.
			case Constant.ACTION_REQUEST_LAST:
				requestLast(intent);
				finish();
				statApi.put("action", "request_last");
				break;
			case Constant.ACTION_REQUEST_NEXT:
				requestNext(intent);
				finish();
				statApi.put("action", "request_next");
				break;
			case Constant.ACTION_REQUEST_ADD:
				requestAdd(intent);
				statApi.put("action", "request_add");
				break;
			case Constant.ACTION_BROUGHT_TO_FRONT:
				broughtToFront(intent);
				statApi.put("action", "brought_to_front");
				break;
			// 打开“为您推荐”视频列表
			case Constant.ACTION_OPEN_RECOMMEND_VIDEO_LIST:
				openRecommendVideoList(intent);
				statApi.put("action", "open_commend_video_list");
				break;
			case Constant.ACTION_REQUEST_OPEN_VIDEO_LOCK_SCREEN_PAGE:
				requestOpenVideoLockScreenPage(intent);
				statApi.put("action", "request_open_video_lock_screen_page");
				break;
			// 切换图片壁纸播放模式
			case Constant.ACTION_CHANGE_IMAGE_PLAY_MODE:
				changeImagePlayMode(intent);
				statApi.put("action", "change_image_play_mode");
				break;
			// 切换视频适配比例
			case Constant.ACTION_CHANGE_VIDEO_RATIO:
				changeVideoRatio(intent);
				statApi.put("action", "change_video_ratio");
				break;
			// 开关锁屏的实现
			case Constant.ACTION_CHANGE_LOCK_SCREEN_ENABLE:
				changeLockScreenEnable(intent);
				statApi.put("action", "change_lock_sceen_enable");
				break;
			default:
				statApi.put("action", "unknow");
				finish();
				break;
		}
		// Sent for every action, unknown ones included, after the handler has run; the map holds a
		// single "action" entry.
		StatisticsHelper.onEvent(this, "EVENT_PLUGIN_MESSAGE",
				statApi);
	}

	/**
	 * Paired StatisticsHelper calls here and in onResume bracket the time the activity is in the
	 * foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		DDLog.d(className, "onPause");
		StatisticsHelper.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		DDLog.d(className, "onResume");
		StatisticsHelper.onResume(this);
	}

	private void changeMode(Intent intent) {
		DDLog.d(className, "changeMode: start");
		// A missing extra falls back to MODE_ORDER; the value is stored without a check, and
		// requestLast and requestNext match no case for a mode they don't know, so they send
		// nothing.
		int mode = intent.getIntExtra("key_params_mode", Constant.MODE_ORDER);
		CurrentLiveWallpaperParamsData.getInstance().setMode(mode);
		finish();
		DDLog.d(className, "changeMode: end");
	}

	private void changeVoice(Intent intent) {
		DDLog.d(className, "changeVoice: start");
		// A missing extra means voice off.
		boolean hasVoice = intent.getBooleanExtra("key_params_has_voice", false);
		CurrentLiveWallpaperParamsData.getInstance().setHasVoice(hasVoice);
		finish();
		DDLog.d(className, "changeVoice: end");
	}

	private void requestLast(Intent intent) {
		DDLog.d(className, "requestLast: start");
		// 获取当前的参数信息
		int currentMediaType = LiveWallpaperModule.getCurrentMediaType();
		int currentMode = CurrentLiveWallpaperParamsData.getInstance().getMode();

		// Find last item in wallpaper list.
		MelnodexList list = null;
		BaseData baseData = null;
		// A mode other than order, looper or random, or a media type other than video or image,
		// leaves baseData null and ends at the null check below.
		switch (currentMode) {
			case Constant.MODE_ORDER:
			case Constant.MODE_LOOPER:
				if (currentMediaType == LiveWallpaperModule.MEDIA_TYPE_VIDEO) { // 当前为视频壁纸
					list = (AutoChangeLiveWallpaperList) WallpaperListManager
							.getInstance().getWallpaperList(
									WallpaperListManager.LID_AUTO_CHANGE_LIVE_WALLPAPER_LIST);
					// Returning on an empty list keeps findLast from running on nothing and keeps
					// the random index below from being computed against a size of zero.
					if (list.getListSize() == 0) {
						return;
					}
					// The current item is described by its id, parsed from the singleton's string
					// with 0 passed as the fallback, together with its stored path.
					baseData = ((AutoChangeLiveWallpaperList) list).findLast(
							ConvertUtils.convertToInt(CurrentLiveWallpaperParamsData.getInstance()
									.getVideoId(), 0),
							CurrentLiveWallpaperParamsData.getInstance().getPath());
				} else if (currentMediaType == LiveWallpaperModule.MEDIA_TYPE_IMAGE) { // 当前为图片壁纸
					list = (AutoChangeImageList) WallpaperListManager.getInstance()
							.getWallpaperList(WallpaperListManager.LID_AUTO_CHANGE_IMAGE_LIST);
					if (list.getListSize() == 0) {
						return;
					}
					baseData = ((AutoChangeImageList) list).findLast(
							ConvertUtils.convertToInt(CurrentLiveWallpaperParamsData.getInstance()
									.getVideoId(), 0),
							CurrentLiveWallpaperParamsData.getInstance().getPath());
				}
				break;
			case Constant.MODE_RANDOM:
				if (currentMediaType == LiveWallpaperModule.MEDIA_TYPE_VIDEO) {
					list = (AutoChangeLiveWallpaperList) WallpaperListManager
							.getInstance().getWallpaperList(
									WallpaperListManager.LID_AUTO_CHANGE_LIVE_WALLPAPER_LIST);
					if (list.getListSize() == 0) {
						return;
					}
					// Math.random() lies in [0, 1), so with 5 items a draw of 0.999 gives 4.995,
					// truncated to 4; the index never reaches the size. The current item is not
					// excluded, so the same item can be picked again.
					int randomIndex = (int) (Math.random() * list.getListSize());
					baseData = (BaseData) list.getListData(randomIndex);
				} else if (currentMediaType == LiveWallpaperModule.MEDIA_TYPE_IMAGE) {
					list = (AutoChangeImageList) WallpaperListManager.getInstance()
							.getWallpaperList(WallpaperListManager.LID_AUTO_CHANGE_IMAGE_LIST);
					if (list.getListSize() == 0) {
						return;
					}
					int randomIndex = (int) (Math.random() * list.getListSize());
					baseData = (BaseData) list.getListData(randomIndex);
				}
				break;
		}

		if (baseData == null) {
			return;
		}

		// Find origin file for the video path.
		String path = null;
		// WallpaperData and VideoData keep their file in different fields; any other BaseData
		// subclass leaves path null.
		if (baseData instanceof WallpaperData) {
			path = ((WallpaperData) baseData).localPath;
		} else if (baseData instanceof VideoData) {
			path = ((VideoData) baseData).path;
		}
		// Nothing is changed or sent unless the chosen item's file exists locally, so the
		// singleton keeps describing the previous item.
		if (!FileUtils.fileExists(path)) {
			return;
		}

		// Compute defaultId for the video path.
		int defaultId = baseData.getDataid();
		// An item whose data id is 0 gets an id derived from its path by CacheUtils; an item with
		// id 1234 keeps 1234.
		if (defaultId == 0) {
			defaultId = CacheUtils.generateLocalDataID(path);
		}

		// The singleton is updated before the Bundle is built because every Bundle field below is
		// read back from it.
		CurrentLiveWallpaperParamsData.getInstance().setVideoId(String.valueOf(defaultId));
		CurrentLiveWallpaperParamsData.getInstance().setPath(path);
		CurrentLiveWallpaperParamsData.getInstance().setMediaType(currentMediaType);

		Bundle bundle = new Bundle();
		// The plugin always receives ACTION_CHANGE_VIDEO, not the previous or next action itself;
		// the chosen item travels in the params, and the owner string depends only on
		// BaseApplication.isWallpaperApp().
		bundle.putInt("key_action", Constant.ACTION_CHANGE_VIDEO);
		if (BaseApplication.isWallpaperApp()) {
			bundle.putString("key_params_plugin_owner", "plugin_owner_wallpaper");
		} else {
			bundle.putString("key_params_plugin_owner", "plugin_owner_videodesk");
		}
		// Besides the new id, path and media type, the Bundle carries the singleton's unchanged
		// voice, mode, log URL and video ratio values, so the plugin gets the full current
		// parameter set.
		bundle.putString("key_params_video_id", CurrentLiveWallpaperParamsData.getInstance()
				.getVideoId());
		bundle.putString("key_params_path", CurrentLiveWallpaperParamsData.getInstance().getPath());
		bundle.putInt("key_params_media_type", CurrentLiveWallpaperParamsData.getInstance()
				.getMediaType());
		bundle.putBoolean("key_params_has_voice", CurrentLiveWallpaperParamsData.getInstance()
				.isHasVoice());
		bundle.putInt("key_params_mode", CurrentLiveWallpaperParamsData.getInstance().getMode());
		bundle.putString("key_params_log_url", CurrentLiveWallpaperParamsData.getInstance()
				.getLogUrl());
		bundle.putBoolean("key_params_change_video_ratio", CurrentLiveWallpaperParamsData
				.getInstance().isKeepVideoRatio());
		// A failed send is only logged; the singleton has already been changed, so it then names
		// an item the plugin was not told about.
		boolean success = CommonUtils.sendMessageToPlugin(bundle);
		if (!success) {
			DDLog.d(className, "requestLast: error");
		}
		finish();
		DDLog.d(className, "requestLast: end");
	}

	/**
	 * Follows the same steps as requestLast, with findNext in place of findLast for the order and
	 * looper modes; the random branches pick the same way, so changes to one method usually need
	 * the same change in the other.
	 */
	private void requestNext(Intent intent) {
		DDLog.d(className, "requestNext: start");
		// 获取当前的参数信息
		int currentMediaType = LiveWallpaperModule.getCurrentMediaType();
		int currentMode = CurrentLiveWallpaperParamsData.getInstance().getMode();
		MelnodexList orderList = null;
		MelnodexList randomList = null;
		BaseData baseData = null;
		switch (currentMode) {
			case Constant.MODE_ORDER:
			case Constant.MODE_LOOPER:
				if (currentMediaType == LiveWallpaperModule.MEDIA_TYPE_VIDEO) { // 视频壁纸
					orderList =
							(AutoChangeLiveWallpaperList) WallpaperListManager
									.getInstance()
									.getWallpaperList(
											WallpaperListManager.LID_AUTO_CHANGE_LIVE_WALLPAPER_LIST);
					if (orderList.getListSize() == 0) {
						return;
					}
					baseData =
							((AutoChangeLiveWallpaperList) orderList).findNext(
									ConvertUtils.convertToInt(
											CurrentLiveWallpaperParamsData.getInstance()
													.getVideoId(), 0),
									CurrentLiveWallpaperParamsData.getInstance().getPath());
				} else if (currentMediaType == LiveWallpaperModule.MEDIA_TYPE_IMAGE) { // 图片壁纸
					orderList = (AutoChangeImageList) WallpaperListManager.getInstance()
							.getWallpaperList(WallpaperListManager.LID_AUTO_CHANGE_IMAGE_LIST);
					if (orderList.getListSize() == 0) {
						return;
					}
					baseData =
							((AutoChangeImageList) orderList).findNext(
									ConvertUtils.convertToInt(
											CurrentLiveWallpaperParamsData.getInstance()
													.getVideoId(), 0),
									CurrentLiveWallpaperParamsData.getInstance().getPath());
				}
				break;
			case Constant.MODE_RANDOM:
				if (currentMediaType == LiveWallpaperModule.MEDIA_TYPE_VIDEO) { // 视频壁纸
					orderList =
							(AutoChangeLiveWallpaperList) WallpaperListManager
									.getInstance()
									.getWallpaperList(
											WallpaperListManager.LID_AUTO_CHANGE_LIVE_WALLPAPER_LIST);
					if (orderList.getListSize() == 0) {
						return;
					}
					// In the random video branch the pick is read through orderList; randomList is
					// used only by the image branch.
					int randomIndex = (int) (Math.random() * orderList.getListSize());
					baseData = (BaseData) orderList.getListData(randomIndex);
				} else if (currentMediaType == LiveWallpaperModule.MEDIA_TYPE_IMAGE) { // 图片壁纸
					randomList = (AutoChangeImageList) WallpaperListManager.getInstance()
							.getWallpaperList(WallpaperListManager.LID_AUTO_CHANGE_IMAGE_LIST);
					if (randomList.getListSize() == 0) {
						return;
					}
					int randomIndex = (int) (Math.random() * randomList.getListSize());
					baseData = (BaseData) randomList.getListData(randomIndex);
				}
				break;
		}

		if (baseData == null) {
			return;
		}

		// Find origin file for the video path.
		String path = null;
		if (baseData instanceof WallpaperData) {
			path = ((WallpaperData) baseData).localPath;
		} else if (baseData instanceof VideoData) {
			path = ((VideoData) baseData).path;
		}
		if (!FileUtils.fileExists(path)) {
			return;
		}

		// Compute defaultId for the video path.
		int defaultId = baseData.getDataid();
		if (defaultId == 0) {
			defaultId = CacheUtils.generateLocalDataID(path);
		}

		CurrentLiveWallpaperParamsData.getInstance().setVideoId(String.valueOf(defaultId));
		CurrentLiveWallpaperParamsData.getInstance().setPath(path);
		CurrentLiveWallpaperParamsData.getInstance().setMediaType(currentMediaType);

		Bundle bundle = new Bundle();
		bundle.putInt("key_action", Constant.ACTION_CHANGE_VIDEO);
		if (BaseApplication.isWallpaperApp()) {
			bundle.putString("key_params_plugin_owner", "plugin_owner_wallpaper");
		} else {
			bundle.putString("key_params_plugin_owner", "plugin_owner_videodesk");
		}
		bundle.putString("key_params_video_id", CurrentLiveWallpaperParamsData.getInstance()
				.getVideoId());
		bundle.putString("key_params_path", CurrentLiveWallpaperParamsData.getInstance().getPath());
		bundle.putInt("key_params_media_type", CurrentLiveWallpaperParamsData.getInstance()
				.getMediaType());
		bundle.putBoolean("key_params_has_voice", CurrentLiveWallpaperParamsData.getInstance()
				.isHasVoice());
		bundle.putInt("key_params_mode", CurrentLiveWallpaperParamsData.getInstance().getMode());
		bundle.putString("key_params_log_url", CurrentLiveWallpaperParamsData.getInstance()
				.getLogUrl());
		bundle.putBoolean("key_params_change_video_ratio", CurrentLiveWallpaperParamsData
				.getInstance().isKeepVideoRatio());
		boolean success = CommonUtils.sendMessageToPlugin(bundle);
		if (!success) {
			DDLog.d(className, "requestNext: error");
		}
		finish();
		DDLog.d(className, "requestNext: end");
	}

	private void requestAdd(Intent intent) {
		DDLog.d(className, "requestAdd: start");
		// The launch intent of this app's own package; when it is null nothing is started and the
		// activity just finishes.
		Intent launchIntent =
				getPackageManager().getLaunchIntentForPackage(
						BaseApplication.getContext().getPackageName());
		if (launchIntent != null) {
			// The same action constant is forwarded under the same key, so the launched activity
			// receives the request that reached this one.
			launchIntent.putExtra("key_action", Constant.ACTION_REQUEST_ADD);
			try {
				// Any exception from startActivity is caught and printed; finish() below runs
				// either way.
				startActivity(launchIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		finish();
		DDLog.d(className, "requestAdd: end");
	}

	/**
	 * 带到前台
	 */
	private void broughtToFront(Intent intent) {
		DDLog.d(className, "broughtToFront: start");
		Intent launchIntent =
				getPackageManager().getLaunchIntentForPackage(
						BaseApplication.getContext().getPackageName());
		if (launchIntent != null) {
			// Same relaunch as requestAdd, differing only in the forwarded action.
			launchIntent.putExtra("key_action", Constant.ACTION_BROUGHT_TO_FRONT);
			try {
				startActivity(launchIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		finish();
		DDLog.d(className, "broughtToFront: end");
	}

	// 打开“为您推荐”视频列表
	private void openRecommendVideoList(Intent intent) {
		DDLog.d(className, "openRecommendVideoList: start");
		Intent launchIntent =
				getPackageManager().getLaunchIntentForPackage(
						BaseApplication.getContext().getPackageName());
		if (launchIntent != null) {
			// 获取点击位置，和视频列表
			String listJson = intent.getStringExtra("key_params_video_list");
			ArrayList<VideoData> videoList =
					GsonUtils.jsonToList(listJson, VideoData.class);
			if (videoList != null) {
				launchIntent.putExtra("key_action", Constant.ACTION_OPEN_RECOMMEND_VIDEO_LIST);
				launchIntent.putParcelableArrayListExtra("key_params_video_list", videoList);
				// The clicked position is copied as is, with -1 when the extra is absent.
				launchIntent.putExtra("key_params_position",
						intent.getIntExtra("key_params_position", -1));
				try {
					startActivity(launchIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
		finish();
		DDLog.d(className, "openRecommendVideoList: end");
	}

	private void requestOpenVideoLockScreenPage(Intent intent) {
		DDLog.d(className, "requestOpenVideoLockScreenPage: start");
		DDLog.d(className, "requestOpenVideoLockScreenPage: end");
	}

	// 切换图片壁纸播放模式
	private void changeImagePlayMode(Intent intent) {
		DDLog.d(className, "changeImagePlayMode: start");
		// -1.f is stored when the extra is missing; no range check is made here.
		float mode = intent.getFloatExtra("key_params_image_play_mode", -1.f);
		CurrentLiveWallpaperParamsData.getInstance().setImagePlayMode(mode);
		finish();
		DDLog.d(className, "changeImagePlayMode: end");
	}

	private void changeVideoRatio(Intent intent) {
		DDLog.d(className, "changeVideoRatio: start");
		// A missing extra means the ratio is not kept.
		boolean keepRatio = intent.getBooleanExtra("key_params_change_video_ratio", false);
		CurrentLiveWallpaperParamsData.getInstance().setKeepVideoRatio(keepRatio);
		finish();
		DDLog.d(className, "changeVideoRatio: end");
	}

	// 开关锁屏的实现
	private void changeLockScreenEnable(Intent intent) {
		DDLog.d(className, "changeLockScreenEnable: start");
		// When the extra is true, the lock screen service is closed through LockScreenComponent
		// before the flag is stored; false only stores the flag.
		boolean lockScreenEnable = intent.getBooleanExtra(
				"key_params_change_lock_screen_enable", false);
		if (lockScreenEnable) {
			LockScreenComponent.Ins.service().closeLockScreenService(PluginMessageHandlingActivity.this);
		}
		CurrentLiveWallpaperParamsData.getInstance().setLockScreenEnable(lockScreenEnable);
		finish();
		DDLog.d(className, "changeLockScreenEnable: end");
	}
}
