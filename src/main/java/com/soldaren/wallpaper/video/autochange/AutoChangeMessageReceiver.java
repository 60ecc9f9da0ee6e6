package com.soldaren.wallpaper.video.autochange;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收 AutoChangeWallpaperHelper 发出的定时切换开关消息，转给 AutoChangeWallpaperService
 */
public class AutoChangeMessageReceiver extends BroadcastReceiver {

	private AutoChangeWallpaperService service;

	public AutoChangeMessageReceiver(AutoChangeWallpaperService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (service == null || intent == null) {
			return;
		}
		int action = intent.getIntExtra(AutoChangeWallpaperHelper.KEY_ACTION, -1);
		switch (action) {
			case AutoChangeWallpaperHelper.ACTION_START_SERVICE:
				service.startService();
				break;
			case AutoChangeWallpaperHelper.ACTION_CLOSE_SERVICE:
				service.closeService();
				break;
			default:
				break;
		}
	}

	public void onDestroy() {
		service = null;
	}
}
