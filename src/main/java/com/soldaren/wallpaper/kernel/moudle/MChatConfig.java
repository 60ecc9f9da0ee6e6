/*
 * Supplies the chat component with app-side behaviour by overriding DefaultChatConfig. IM login
 * goes through ChatHelper, and offline push payloads are read either from the MiPush message in
 * the intent extras or from PushManager. Media picking is a two-step round trip: selectMedia opens
 * LocalDataActivity for a result under selectMediaRequestCode, and the chat screen must later pass
 * that activity result to onSelectMedia, which turns the first picked item into an image or video
 * callback. Saved chat media goes to a shared storage directory when storage permission is held,
 * and to the app's external files directory otherwise.
 */
package com.soldaren.wallpaper.kernel.moudle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melnodex.componentbase.chat.config.IChatCheckListener;
import com.melnodex.componentbase.chat.config.DefaultChatConfig;
import com.melnodex.componentbase.chat.config.ISelectMediaListener;
import com.soldaren.common.utils.CacheUtils;
import com.soldaren.common.utils.PermissionUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.data.file.cache.EExternalFileDir;
import com.soldaren.wallpaper.data.file.cache.EStorageDir;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.local.LocalDataActivity;
import com.soldaren.wallpaper.ui.local.LocalDataOption;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.user.UserDetailActivity;
import com.soldaren.wallpaper.user.UserMessageActivity;
import com.soldaren.wallpaper.utils.ChatHelper;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.moudle.push.PushManager;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 聊天模块实现
 */

public class MChatConfig extends DefaultChatConfig {
	/**
	 * Ties the picker started in selectMedia to the result handled in onSelectMedia; a result with
	 * any other request code is ignored there.
	 */
	private static final int selectMediaRequestCode = 100;

	@Override
	public void checkTIMLogin(IChatCheckListener listener) {
		ChatHelper.getInstance().loginIM(listener);
	}

	@Override
	public String getMIOfflineMessage(Bundle extras) {
		// The push extras carry the MiPushMessage as a Serializable under "key_message"; if that
		// entry is missing, the method returns null before reading any message extras.
		MiPushMessage message = (MiPushMessage) extras.getSerializable("key_message");
		if (message == null) {
			return null;
		}
		Map<String, String> msgExtras = message.getExtra();
		// Only the "ext" extra is passed back, so a message without that key yields null from the
		// map.
		return msgExtras.get("ext");
	}

	@Override
	public String getSavePath(String url, boolean isVideo) {
		// An empty URL returns null. Otherwise the file name is the cache key built from the URL,
		// appended to a user video or image directory chosen by isVideo: in shared storage when
		// permission is granted, or in the app's external files directory when it is not.
		if (StringUtils.isEmpty(url)) {
			return null;
		}

		//有权限存放到我的朵朵目录
		return PermissionUtils.hasStoragePermissions() ?
				DirManager.getInstance().getStorageDir(isVideo ? EStorageDir.USER_VIDEO : EStorageDir.USER_IMAGE) + CacheUtils.generateCacheKey(url, true)
				://没权限的话使用系统的私有目录
				DirManager.getInstance().getExternalFileDir(isVideo ? EExternalFileDir.USER_VIDEO : EExternalFileDir.USER_IMAGE) + CacheUtils.generateCacheKey(url, true);
	}

	public String getUserPicUrl() {
		return WallpaperLoginUtils.getInstance().getUserPicUrl();
	}

	@Override
	public String getViVoOfflineMessage() {
		return PushManager.getInstance().getVivoIMExt();
	}

	@Override
	public boolean isChatNotify() {
		UserMessageActivity instance = UserMessageActivity.getInstance();
		// Notifications are shown unless a live UserMessageActivity reports the main page type;
		// with no instance at all the answer is true.
		return instance == null || !instance.isMainPageType();
	}

	@Override
	public void onSelectMedia(int requestType, int resultCode, Intent data, ISelectMediaListener listener) {
		if (listener == null) {
			return;
		}

		// Only a successful result for the picker request is handled; a cancelled or unrelated
		// result leaves the listener uncalled.
		if (requestType == selectMediaRequestCode && resultCode == Activity.RESULT_OK) {
			//接收返回数据
			List<BaseData> selectDatas = data.getParcelableArrayListExtra("key_select_datas");
			// Only the first item is used, which matches the picker's limit of one; a null or
			// empty list is skipped with no callback.
			if (selectDatas != null && selectDatas.size() > 0 && selectDatas.get(0) != null) {
				BaseData selectData = selectDatas.get(0);
				// Wallpaper items report their local file path as an image, and video items report
				// thumbnail, path and duration; any other BaseData subtype produces no callback.
				if (selectData instanceof WallpaperData) {
					listener.onImage(((WallpaperData) selectData).localPath);
				} else if (selectData instanceof VideoData) {
					VideoData videoData = (VideoData) selectData;
					listener.onVideo(videoData.thumb_url, videoData.path, videoData.duration);
				}
			}
		}
	}

	@Override
	public void selectMedia(Activity activity) {
		// Opens the local picker in select mode, limited to one item and without wallpaper cache
		// entries, so that the result returns under selectMediaRequestCode.
		LocalDataActivity.startForResult(activity, selectMediaRequestCode, new LocalDataOption().setPageType(LocalDataOption.EPageType.SELECT).setDataType(252).setContainWallpaperCache(false).setSelectMaxSize(1));
	}

	@Override
	public void startMainActivity(Activity activity) {
		MainActivity mainActivity = MainActivity.getInstance();

		// The main screen is started only when no MainActivity instance exists; if one is alive,
		// nothing happens.
		if (mainActivity == null) {
			MainActivity.start(activity, null);
		}
	}

	@Override
	public void sysMediaScanFile(String path, boolean isVideo) {
		CommonUtils.sysMediaScanFile(new File(path), isVideo);
	}

	@Override
	public void userIconClick(Activity activity, int suid) {
		// A UserData holding only the suid is all that is passed to open the detail screen for
		// that user.
		UserData userData = new UserData();
		userData.setSuid(suid);
		UserDetailActivity.start(activity, userData);
	}

	@Override
	public String getOPPOChannelId() {
		return "wallpaper_im";
	}
}
