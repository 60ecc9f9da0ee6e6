package com.soldaren.wallpaper.utils.push;

import android.text.TextUtils;

import com.melnodex.componentbase.chat.ChatComponent;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.DeviceUtils;

/**
 * Keeps the one current push token, from whichever maker service supplied it, and uploads it
 * through ChatComponent's setOfflinePushConfig with the id for the device's maker. Callers first
 * call setThirdPushToken and then setPushTokenToTIM. Uploading before any token is set only logs.
 */
public class ThirdPushTokenMgr {

	private static final String TAG = "ThirdPushTokenMgr";

	/**
	 * Holds the latest token; each set replaces the previous one. It is null until the first set.
	 */
	private String thirdPushToken;
	// 是否使用 Google FCM 推送
	public static final boolean USER_GOOGLE_FCM = false;

	/**
	 * The holder class delays creating the instance until the first getInstance call. JVM class
	 * initialisation makes that creation happen only once, even across threads.
	 */
	private static class InstanceHolder {
		private final static ThirdPushTokenMgr INSTANCE = new ThirdPushTokenMgr();
	}

	public static ThirdPushTokenMgr getInstance(){
		return InstanceHolder.INSTANCE;
	}

	public String getThirdPushToken() {
		return thirdPushToken;
	}

	public void setPushTokenToTIM() {
		String token = ThirdPushTokenMgr.getInstance().getThirdPushToken();
		// A null or empty token ends the call here without any upload.
		if (TextUtils.isEmpty(token)) {
			DDLog.i(TAG, "setPushTokenToTIM third token is empty");
			return;
		}
		// The maker checks run in order and only the first match uploads. A device that matches
		// none uploads nothing.
		if (DeviceUtils.isXiaomi()) {
			ChatComponent.Ins.service().setOfflinePushConfig(PrivateConstants.XM_PUSH_BUZID, token);
		} else if (DeviceUtils.isHuawei()) {
			ChatComponent.Ins.service().setOfflinePushConfig(PrivateConstants.HW_PUSH_BUZID, token);
		} else if (DeviceUtils.isMeizu()) {
			ChatComponent.Ins.service().setOfflinePushConfig(PrivateConstants.MZ_PUSH_BUZID, token);
		} else if (DeviceUtils.isOppo()) {
			ChatComponent.Ins.service().setOfflinePushConfig(PrivateConstants.OPPO_PUSH_BUZID, token);
		} else if (DeviceUtils.isVivo()) {
			ChatComponent.Ins.service().setOfflinePushConfig(PrivateConstants.VIVO_PUSH_BUZID, token);
		}
	}

	public void setThirdPushToken(String token) {
		thirdPushToken = token;
	}
}
