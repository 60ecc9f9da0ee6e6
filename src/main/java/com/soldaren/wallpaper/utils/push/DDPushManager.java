/*
 * Turns incoming push payloads into album notifications or app launches, and starts the device
 * maker's push service and its token upload. Callers must run init once with a context before
 * anything else, because initPushServices, prepareThirdPushToken, isAlbumPushed and
 * recordPushHistory all read appContext. Pass-through messages go through dealWithCustomMessage,
 * which checks a short album-id history kept in shared preferences, posts a local notification for
 * a new album and then records it. Tapped notifications go through dealWithNotification, which
 * opens SplashActivity directly. Tokens obtained in prepareThirdPushToken are handed to
 * ThirdPushTokenMgr, which stores and uploads them.
 */
package com.soldaren.wallpaper.utils.push;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;

import com.heytap.msp.push.HeytapPushManager;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessaging;
import com.meizu.cloud.pushsdk.PushManager;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.utils.DeviceUtils;
import com.soldaren.common.utils.SPUtils;
import com.soldaren.wallpaper.ui.SplashActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 推送管理类
 */
public enum DDPushManager {
	/**
	 * The single enum constant means every caller shares one appContext and one push history.
	 */
	Ins; // 实例
	private static final String TAG = "PushManager";

	/**
	 * Set by init and kept for the life of the process; it holds whatever context init received.
	 */
	@SuppressLint("StaticFieldLeak")
	private Context appContext;
	public final static String WALLPAPER_MIPUSH_APP_ID = PrivateConstants.XM_PUSH_APPID;
	public final static String WALLPAPER_MIPUSH_APP_KEY = PrivateConstants.XM_PUSH_APPKEY;

	public final static String VIDEODESK_MIPUSH_APP_ID = "YOUR_VIDEODESK_MIPUSH_APP_ID";
	public final static String VIDEODESK_MIPUSH_APP_KEY = "YOUR_VIDEODESK_MIPUSH_APP_KEY";

	/**
	 * Preference key for the history string, a ";"-separated list of album ids with the newest
	 * first, for example "8;7;".
	 */
	private final static String PUSH_HISTORY_KEY = "push_histroy";
	/**
	 * The id is fixed, so a newer album notification replaces the one still shown instead of
	 * stacking beside it.
	 */
	private final static int NOTIFICATION_ID = 1924;
	final static String ALBUM_CHANNEL_ID = "album_push";

