/*
 * Keeps the signed-in user's profile in a process-wide singleton and runs login and logout. A
 * third-party login goes through ShareHelper into ShareLoginCallback, which builds a UserData and
 * passes it to realLogin. Phone login builds the UserData directly and also calls realLogin. When
 * the server succeeds, realLogin calls the origin, follow, cloud-merge, plugin, push, chat and
 * skin helpers, then the OnLoginListener. updateUserData replaces and saves the cached profile and
 * broadcasts a status event; the getters read that cache and return neutral values unless isLogin
 * holds.
 */
package com.soldaren.wallpaper.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.melnodex.componentbase.chat.ChatComponent;
import com.melnodex.componentbase.chat.config.IChatCheckListener;
import com.soldaren.common.AppExecutors;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.share.AuthListener;
import com.soldaren.common.share.ShareHelper;
import com.soldaren.common.share.ShareMedia;
import com.soldaren.common.skin.SkinManager;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.view.DDTipToast;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.userinfo.UserInfoMgr;
import com.soldaren.wallpaper.data.db.GreenDaoManager;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.list.UserMessagePostList;
import com.soldaren.wallpaper.list.UserOriginWallpaperList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.manager.ChatHelper;
import com.soldaren.wallpaper.manager.CloudManager;
import com.soldaren.wallpaper.manager.CollectManager;
import com.soldaren.wallpaper.manager.FollowManager;
import com.soldaren.wallpaper.manager.MessageManager;
import com.soldaren.wallpaper.manager.OriginManager;
import com.soldaren.wallpaper.manager.UserDataManager;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.UserWithdrawData;
import com.soldaren.wallpaper.model.coin.OrderData;
import com.soldaren.wallpaper.model.medal.MedalData;
import com.soldaren.wallpaper.model.vip.VipInfoData;
import com.soldaren.wallpaper.skin.SkinHelper;
import com.soldaren.wallpaper.ui.setting.BindPhoneActivity;
import com.soldaren.wallpaper.utils.push.PushHelper;
import com.soldaren.wallpaper.video.LiveWallpaperModule;

import java.util.List;
import java.util.Map;

public class WallpaperLoginUtils {
	private static final String LOG_TAG = "WallpaperLoginUtils";
	/**
	 * Volatile so that the double-checked locking in getInstance never hands out a reference to a
	 * half-built instance.
	 */
	private static volatile WallpaperLoginUtils instance;
	/**
	 * Cached profile of the current user, loaded from the local cache at construction; logout sets
	 * it to null through updateUserData.
	 */
	private UserData userData;
	/**
	 * Bundle key of the event_user_status_changed event; its value is the operation passed to
	 * updateUserData, such as OPER_LOGOUT.
	 */
	public static final String KEY_USER_STATUS_CHANGED_OPER = "key_user_status_changed";
	public static final String KEY_USER_MESSAGE_CHANGED_OPER = "key_user_message_changed";

	public static final String OPER_LOGIN = "oper_login";
	public static final String OPER_LOGOUT = "oper_logout";
	public static final String OPER_EDIT = "oper_edit";

	private WallpaperLoginUtils() {
		// Loading the cache and pushing it to UserInfoMgr here keeps both holders in agreement
		// from the first getInstance call.
		userData = UserDataManager.loadCacheUserData();
		UserInfoMgr.getInstance().updateUserData(userData);
	}

	/**
	 * Only one login dialog exists in the whole process; it is static and touched only by the two
	 * synchronized methods below.
	 */
	private static ProgressDialog loginDialog;

	public static synchronized void closeLoginDialog() {
		if (loginDialog != null && loginDialog.isShowing()) {
			// The field is cleared before dismiss, so a later showLoginDialog builds a new dialog
			// instead of reusing the one being dismissed.
			ProgressDialog waitDialog = loginDialog;
			loginDialog = null;

			waitDialog.dismiss();
		}
	}

	public static synchronized void showLoginDialog(Activity context) {
		// A finishing activity gets no dialog, because showing a window for an activity that is
		// going away can throw a bad-token error.
		if (context.isFinishing()) {
			return;
		}
		// The dialog is reused only for the same owner activity. For example, two calls from
		// activity A show one dialog; a later call from B dismisses A's dialog and builds a new
		// one owned by B.
		if (loginDialog == null || loginDialog.getOwnerActivity() != context) {
			if (loginDialog != null && loginDialog.isShowing()) {
				loginDialog.dismiss();
			}
			loginDialog = new ProgressDialog(context);
			loginDialog.setOwnerActivity(context);
			// Cancelable, so the user can back out of the wait with the back key.
			loginDialog.setCancelable(true);
			loginDialog.setIndeterminate(false);
			loginDialog.setTitle("");
			loginDialog.setMessage("正在登录，请稍候...");
		}
		loginDialog.show();
	}

