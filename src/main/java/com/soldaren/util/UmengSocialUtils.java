/*
 * Wraps a social-sharing SDK helper for OAuth login, logout and web or music sharing, and reports
 * login results to user-center observers. A login runs in two stages. First, doAuth obtains an
 * authorization and stores a platform-prefixed uid in a field and in shared preferences. Then
 * loginWithPlatform fetches the profile and builds a UserInfo from that uid and the fetched name
 * and image. Each failure, cancellation or success of either stage is reported as an onLogin
 * notification carrying a login-type code, a success flag, a message and an extra code. The share
 * methods wrap their callbacks in ShareRetryListener, which turns a permission error into a
 * storage-permission request followed by a re-run of the same share call.
 */
package com.soldaren.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.soldaren.base.bean.UserInfo;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.permission.PermissionDialog;
import com.soldaren.common.share.AuthListener;
import com.soldaren.common.share.ShareException;
import com.soldaren.common.share.ShareHelper;
import com.soldaren.common.share.ShareListener;
import com.soldaren.common.share.ShareMedia;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.common.utils.UserPermissionUtils;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.core.observers.IUserCenterObserver;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class UmengSocialUtils {
	private static final String TAG = "UmengSocialUtils";

	/**
	 * Single shared instance, created lazily by getInstance(Context) and cleared by onDestroy. The
	 * no-argument getInstance returns null before the first creation and after onDestroy.
	 */
	private static UmengSocialUtils instance = null;
	/**
	 * Holds the application context, not the one passed in, and is used for toasts and preferences
	 * in callbacks that may fire after the calling activity is gone.
	 */
	private Context context = null;
	/**
	 * Written by the profile callback in loginWithPlatform and read by the syncRun runner that
	 * builds the UserInfo.
	 */
	private String userName;
	/**
	 * Set in doAuth to the platform's string form, "_", then the SDK uid; a platform printing as
	 * QQ with uid 12345 gives "QQ_12345". loginWithPlatform reads it later, so doAuth must assign
	 * it first.
	 */
	private String uid;

	private UmengSocialUtils(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Synchronized so concurrent first calls create only one instance; once an instance exists,
	 * the context argument is ignored.
	 */
	public synchronized static UmengSocialUtils getInstance(Context context) {
		if (null == instance) {
			DDLog.d(TAG, "new instance");
			instance = new UmengSocialUtils(context);
		}

		return instance;
	}
	
	public synchronized static UmengSocialUtils getInstance() {
		return instance;
	}

	// 通过第三方平台进行oauth授权登录
	public void doAuth(final Activity activity, final ShareMedia platform) {
		// 登录类型：QQ为2，微信为5，其他为0
		final int loginType = platform.equals(ShareMedia.QQ) ? 2
				: (platform.equals(ShareMedia.WEIXIN) ? 5
						: 0);

		// The loginType computed above is captured by every callback, so observers can tell QQ,
		// WEIXIN and other logins apart in onLogin.
		ShareHelper.doOauthVerify(activity, platform, new AuthListener() {
			@Override
			public void onStart(ShareMedia media) {
				DDLog.d(TAG, "doAuth start");
			}

			@Override
			public void onComplete(ShareMedia media, int action,
								   Map<String, String> info) {
				DDLog.d(TAG, "doauthverify onComplete");
				// Only a non-empty "uid" entry counts as authorized. A null map or a missing uid
				// is reported as an authorization failure and the profile fetch is never started.
				if (null != info && !TextUtils.isEmpty(info.get("uid"))) {
					DDLog.d(TAG, "uid:" + info.get("uid"));

					uid = platform.toString() + "_" + info.get("uid");

					// Persisted under "user_uid" before the profile fetch, so the uid is stored
					// even if the second stage fails.
					SharedPref.savePrefString(context, "user_uid", uid);

					// Second stage; it relies on the uid field assigned just above.
					loginWithPlatform(activity, platform);
				} else {
					DDLog.d(TAG, "doAuth, has not Authenticated");
					MessageManager.getInstance().syncNotify(
							MessageID.OBSERVER_USER_CENTER,
							new MessageManager.Caller<IUserCenterObserver>() {
								@Override
								public void call() {
									ob.onLogin(loginType, false, "授权失败", "");
								}
							});
				}
			}

			@Override
			public void onError(ShareMedia media, int action, Throwable t) {
				DDLog.d(TAG, "doAuth error");

				String msg = "";
				if (t != null) {
					msg = t.getMessage();
				}

				DDLog.d(TAG, "doAuth error, msg:" + msg);

				// Copied into a final local so the anonymous Caller can capture it. A null
				// Throwable leaves the message as an empty string.
				final String errorMessage = msg;
				MessageManager.getInstance().syncNotify(
						MessageID.OBSERVER_USER_CENTER,
						new MessageManager.Caller<IUserCenterObserver>() {
							@Override
							public void call() {
								ob.onLogin(loginType, false, errorMessage, "");
							}
						});
			}

			@Override
			public void onCancel(ShareMedia media, int action) {
				MessageManager.getInstance().syncNotify(
						MessageID.OBSERVER_USER_CENTER,
						new MessageManager.Caller<IUserCenterObserver>() {
							@Override
							public void call() {
								// A cancellation passes "0" as the extra code, while an
								// authorization failure in this method passes an empty string.
								ob.onLogin(loginType, false, "授权取消", "0");
							}
						});
			}
		});
	}

	/**
	 * 退出第三方平台的授权登录。
	 * @param activity 退出登录的fragment所属activity
	 * @param platform 要退出的平台
	 */
	public void deleteAuth(Activity activity, ShareMedia platform) {
		// The outcome is only shown as a toast. No observer is notified and the "user_uid"
		// preference is left unchanged.
		ShareHelper.deleteOauth(activity, platform, new AuthListener() {

			@Override
			public void onStart(ShareMedia platform) {}

			@Override
			public void onComplete(ShareMedia platform, int action,
								   Map<String, String> info) {
				Toast.makeText(context, "已退出登录.", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(ShareMedia platform, int action, Throwable t) {
				Toast.makeText(context, "退出登录异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel(ShareMedia platform, int action) {}
		});
	}

	/**
	 * 授权成功后，获取当前第三方平台的用户信息并更新本地用户信息
	 * @param activity 发起登录的activity
	 * @param platform 登录的平台
	 */
	private void loginWithPlatform(final Activity activity, final ShareMedia platform) {
		// 登录类型：QQ为2，微信为5，其他为0
		final int loginType = platform.equals(ShareMedia.QQ) ? 2
				: (platform.equals(ShareMedia.WEIXIN) ? 5
						: 0);

		// 获取相关授权信息
		ShareHelper.getPlatformInfo(activity, platform, new AuthListener() {
			@Override
			public void onStart(ShareMedia media) {
				DDLog.d(TAG, "getPlatformInfo start");
			}

			@Override
			public void onCancel(ShareMedia media, int action) {
				DDLog.d(TAG, "登录取消， action：" + action);
				// The SDK action code is turned into text and sent as onLogin's extra argument, so
				// observers learn which action was cancelled.
				final String actionText = "" + action;
				MessageManager.getInstance().syncNotify(
						MessageID.OBSERVER_USER_CENTER,
						new MessageManager.Caller<IUserCenterObserver>() {
							@Override
							public void call() {
								ob.onLogin(loginType, false, "登录取消", "" + actionText);
							}
						});
			}

			@Override
			public void onComplete(ShareMedia media, int action, Map<String, String> data2) {
				DDLog.d(TAG, "getPlatformInfo complete");

				String userImage = "";
				// Profile keys differ by platform. WEIXIN is read through nickname and headimgurl,
				// every other platform through screen_name and profile_image_url, and a missing
				// key becomes an empty string.
				if (platform.equals(ShareMedia.WEIXIN)) {
					// Logs every returned key/value pair, one per line, for WEIXIN only.
					StringBuilder builder = new StringBuilder();
					for (String key : data2.keySet()) {
						builder.append(key + "=" + data2.get(key) + "\r\n");
					}
					DDLog.d(TAG, builder.toString());

					userName = data2.get("nickname") == null ? "" : data2
							.get("nickname");
					userImage = data2.get("headimgurl") == null ? "" : data2
							.get("headimgurl");
				} else {
					userName = data2.get("screen_name") == null ? "" : data2
							.get("screen_name");
					userImage = data2.get("profile_image_url") == null ? ""
							: data2.get("profile_image_url");
				}

				final String imageUrl = userImage;
				// Builds a logged-in UserInfo from the uid saved in doAuth plus the fetched name
				// and image, and hands it to the user-info module. This is issued before the
				// success notification below.
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {
					@Override
					public void call() {
						UserInfo userInfo = new UserInfo();
						userInfo.setUid(uid);
						userInfo.setUserName(userName);
						userInfo.setHeadPic(imageUrl);
						// 1 表示已登录
						userInfo.setLoginStatus(1);
						userInfo.setLoginType(loginType);

						ModMgr.getUserInfoMgr().updateUserInfo(userInfo);
					}
				});

				MessageManager.getInstance().syncNotify(
						MessageID.OBSERVER_USER_CENTER,
						new MessageManager.Caller<IUserCenterObserver>() {
							@Override
							public void call() {
								ob.onLogin(loginType, true, "", "");
							}
						});
			}

			@Override
			public void onError(ShareMedia media, int action, Throwable data) {
				DDLog.d(TAG, "发生错误， action：" + action);
				final String actionText = "" + action;
				MessageManager.getInstance().syncNotify(
						MessageID.OBSERVER_USER_CENTER,
						new MessageManager.Caller<IUserCenterObserver>() {
							@Override
							public void call() {
								ob.onLogin(loginType, false, "登录错误", "" + actionText);
							}
						});
			}
		}, true);
	}

	/**
	 * Drops the context and the singleton so that the next getInstance(Context) call creates a
	 * fresh instance.
	 */
	public void onDestroy() {
		DDLog.d(TAG, "onDestroy");
		this.context = null;
		instance = null;
	}


	/**
	 * Base share listener that keeps the activity only through a WeakReference and maps SDK error
	 * codes to toasts. Each subclass supplies retry, which re-issues its original share call.
	 */
	private static abstract class ShareRetryListener implements ShareListener {
		private WeakReference<Activity> activityRef;

		ShareRetryListener(Activity activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		public void onStart(ShareMedia platform) {

		}

		@Override
		public void onResult(ShareMedia platform) {

		}

		@Override
		public void onError(ShareMedia platform, ShareException exception) {
			// Only code -3 leads to recovery. Codes -4, -2 and any other code end with a toast and
			// no retry.
			switch (exception.getCode()) {
				case -4: //QQ没有安装
					ToastUtils.showShort("分享失败，请先安装QQ");
					break;
				case -3: // 权限不足
					requestPermissionThenRetry();
					break;
				case -2: // SD卡不存在
					ToastUtils.showShort("分享失败，请安装sd卡");
					break;
				default:
					ToastUtils.showShort("分享失败");
			}
		}

		@Override
		public void onCancel(ShareMedia platform) {

		}

		/**
		 * 重试分享
		 */
		protected abstract void retry();

		/**
		 * Both the reference and its target are checked because the activity may already have been
		 * collected; in that case no permission request is made.
		 */
		private void requestPermissionThenRetry() {
			if (activityRef == null) {
				return;
			}

			final Activity activity = activityRef.get();
			if (activity == null) {
				return;
			}

			UserPermissionUtils.requestStoragePermission(activity, new UserPermissionUtils.PermissionListener() {
				@Override
				public String getReasonText() {
					return PermissionDialog.ACTION_MESSAGE_QQ_SHARE;
				}

				@Override
				public String getDeniedText() {
					return "qq分享需要使用存储权限，请您授予该权限";
				}

				@Override
				public void onGranted(List<String> permissions) {
					// The activity is read again after the grant because it may have been
					// collected while the dialog was open. retry runs only while the activity is
					// still reachable.
					if (activityRef != null) {
						Activity activity = activityRef.get();
						if (activity != null) {
							ToastUtils.showShort("分享中...");
							retry();
						}
					}
				}

				@Override
				public void onDenied(List<String> permissions) {
					// ignore
				}
			});
		}
	}

	public void shareApp(final Activity activity, ShareMedia platform) {
		// The platform name is appended as the ddfrom query value, so each share target gets its
		// own link.
		String url = "http://www.ringtone.example/share/shareRedirect.php?prod=ring&ddfrom=" + platform.name();
		String shareLog = "两亿人都在用的免费手机铃声App，百万铃声随意换，移动彩铃炫不停，一键下载使用。" + url;
		String shareGog = shareLog;
		String shareText = "两亿人都在用的免费手机铃声App，百万铃声随意换，移动彩铃炫不停，一键下载使用。" + url;
		String sharePic = "http://cdn.ringtone.example/ringres/software/ring/ar/icon114.png";
		String shareTitle = "铃声多多";
		// For WEIXIN_CIRCLE, the title becomes the full promotional text plus link instead of the
		// app name.
		if (platform == ShareMedia.WEIXIN_CIRCLE) {
			shareGog = "两亿人都在用的免费手机铃声App，百万铃声随意换，移动彩铃炫不停，一键下载使用。" + url;
			shareTitle = shareGog;
		}
		// retry calls shareApp again with the same activity and platform, so a granted permission
		// replays the identical share.
		ShareHelper.shareWeb(activity, platform, new ShareRetryListener(activity) {
			@Override
			protected void retry() {
				shareApp(activity, platform);
			}
		}, shareText, url, shareTitle, sharePic, shareLog);
	}

	public void shareCustomContent(final Activity activity,
                                   String shareTitle, String shareDesc, String shareImg, String shareUrl, ShareMedia platform) {
		String afterFix;
		// Picks the separator so the ddfrom parameter is well formed whether or not the link
		// already has a query: "a/p" becomes "a/p?ddfrom=QQ" and "a/p?x=1" becomes
		// "a/p?x=1&ddfrom=QQ". shareUrl must be non-null.
		if (shareUrl.contains("?")) {
			afterFix = "&ddfrom=";
		} else {
			afterFix = "?ddfrom=";
		}
		String shareUrl1 = shareUrl + afterFix + platform.name();
		String shareLog = shareUrl1;
		String shareText = shareDesc + shareUrl1;
		String sharePic = shareImg;
		String title;
		if (platform == ShareMedia.WEIXIN_CIRCLE) {
			title = shareDesc + shareUrl1;
		} else {
			title = shareTitle;
		}
		// The tagged link is passed as the URL argument, and the description plus link fills both
		// text arguments.
		ShareHelper.shareWeb(activity, platform, new ShareRetryListener(activity) {
			@Override
			protected void retry() {
				shareCustomContent(activity, shareTitle, shareDesc, shareImg, shareUrl, platform);
			}
		}, shareText, shareLog, title, sharePic, shareText);
	}

	/**
	 * 分享音乐
	 */
	public void shareRing(final Activity activity, String ringName, String ringRid, String sharePic, String musicUrl, ShareMedia platform) {
		// The ring id and platform name form the landing link, which is also appended to the share
		// text.
		String shareLog = "http://www.ringtone.example/share/index.html?ddsid=" + ringRid + "&ddsrc=" + platform.name();
		String shareText = "分享手机铃声 " +  "  “" + ringName + "”  " +  "来自  @铃声多多 ，快来听听吧！ 试听地址>> " + shareLog;

		// retry replays shareRing with the same six arguments, so a permission grant repeats the
		// exact share.
		ShareHelper.shareMusic(activity, platform, new ShareRetryListener(activity) {
			@Override
			protected void retry() {
				shareRing(activity, ringName, ringRid, sharePic, musicUrl, platform);
			}
		}, musicUrl, ringName, "http://cdn.ringtone.example/ringres/software/ring/ar/icon114.png", shareText, shareLog);
	}

}
