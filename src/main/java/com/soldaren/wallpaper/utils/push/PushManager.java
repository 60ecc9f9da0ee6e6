/*
 * Registers with Xiaomi push at init and handles two kinds of incoming message. A pass-through
 * message is parsed as JSON, shown at most once per album id as a local notification, and reported
 * to statistics per source. A notification tap is parsed for its album id and launches
 * SplashActivity. Recently shown ids live in a ';'-separated preference string capped at ten
 * entries. init must run before dealWithCustomMessage, because the history is read and written
 * through the stored appContext.
 */
package com.soldaren.wallpaper.utils.push;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.utils.SPUtils;
import com.soldaren.wallpaper.ui.SplashActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public enum PushManager {
	/**
	 * The lint warning is suppressed because this singleton keeps the Context passed to init.
	 */
	@SuppressLint("StaticFieldLeak") Ins;

	public static final String VIDEODESK_MIPUSH_APP_ID = "YOUR_VIDEODESK_MIPUSH_APP_ID";
	public static final String VIDEODESK_MIPUSH_APP_KEY = "YOUR_VIDEODESK_MIPUSH_APP_KEY";

	public static final String WALLPAPER_MIPUSH_APP_ID = "YOUR_WALLPAPER_MIPUSH_APP_ID";
	public static final String WALLPAPER_MIPUSH_APP_KEY = "YOUR_WALLPAPER_MIPUSH_APP_KEY";

	private static final String TAG = "PushManager";

	/**
	 * The history is stored as album ids joined by ';', newest first.
	 */
	private static final String HISTORY_KEY = "push_histroy";
	/**
	 * Every notification reuses one id, so a new one replaces the one already in the tray.
	 */
	private static final int NOTIFICATION_ID = 1924;

	private Context appContext;

	private void registerPush(Context context) {
		// Chooses the id/key pair by which app is running.
		if (BaseApplicatoin.isWallpaperApp()) {
			MiPushClient.registerPush(context, WALLPAPER_MIPUSH_APP_ID, WALLPAPER_MIPUSH_APP_KEY);
		} else {
			MiPushClient.registerPush(context, VIDEODESK_MIPUSH_APP_ID, VIDEODESK_MIPUSH_APP_KEY);
		}

		// Forwards the push SDK's log lines to DDLog at debug level. The tag it supplies is
		// ignored.
		Logger.setLogger(context, new LoggerInterface() {
			@Override
			public void setTag(String s) {

			}

			@Override
			public void log(String content, Throwable t) {
				DDLog.d(TAG, "log: " + content);
			}

			@Override
			public void log(String content) {
				DDLog.d(TAG, "log: " + content);
			}
		});
	}

	// 检查是否已经显示过了，如果显示过了，就不再显示
	private boolean isPushShown(int pushId) {
		String historyString = SPUtils.loadPrefString(appContext, HISTORY_KEY);
		// With no history, no id counts as shown.
		if ((historyString == null) || (historyString.length() == 0)) {
			return false;
		}
		String[] historyArray = historyString.split(";");
		String pushIdString = String.valueOf(pushId);
		// Each id is compared as a string. For example, history "42;17;" splits to "42" and "17",
		// so id 17 matches.
		for (String tmp : historyArray) {
			if (pushIdString.equalsIgnoreCase(tmp)) {
				return true;
			}
		}
		return false;
	}

	public void dealWithCustomMessage(Context context, String message, String src) {
		if (context == null || message == null) {
			return;
		}

		// 第三方推送透传消息的处理
		try {
			// The message must hold push_album_id as a numeric string, plus push_title and
			// push_desp. A missing key or bad number throws, and the catch logs it, so nothing is
			// shown or counted.
			JSONObject jsonObject = new JSONObject(message);
			String albumIdString = jsonObject.getString("push_album_id");
			final int albumId = Integer.valueOf(albumIdString);

			HashMap<String, String> hashMap = new HashMap<>();
			hashMap.put("push_id", String.valueOf(albumId));

			String title = jsonObject.getString("push_title");
			String desp = jsonObject.getString("push_desp");

			if (!isPushShown(albumId)) {
				hashMap.put("show", "true");

				// A source other than "xiaomi" or "umeng" sends no statistics event, but the
				// notification is still posted.
				if ("xiaomi".equalsIgnoreCase(src)) {
					StatisticsHelper.onEvent(context, "EVENT_MIPUSH_RECEIVED", hashMap);
				} else if ("umeng".equalsIgnoreCase(src)) {
					StatisticsHelper.onEvent(context, "EVENT_UMENG_PUSH_RECEIVED", hashMap);
				}

				SPUtils.savePrefInt(context, "PUSH_ALBUM_ID", albumId);
				SPUtils.savePrefString(context, "PUSH_ALBUM_SRC", src);

				Intent intent = new Intent(context, SplashActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				NotificationCompat.Builder notificationBuilder;
				// The album channel is created before the builder uses its id.
				DDPushManager.createAlbumChannel(context);
				notificationBuilder = new NotificationCompat.Builder(context, DDPushManager.ALBUM_CHANNEL_ID)
						.setSmallIcon(CommonUtils.getLauncherIconId())
						.setContentTitle(title)
						.setContentText(desp)
						.setAutoCancel(true)
						.setContentIntent(
								PendingIntent.getActivity(context, 0, intent, 0))
						.setTicker(title);

				// Defaults to hour 10, inside the alert window, in case the calendar is null.
				int currentHour = 10;
				Calendar calendar = Calendar.getInstance();
				if (calendar != null) {
					currentHour = calendar.get(Calendar.HOUR_OF_DAY);
				}

				// 只有在7~23点之间才会提醒
				if ((currentHour >= 7) && (currentHour < 23)) {
					notificationBuilder = notificationBuilder
							.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
							.setLights(Color.BLUE, 300, 300)
							.setVibrate(new long[]{0, 300, 500, 700});
				}
				Notification notification = notificationBuilder.build();

				NotificationManager notificationManager = (NotificationManager) context.getSystemService(
						Context.NOTIFICATION_SERVICE);
				if (notificationManager != null) {
					notificationManager.notify(NOTIFICATION_ID, notification);
				}

				// The id is recorded only after the notification has been posted.
				saveToPushHistory(albumId);
			} else {
				// A repeated id only reports show=false and posts nothing.
				hashMap.put("show", "false");
				if ("xiaomi".equalsIgnoreCase(src)) {
					StatisticsHelper.onEvent(context, "EVENT_MIPUSH_RECEIVED", hashMap);
				} else if ("umeng".equalsIgnoreCase(src)) {
					StatisticsHelper.onEvent(context, "EVENT_UMENG_PUSH_RECEIVED", hashMap);
				}
			}

		} catch (Exception e) {
			DDLog.e(TAG, "dealWithCustomMessage: " + e.getMessage());
		}
	}

	/**
	 * Saves the album id to preferences and also passes it as an extra. Clear-top and single-top
	 * let an existing SplashActivity receive it.
	 */
	public void dealWithNotification(Context context, String message) {
		if (context == null || message == null) {
			return;
		}

		// 第三方推送通知栏消息处理
		try {
			JSONObject jsonObject = new JSONObject(message);
			String albumIdString = jsonObject.getString("push_album_id");
			int id = Integer.valueOf(albumIdString);
			DDLog.d("dealWithNotification", "getInt: id = " + id);
			SPUtils.savePrefInt(context, "PUSH_ALBUM_ID", id);

			Intent intent = new Intent(context, SplashActivity.class);
			intent.putExtra("push_album_id", id);

			// 在通知栏点击打开后，以新的task栈启动SplashActivity
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			DDLog.d("dealWithNotification", "startActivity");
			context.startActivity(intent);
		} catch (Exception e) {
			DDLog.e(TAG, "dealWithNotification: " + e.getMessage());
		}
	}

	public void init(@NonNull Context context) {
		appContext = context;
		// Registration uses the application context, while appContext keeps the context passed in.
		registerPush(context.getApplicationContext());
	}

	// 只保存最近10条推送记录
	private void saveToPushHistory(int id) {
		StringBuilder history;

		String historyString = SPUtils.loadPrefString(appContext, HISTORY_KEY);
		history = new StringBuilder(ConvertUtils.convertToString(historyString, ""));

		StringBuilder newHistory = new StringBuilder(String.valueOf(id) + ";" + history.toString());
		String[] historyArray = newHistory.toString().split(";");
		if (historyArray.length > 10) {
			newHistory = new StringBuilder();
			for (int i = 0; i < 10; i++) {
				newHistory.append(historyArray[i]).append(";");
			}
		}
		SPUtils.savePrefString(appContext, HISTORY_KEY, newHistory.toString());
	}
}