	public static WallpaperLoginUtils getInstance() {
		// The first check skips the lock on the common path; the second, inside the lock, stops
		// two threads from each building an instance.
		if (instance == null) {
			synchronized (WallpaperLoginUtils.class) {
				if (instance == null) {
					instance = new WallpaperLoginUtils();
				}
			}
		}
		return instance;
	}

	/**
	 * 第三方平台登录
	 */
	public void login(@NonNull Activity activity, ShareMedia shareMedia, OnLoginListener loginListener) {
		// An empty invite code counts as no code, because realLogin checks it with
		// StringUtils.isEmpty.
		login(activity, shareMedia, "", loginListener);
	}

	public void login(@NonNull Activity activity, ShareMedia shareMedia, String tempInviteCode, OnLoginListener loginListener) {
		// The callback carries the listener, the activity and the invite code, so onComplete can
		// go on into realLogin once the platform returns the user's data.
		ShareHelper
			.getPlatformInfo(activity, shareMedia, new ShareLoginCallback(loginListener, activity, tempInviteCode),
				true);
	}

	/**
	 * 手机号登录
	 */
	public void phoneLogin(Activity activity, String phone, OnLoginListener loginListener) {
		phoneLogin(activity, phone, "", loginListener);
	}

	public void phoneLogin(Activity activity, String phone, String tempInviteCode, OnLoginListener loginListener) {
		UserData userData = new UserData();
		// The source tag marks a phone login; no utoken is set here, so the server must supply the
		// identity.
		userData.setFrom("phonenumber");
		userData.setPhone(phone);
		userData.setTempInviteCode(tempInviteCode);
		realLogin(activity, userData, loginListener);
	}

	public void realLogin(Activity activity, UserData userData, OnLoginListener loginListener) {
		// Computed before the request so the success toast can pick its text: a code "ABC" gives
		// the invite-code message, while null or "" gives the plain login message.
		boolean hasInviteCode = userData != null && !StringUtils.isEmpty(userData.getTempInviteCode());
		AppDepend.Ins.provideDataManager().userLogin(userData).enqueue(new HttpCallback<UserData>() {
			@Override
			public void onSuccess(ApiResponse<UserData> response) {
				//登入成功统计
				StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_DAY_USER_LOGIN");

				//显示登入成功的通知
				DDTipToast.Builder.getInstance(BaseApplication.getContext())
					.setIconType(2)
					.setTipWord(hasInviteCode ? "邀请码填写成功" : "登入成功")
					.show();

				//更新原创信息
				OriginManager.getInstance().initData();
				//并更新用户的关注ID
				FollowManager.getInstance().request();
				//同时，需要合并本地和服务器端的数据
				WallpaperLoginUtils.this.mergeCloud(loginListener);
				//并通知插件
				UserData ud = response.getData();
				// A null payload means the plugin is not told about the login; everything else in
				// this callback still runs.
				if (ud != null) {
					LiveWallpaperModule.userLoginFromPlugin(ud.getUtoken(), String.valueOf(ud.getSuid()), ud.getFrom());
				}
				//标记用户消息列表为旧数据
				UserMessagePostList userMsgList = WallpaperListManager.getInstance()
					.getUserMessagePostList(WallpaperLoginUtils.getInstance().getUserId());
				// The list is looked up through getUserId, which reads the cached profile, not the
				// response data; a missing list is skipped.
				if (userMsgList != null) {
					userMsgList.setForceOld();
				}
				//本地广播
				EventManager.getInstance().sendEvent("event_login_success");
				// The bind-phone check may start BindPhoneActivity, so it runs only while the
				// activity is still alive.
				if (!ActivityUtils.isDestroy(activity)) {
					WallpaperLoginUtils.this.bindPhone("phone_verify_login_enable", activity);
				}
				PushHelper.setPushAlias();
				//登录聊天
				loginIM();
				//更新免打扰标签
				PushHelper.updateNoDisturbTag();
				//加载皮肤
				SkinHelper.loadSkin(false);
				// The listener is called last, after every side effect above has started, so
				// callers see success only once the follow-up work is under way.
				if (loginListener != null) {
					loginListener.onLoginSuccess();
				}
			}

			@Override
			public void onFail(String err, int errCode) {
				// Failure only reaches the listener; the default onLoginFailed closes the login
				// dialog and shows the message as a toast.
				if (loginListener != null) {
					loginListener.onLoginFailed(err);
				}
			}
		});
	}

