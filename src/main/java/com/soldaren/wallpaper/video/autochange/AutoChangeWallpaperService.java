/*
 * Drives timed wallpaper changes with one Handler message. The constructor registers a broadcast
 * receiver and calls startService, which queues a change after the play-mode interval in minutes
 * (at least 30 seconds) and stores when it was scheduled. When the message fires, the handler
 * changes one wallpaper and then calls AutoChangeWallpaperHelper.startService. lockScreenOn
 * reschedules from the stored time, so the remaining wait carries over screen-off periods.
 * onDestroy nulls the handler and receiver, after which the scheduling methods return early.
 */
package com.soldaren.wallpaper.video.autochange;

import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.log.DDLog;
import com.soldaren.wallpaper.model.CurrentLiveWallpaperParamsData;

public class AutoChangeWallpaperService {
	private static final String TAG = AutoChangeWallpaperService.class.getSimpleName();

	private static final int MIN_INTERVAL_MS = 30 * 1000;
	private static final int MSG_CHANGE_WALLPAPER = 1;
	/**
	 * A no-argument Handler binds to the constructing thread's Looper, so this class must be built
	 * on a thread that has one.
	 */
	private Handler handler = new ChangeMessageHandler();
	private AutoChangeMessageReceiver receiver = new AutoChangeMessageReceiver(AutoChangeWallpaperService.this);

	public AutoChangeWallpaperService() {
		IntentFilter autoChangeFilter = new IntentFilter();
		autoChangeFilter.addAction("auto_change_service_message_handing_action");
		try {
			// A registration failure is only printed; the timer still starts.
			BaseApplication.getContext().registerReceiver(receiver, autoChangeFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}

		startService();
	}

	public void closeService() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * 锁屏亮了的时候会收到消息
	 */
	public void lockScreenOn() {
		DDLog.d(TAG, "lockScreenOn");
		if (!AutoChangeWallpaperHelper.isImageChangeForTimeType()) {
			return;
		}

		// 屏幕亮起时检查一下上次切换时间
		// 如果发现已经到下次切换时间，立即切换
		// 如果距离上次切换时间不够，按照剩下的时间设置定时器。
		long lastInterval = (long)(CurrentLiveWallpaperParamsData.getInstance().getImagePlayMode()*60*1000);
		if (lastInterval <= 0) {
			return;
		}

		if (handler == null) {
			return;
		}
		long changeMessageTime = CurrentLiveWallpaperParamsData.getInstance().getChangeMessageTime();
		long nowTime = System.currentTimeMillis();
		long intervalTime = nowTime - changeMessageTime;
		long delayTime = 0;
		// Example: with a 300000 ms interval scheduled 120000 ms ago, the delay is 180000. After
		// 400000 ms it stays 0 and the change fires at once. The stored time is not updated here.
		if (intervalTime < lastInterval) {
			delayTime = lastInterval - intervalTime;
		}
		DDLog.d(TAG, "autoChangeTime == " + lastInterval + " intervalTime == " + intervalTime + " delayTime == " + delayTime);
		// Clearing first leaves at most one pending change.
		handler.removeCallbacksAndMessages(null);
		Message msg = new Message();
		msg.what = MSG_CHANGE_WALLPAPER;
		handler.sendMessageDelayed(msg, delayTime);
	}

	public void onDestroy() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			// With the handler null, later startService and lockScreenOn calls return without
			// scheduling.
			handler = null;
		}
		if (receiver != null) {
			try {
				BaseApplication.getContext().unregisterReceiver(receiver);
				receiver.onDestroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
			receiver = null;
		}
	}

	public void startService() {
		// 仅在按时间切换图片时启动定时器
		if (!AutoChangeWallpaperHelper.isImageChangeForTimeType()) {
			return;
		}

		if (handler == null) {
			return;
		}
		handler.removeCallbacksAndMessages(null);
		Message msg = new Message();
		msg.what = MSG_CHANGE_WALLPAPER;

		// 切换间隔以分钟为单位，最短30秒
		long originTime = (long)(CurrentLiveWallpaperParamsData.getInstance().getImagePlayMode() * 60 * 1000);
		if (originTime < MIN_INTERVAL_MS) {
			originTime = MIN_INTERVAL_MS;
		}
		final long realTime = originTime;
		handler.sendMessageDelayed(msg, realTime);
		// Recorded after queuing; lockScreenOn measures elapsed time from this value.
		CurrentLiveWallpaperParamsData.getInstance().setChangeMessageTime(System.currentTimeMillis());
	}

	private static class ChangeMessageHandler extends Handler {
		@Override
		public void handleMessage(@NonNull Message msg) {
			super.handleMessage(msg);
			// The mode is rechecked on delivery, so a message queued before timed changes were
			// turned off does nothing.
			if (msg.what == MSG_CHANGE_WALLPAPER && AutoChangeWallpaperHelper.isImageChangeForTimeType()) {
				AutoChangeWallpaperHelper.autoChangeOneWallpaper();
				AutoChangeWallpaperHelper.startService();
			}
		}
	}
}
