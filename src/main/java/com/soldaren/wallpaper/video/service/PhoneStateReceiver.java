package com.soldaren.wallpaper.video.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * 来电、去电时静音视频壁纸，通话结束后恢复
 */
public class PhoneStateReceiver extends BroadcastReceiver {

	private final VideoWallpaperEngineImpl engine;

	public PhoneStateReceiver(VideoWallpaperEngineImpl engine) {
		this.engine = engine;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (engine == null || intent == null) {
			return;
		}
		if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
			engine.setRinging(true);
		} else {
			String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
				engine.setRinging(false);
			} else if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)
					|| TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
				engine.setRinging(true);
			}
		}
		engine.changeVoiceState();
	}
}