	/**
	 * 登录回调
	 */
	private class ShareLoginCallback implements AuthListener {
		private OnLoginListener listener;
		private Activity activity;
		private String tempInviteCode;

		ShareLoginCallback(OnLoginListener loginListener, Activity activity, String tempInviteCode) {
			this.listener = loginListener;
			this.activity = activity;
			this.tempInviteCode = tempInviteCode;
		}

		@Override
		public void onStart(ShareMedia platform) {
		}

		@Override
		public void onComplete(ShareMedia platform, int action, Map<String, String> data) {
			// Without a uid there is no identity to send, so the failure goes to the listener and
			// no server request is made.
			String uid = data.get("uid");
			if (uid == null || uid.length() == 0) {
				if (listener != null) {
					listener.onLoginFailed("获取用户信息失败");
				}
				return;
			}
			String name = data.get("screen_name");
			String profileImageUrl = data.get("profile_image_url");

			UserData userData = new UserData();
			userData.setUtoken(uid);
			userData.setName(name);
			userData.setPic(profileImageUrl);
			// The same avatar URL is stored in both picture fields.
			userData.setPicurl(profileImageUrl);
			// The enum constant name of the platform becomes the login source.
			userData.setFrom(platform.name());
			userData.setTempInviteCode(tempInviteCode);
			realLogin(activity, userData, listener);
		}

		@Override
		public void onError(ShareMedia platform, int action, Throwable t) {
			if (listener != null) {
				listener.onLoginFailed("获取用户信息失败");
			}
		}

		@Override
		public void onCancel(ShareMedia platform, int action) {
			if (listener != null) {
				listener.onCancel();
			}
		}
	}

	/**
	 * 登录聊天(IM): 登录成功时, 以及启动时已登录
	 */
	public void loginIM() {
		// Chat login errors are only logged, and success does nothing, so a failed chat login
		// never affects the app login flow.
		ChatHelper.getInstance().loginIM(new IChatCheckListener() {
			@Override
			public void work() {
			}

			@Override
			public void error(String msg) {
				DDLog.w(LOG_TAG, "loginIM: " + msg);
			}
		});
	}

	/**
	 * 退出登录
	 */
	public void logout() {
		// Teardown clears chat, collections, follows, origin data, the supporter list, stored
		// unlocks, push alias and tags, and messages, then drops the profile and restores the
		// default skin.
		ChatComponent.Ins.service().logout();
		CollectManager.PIC.clear(false);
		CollectManager.VIDEO.clear(false);
		CollectManager.POST.clear(false);
		CollectManager.ALBUM.clear(false);
		FollowManager.getInstance().clear();
		OriginManager.getInstance().clear();
		MelnodexList list = WallpaperListManager.getInstance()
			.getWallpaperList(WallpaperListManager.LID_USER_SUPPORT_ORIGIN_LIST);
		if (list instanceof UserOriginWallpaperList) {
			((UserOriginWallpaperList) list).clearData();
		}
		// The unlock table is deleted on the disk executor, so this deletion may still be running
		// after logout returns.
		AppExecutors.getInstance().diskIO().execute(() -> GreenDaoManager.getOriginUnlockDao().deleteAll());
		PushHelper.deleteAlias();
		PushHelper.deleteTags("no_disturb");
		MessageManager.getInstance().clear();
		//发送广播
		updateUserData(null, OPER_LOGOUT);
		//退出登录时恢复到默认皮肤
		SkinManager instance = SkinManager.getInstance();
		instance.restoreToDefaultSkin();
	}

	/**
	 * 合并本地和云端数据
	 */
	private void mergeCloud(OnLoginListener listener) {
		// Merges the picture, video, post and album lists; each callback is logged and forwarded,
		// with onMergeOnceStart and onMergeOnceFinish mapped to the listener's "2" hooks.
		CloudManager.mergeLocalCloud(new CloudManager.MergeLocalCloudListener() {

			@Override
			public void onMergeStart() {
				DDLog.d(LOG_TAG, "onMergeStart: ");
				if (listener != null) {
					listener.onMergeStart();
				}
			}

			@Override
			public void onMergeFinish() {
				DDLog.d(LOG_TAG, "onMergeFinish: ");
				if (listener != null) {
					listener.onMergeFinish();
				}
			}

			@Override
			public void onMergeOnceProgress(CloudManager.LIST_TYPE type, int totalWallpaper, int newWallpaper) {
				DDLog.d(LOG_TAG, "onMergeOnceProgress: total = " + totalWallpaper + "  progress = " + newWallpaper);
				if (listener != null) {
					listener.onMergeOnceProgress(type, totalWallpaper, newWallpaper);
				}
			}

			@Override
			public void onMergeOnceStart() {
				DDLog.d(LOG_TAG, "onMergeOnceStart: ");
				if (listener != null) {
					listener.onMergeOnceStart2();
				}
			}

			@Override
			public void onMergeOnceFinish() {
				DDLog.d(LOG_TAG, "onMergeOnceFinish: ");
				if (listener != null) {
					listener.onMergeOnceFinish2();
				}
			}
		}, CloudManager.LIST_TYPE.PIC_LIST, CloudManager.LIST_TYPE.VIDEO_LIST, CloudManager.LIST_TYPE.POST_LIST,
			CloudManager.LIST_TYPE.ALBUM_LIST);
	}