	/**
	 * 解析推送的专辑消息，未推送过的专辑显示通知并记录
	 *
	 * @param msg     推送包的内容
	 * @param channel 推送通道
	 */
	public void dealWithCustomMessage(Context context, String msg, String channel) {
		if (context == null || msg == null)
			return;

		try {
			JSONObject jsonObject = new JSONObject(msg);
			// The id arrives as a JSON string. A missing key or non-numeric text throws, and the
			// catch below ends the call with no notification and no statistics event.
			int albumId = Integer.valueOf(jsonObject.getString("push_album_id"));
			Map<String, String> branch = new HashMap<String, String>();
			branch.put("push_id", String.valueOf(albumId));
			String pushTitle = jsonObject.getString("push_title");
			String pushDesp = jsonObject.getString("push_desp");


			// This is the duplicate check. With history "8;7;", a repeated push for album 7 only
			// sends the statistics event with show=false.
			if (!isAlbumPushed(albumId)) {
				// 没有推送过该专辑
				branch.put("show", "true");
				if ("xiaomi".equalsIgnoreCase(channel)) {
					StatisticsHelper.onEvent(context, "EVENT_MIPUSH_RECEIVED", branch);
				} else if ("umeng".equalsIgnoreCase(channel)) {
					StatisticsHelper.onEvent(context, "EVENT_UMENG_PUSH_RECEIVED", branch);
				}
				// These values are saved before the notification is built, so the latest album id
				// and its channel are in preferences even if posting fails later.
				SPUtils.savePrefInt(context, "PUSH_ALBUM_ID", albumId);
				SPUtils.savePrefString(context, "PUSH_ALBUM_SRC", channel);
				Intent spIntent = new Intent(context, SplashActivity.class);
				spIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				spIntent.putExtra("push_album_id", albumId);
				// On Android O and later a notification whose channel does not exist is not shown,
				// so the channel is created on every message. Re-creating an existing id does not
				// add a second channel.
				createAlbumChannel(context);
				// The PendingIntent uses request code 0 with FLAG_UPDATE_CURRENT, so one pending
				// intent is reused and its extras are replaced. A tap therefore opens the most
				// recent album id.
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ALBUM_CHANNEL_ID)
						.setSmallIcon(CommonUtils.getLauncherIconId())
						.setContentTitle(pushTitle)
						.setContentText(pushDesp)
						.setAutoCancel(true)
						.setContentIntent(PendingIntent.getActivity(context, 0, spIntent, PendingIntent.FLAG_UPDATE_CURRENT))
						.setTicker(pushTitle);

				// 在晚上11点至次日早7点的时间，不加载默认铃声
				int hour = 10;
				Calendar now = Calendar.getInstance();
				if (now != null) {
					hour = now.get(Calendar.HOUR_OF_DAY);
				}
				// Sound, light and vibration are added only from 07:00 to 22:59. At 23:00 or 06:59
				// the notification is posted without them. The default of 10 is used only if no
				// Calendar is obtained.
				if (hour >= 7 && hour < 23) {
					// The vibration pattern waits 0 ms, vibrates 300 ms, pauses 500 ms, then
					// vibrates 700 ms.
					builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
							.setLights(Color.BLUE, 300, 300)
							.setVibrate(new long[]{0, 300, 500, 700});
				}
				Notification notification = builder.build();
				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				if (notificationManager != null) {
					notificationManager.notify(NOTIFICATION_ID, notification);
				}

				// The album is recorded only after notify. A message that throws earlier is not
				// marked as pushed, so a later copy can still show.
				recordPushHistory(albumId);
			} else {
				// 已推送过该专辑
				branch.put("show", "false");
				if ("xiaomi".equalsIgnoreCase(channel)) {
					StatisticsHelper.onEvent(context, "EVENT_MIPUSH_RECEIVED", branch);
				} else if ("umeng".equalsIgnoreCase(channel)) {
					StatisticsHelper.onEvent(context, "EVENT_UMENG_PUSH_RECEIVED", branch);
				}
			}
		} catch (Exception e) {
			// Any parse or posting error is logged and swallowed, and the caller gets no signal.
			DDLog.e(TAG, "dealWithCustomMessage: " + e.getMessage());
		}
	}

	/**
	 * 处理推送的通知栏消息
	 *
	 * @param msg 推送包的内容
	 */
	public void dealWithNotification(Context context, String msg) {
		if (context == null || msg == null)
			return;

		try {
			JSONObject jsonObject = new JSONObject(msg);
			int albumId = Integer.valueOf(jsonObject.getString("push_album_id"));
			DDLog.d("dealWithNotification", "getInt: id = " + albumId);
			// The id is parsed as in dealWithCustomMessage. It is saved and the splash screen
			// opens at once, without reading or updating the push history.
			SPUtils.savePrefInt(context, "PUSH_ALBUM_ID", albumId);

			Intent intent = new Intent(context, SplashActivity.class);
			// NEW_TASK is required because the context may not be an activity. CLEAR_TOP with
			// SINGLE_TOP reuses a SplashActivity already on top and delivers the id as a new
			// intent instead of stacking another copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("push_album_id", albumId);
			DDLog.d("dealWithNotification", "startActivity");
			context.startActivity(intent);
		} catch (Exception e) {
			DDLog.e(TAG, "dealWithNotification: " + e.getMessage());
		}
	}

	public void init(@NonNull Context context) {
		appContext = context;
		initPushServices();
	}

	/**
	 * 初始化各厂商推送服务
	 */
	private void initPushServices() {
		try {
			// The Heytap SDK is initialised on every device before the maker branch, since
			// prepareThirdPushToken later asks it isSupportPush.
			HeytapPushManager.init(appContext, true);
			// Only the first matching maker check runs, so the order decides which service starts
			// if more than one check would match.
			if (DeviceUtils.isXiaomi()) {
				MiPushClient.registerPush(appContext, WALLPAPER_MIPUSH_APP_ID, WALLPAPER_MIPUSH_APP_KEY);
			} else if (DeviceUtils.isHuawei()) {
				HmsMessaging.getInstance(appContext).turnOnPush().addOnCompleteListener(new OnCompleteListener<Void>() {
					@Override
					public void onComplete(Task<Void> task) {
						if (task.isSuccessful()) {
							DDLog.i(TAG, "huawei turnOnPush Complete");
						} else {
							DDLog.e(TAG, "huawei turnOnPush failed: ret=" + task.getException().getMessage());
						}
					}
				});
			} else if (DeviceUtils.isMeizu()) {
				PushManager.register(appContext, PrivateConstants.MZ_PUSH_APPID, PrivateConstants.MZ_PUSH_APPKEY);
			} else if (DeviceUtils.isVivo()) {
				PushClient.getInstance(appContext).initialize();
			} else {
				HeytapPushManager.isSupportPush();
			}
		} catch (Exception e) {
			// Startup failures of any SDK are printed and swallowed so that init returns normally.
			e.printStackTrace();
		}
	}

	/**
	 * 获取厂商推送token并上传
	 */
	public void prepareThirdPushToken() {
		// Any token already stored from an earlier call is uploaded first. With none stored, the
		// call only logs.
		ThirdPushTokenMgr.getInstance().setPushTokenToTIM();
		if (DeviceUtils.isHuawei()) {
			// getToken blocks while it fetches the token, so it runs on its own thread. The token
			// is then stored and uploaded from that thread.
			new Thread() {
				@Override
				public void run() {
					try {
						String appId = AGConnectServicesConfig.fromContext(appContext).getString("client/app_id");
						String token = HmsInstanceId.getInstance(appContext).getToken(appId, "HCM");
						DDLog.i(TAG, "huawei get token:" + token);
						if (!TextUtils.isEmpty(token)) {
							ThirdPushTokenMgr.getInstance().setThirdPushToken(token);
							// 上传token
							ThirdPushTokenMgr.getInstance().setPushTokenToTIM();
						}
					} catch (ApiException ex) {
						DDLog.e(TAG, "huawei get token failed, " + ex);
					}
				}
			}.start();
		} else if (DeviceUtils.isVivo()) {
			DDLog.i(TAG, "vivo support push: " + PushClient.getInstance(appContext).isSupport());
			PushClient.getInstance(appContext).turnOnPush(new IPushActionListener() {
				@Override
				public void onStateChanged(int i) {
					// State 0 is treated as success; only then is the registration id read, stored
					// and uploaded.
					if (i == 0) {
						String regId = PushClient.getInstance(appContext).getRegId();
						DDLog.i(TAG, "vivopush open vivo push success regId = " + regId);
						ThirdPushTokenMgr.getInstance().setThirdPushToken(regId);
						// 上传token
						ThirdPushTokenMgr.getInstance().setPushTokenToTIM();
					} else {
						DDLog.i(TAG, "vivopush open vivo push fail state = " + i);
					}
				}
			});
		} else if (HeytapPushManager.isSupportPush()) {
			// For other devices that report Heytap support, the private-message channel is created
			// first. Registration then reports its id to OPPOPushImpl.onRegister, which stores and
			// uploads it.
			OPPOPushImpl oppoPush = new OPPOPushImpl();
			oppoPush.createNotificationChannel(appContext);
			HeytapPushManager.register(appContext, PrivateConstants.OPPO_PUSH_APPKEY, PrivateConstants.OPPO_PUSH_APPSECRET, oppoPush);
		}
	}

	static void createAlbumChannel(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (nm != null) {
				nm.createNotificationChannel(new NotificationChannel(ALBUM_CHANNEL_ID, "专辑推送", NotificationManager.IMPORTANCE_DEFAULT));
			}
		}
	}

	/**
	 * 检查某专辑是否已经被推送过了
	 *
	 * @param albumId 专辑id
	 * @return true，已经推送过；false：没有推送过
	 */
	private boolean isAlbumPushed(int albumId) {
		// The history is read through appContext, so init must have run first.
		String record = SPUtils.loadPrefString(appContext, PUSH_HISTORY_KEY);
		if (record == null || record.length() == 0)
			return false;

		// split drops the trailing empty piece, so "8;7;" gives ["8","7"].
		String[] albumIds = record.split(";");
		String curId = String.valueOf(albumId);
		for (String id : albumIds) {
			if (curId.equalsIgnoreCase(id)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 记录已推送过的专辑id，只记录10个
	 *
	 * @param albumId 专辑id
	 */
	private void recordPushHistory(int albumId) {
		// The new id is prepended. Starting from empty history, album 7 gives "7;", and then album
		// 8 gives "8;7;".
		StringBuilder builder = new StringBuilder(ConvertUtils.convertToString(SPUtils.loadPrefString(appContext, PUSH_HISTORY_KEY), ""));
		builder = new StringBuilder(String.valueOf(albumId) + ";" + builder.toString());

		String[] idArray = builder.toString().split(";");
		// With ten stored ids, a new one makes eleven pieces. Only the first ten are rebuilt,
		// which drops the oldest: adding 11 to "10;9;...;1;" keeps "11;10;...;2;".
		if (idArray.length > 10) {
			builder = new StringBuilder();
			for (int i = 0; i < 10; ++i) {
				builder.append(idArray[i]).append(";");
			}
		}

		SPUtils.savePrefString(appContext, PUSH_HISTORY_KEY, builder.toString());
	}
}
