/*
 * Receives the Heytap push callbacks for the registration that DDPushManager.prepareThirdPushToken
 * starts, and sets up the notification channel for offline private messages. onRegister passes the
 * registration id to ThirdPushTokenMgr and uploads it; the other callbacks only log.
 */
package com.soldaren.wallpaper.utils.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.heytap.msp.push.callback.ICallBackResultService;
import com.soldaren.common.log.DDLog;

public class OPPOPushImpl implements ICallBackResultService {

	private static final String TAG = "OPPOPushImpl";
	/**
	 * On Android O and later this creates channel "wallpaper_im" at default importance. Earlier
	 * versions have no channels, so nothing is done there.
	 */
	public void createNotificationChannel(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel chatChannel = new NotificationChannel("wallpaper_im", "私信", NotificationManager.IMPORTANCE_DEFAULT);
			chatChannel.setDescription("私信离线推送通知");
			// 注册通知通道
			NotificationManager systemService = context.getSystemService(NotificationManager.class);
			if (systemService != null) {
				systemService.createNotificationChannel(chatChannel);
			}
		}
	}

	@Override
	public void onRegister(int responseCode, String registerID) {
		DDLog.i(TAG, "onRegister responseCode: " + responseCode + " registerID: " + registerID);
		// The id is stored and uploaded whatever responseCode is. If it is null or empty,
		// setPushTokenToTIM only logs.
		ThirdPushTokenMgr.getInstance().setThirdPushToken(registerID);
		ThirdPushTokenMgr.getInstance().setPushTokenToTIM();
	}

	@Override
	public void onUnRegister(int responseCode) {
		DDLog.i(TAG, "onUnRegister responseCode: " + responseCode);
	}

	@Override
	public void onGetPushStatus(int responseCode, int status) {
		DDLog.i(TAG, "onGetPushStatus responseCode: " + responseCode + " status: " + status);
	}

	@Override
	public void onGetNotificationStatus(int responseCode, int status) {
		DDLog.i(TAG, "onGetNotificationStatus responseCode: " + responseCode + " status: " + status);
	}

	@Override
	public void onSetPushTime(int responseCode, String s) {
		DDLog.i(TAG, "onSetPushTime responseCode: " + responseCode + " s: " + s);
	}
}