	/**
	 * 更新用户信息
	 */
	@WorkerThread
	public void updateUserData(UserData newUserData, String operation) {
		// When both profiles exist, the locally kept read state and IM unread count carry over: a
		// cached used_sys_msg_id of 10 stays 10 whatever the server sent. Losing a theme restores
		// the default skin on the main thread, since skin changes touch the UI.
		if (newUserData != null && userData != null) {
			//保留本地记录的消息已读状态
			newUserData.setUsed_sys_msg_id(userData.getUsed_sys_msg_id());
			newUserData.setNewest_sys_msg_id(userData.getNewest_sys_msg_id());
			newUserData.setUsed_sys_interact_msg_id(userData.getUsed_sys_interact_msg_id());
			newUserData.setNewest_sys_interact_msg_id(userData.getNewest_sys_interact_msg_id());
			newUserData.setUnreadImMsgCount(userData.getUnreadImMsgCount());
			//更新多多币数量
			UserDataManager.updateDDCoin(newUserData.getCoinCount());
			//新用户信息不再带有皮肤时恢复到默认皮肤
			if (userData.getThemeData() != null && newUserData.getThemeData() == null) {
				//在主线程恢复默认皮肤
				AppExecutors.getInstance().mainThread()
					.execute(() -> SkinManager.getInstance().restoreToDefaultSkin());
			}
		}
		//使用新用户信息替换旧用户信息
		userData = newUserData;
		// UserInfoMgr is kept in step with the cache and gets null on logout.
		UserInfoMgr.getInstance().updateUserData(userData);
		//保存用户数据
		UserDataManager.updateUserData(newUserData);
		//发送用户状态变化事件
		Bundle bundle = new Bundle();
		// A null operation is sent as an empty string, so the event bundle always holds the key.
		bundle.putString(KEY_USER_STATUS_CHANGED_OPER, operation == null ? "" : operation);
		EventManager.getInstance().sendEvent("event_user_status_changed", bundle);
	}

	/**
	 * 更新用户绑定的手机号码
	 */
	public void updateUserPhone(String phoneNumber) {
		// The phone number is set in memory only when a profile exists, but it is always passed to
		// the data manager.
		if (userData != null) {
			userData.setPhone(phoneNumber);
		}
		AppDepend.Ins.provideDataManager().setUserPhone(phoneNumber);
	}

	/**
	 * 更新用户提现信息
	 */
	public void updateWithdrawWxData(UserWithdrawData withdrawData) {
		// Nothing happens unless both a profile and withdraw data exist, so memory and stored JSON
		// change together.
		if (userData != null && withdrawData != null) {
			userData.setWithdraw(withdrawData);
			AppDepend.Ins.provideDataManager().setUserWithdrawWx(GsonUtils.toJsonString(withdrawData));
		}
	}

	public UserData getUserData() {
		return userData;
	}

	/**
	 * The suid must be positive to match; with a cached suid of 0, an argument of 0 still returns
	 * false.
	 */
	public boolean isCurrentUser(int suid) {
		if (userData == null) {
			return false;
		}
		int selfSuid = userData.getSuid();
		return selfSuid > 0 && suid == selfSuid;
	}

	/**
	 * 判断是否是当前用户
	 */
	public boolean isCurrentUser(int suid, String from) {
		if (userData == null) {
			return false;
		}
		int selfSuid = userData.getSuid();
		// The match also succeeds when the cached utoken equals the from argument, ignoring case,
		// even if the suids differ.
		String selfFrom = userData.getUtoken();
		return (selfSuid > 0 && suid == selfSuid) || (!StringUtils.isEmpty(selfFrom) && selfFrom
			.equalsIgnoreCase(from));
	}

	public boolean isCurrentUser(UserData userData) {
		if (userData == null || this.userData == null) {
			return false;
		}
		int selfSuid = this.userData.getSuid();
		String selfFrom = this.userData.getUtoken();
		// The other user's suid goes through ConvertUtils.convertToInt with a fallback of 0, which
		// can never match a positive own suid.
		return (selfSuid > 0 && ConvertUtils.convertToInt(userData.getSuid(), 0) == selfSuid) || (
			!StringUtils.isEmpty(selfFrom) && selfFrom
				.equalsIgnoreCase(userData.getUtoken()));
	}

	public boolean isLogin() {
		// Logged in means a profile exists and its utoken is non-empty; a profile without a utoken
		// counts as logged out.
		return userData != null && !TextUtils.isEmpty(userData.getUtoken());
	}

	public int getUserId() {
		// Like the getters below, this returns a neutral value when no one is logged in: 0, "",
		// false or null.
		return isLogin() ? userData.getSuid() : 0;
	}

	public String getUserName() {
		return isLogin() ? userData.getName() : "";
	}

	public String getUserPhone() {
		return isLogin() ? userData.getPhone() : "";
	}

	public String getUserPicUrl() {
		return isLogin() ? userData.getPicurl() : "";
	}

	public String getUserToken() {
		return isLogin() ? userData.getUtoken() : "";
	}

	public VipInfoData getVipInfoData() {
		return isLogin() ? userData.getVipInfo() : null;
	}

	public boolean isVip() {
		return isLogin() && userData.isVip();
	}

	public boolean isOriginAuthor() {
		return isLogin() && userData.getOrigin_author() == 1;
	}

	public boolean isUserForbid() {
		return isLogin() && userData.getForbid() == 1;
	}

	/**
	 * Returns "" both when no one is logged in and when no avatar is worn.
	 */
	public String getWearAvatarUrl() {
		if (isLogin()) {
			OrderData orderData = userData.getWearAvatarData();
			if (orderData != null) {
				return orderData.getContent();
			}
		}
		return "";
	}

	public String getWearAvatarId() {
		if (isLogin()) {
			OrderData orderData = userData.getWearAvatarData();
			if (orderData != null) {
				return orderData.getGoodsId();
			}
		}
		return "";
	}

	public String getWearSkinId() {
		if (isLogin()) {
			OrderData orderData = userData.getThemeData();
			if (orderData != null) {
				return orderData.getGoodsId();
			}
		}
		return "";
	}

	public OrderData getWearThemeData() {
		if (isLogin()) {
			return userData.getThemeData();
		}
		return null;
	}

	/**
	 * Returns null, not an empty list, when no one is logged in.
	 */
	public List<MedalData> getWearMedalData() {
		if (isLogin()) {
			return userData.getWearMedalList();
		}
		return null;
	}

	public int getLevel() {
		return isLogin() ? userData.getLevel() : 0;
	}

	public boolean isBindPhone() {
		return isLogin() && !TextUtils.isEmpty(userData.getPhone());
	}

	public boolean isAdmin() {
		return isLogin() && userData.getAdmin() == 1;
	}

	/**
	 * The server config value defaults to "false" when absent, and only "true" in any case enables
	 * the check. The method returns true only when it launched BindPhoneActivity, whose flag is
	 * true for the phone_verify_login_enable key that realLogin passes.
	 */
	public boolean bindPhone(String config, Activity activity) {
		String phoneVerifyLoginEnable = ConvertUtils
			.convertToString(ServerConfig.getInstance().getConfig(config), "false");
		if (phoneVerifyLoginEnable.equalsIgnoreCase("true")) {
			if (activity != null && !isBindPhone()) {
				BindPhoneActivity.start(activity, config.equalsIgnoreCase("phone_verify_login_enable"));
				return true;
			}
		}
		return false;
	}

	/**
	 * Only onLoginSuccess must be implemented. The merge hooks are no-ops, and the two
	 * package-private ones can only be overridden from this package.
	 */
	public static abstract class OnLoginListener {
		@Deprecated
		protected void onMergeStart() {
		}

		@Deprecated
		protected void onMergeOnceProgress(CloudManager.LIST_TYPE listType, int totalWallpaper, int newWallpaper) {
		}

		@Deprecated
		void onMergeOnceStart2() {
		}

		@Deprecated
		void onMergeOnceFinish2() {
		}

		@Deprecated
		protected void onMergeFinish() {
		}

		protected abstract void onLoginSuccess();

		/**
		 * Cancel and failure both close the shared login dialog by default, so overrides that skip
		 * super leave it showing.
		 */
		protected void onCancel() {
			closeLoginDialog();
		}

		protected void onLoginFailed(String msg) {
			closeLoginDialog();
			ToastUtils.showShort(msg);
		}
	}

}
