/*
 * Keeps the signed-in user's account state in one UserInfo object, restores it from shared
 * preferences in init and writes it back on every updateUserInfo. init must run first: besides
 * restoring state it attaches a user-center observer and registers for two event-bus events, which
 * release undoes. Those events, or a direct syncWpUserInfo call, rebuild the account from the app
 * config's login phone or log out, and then notify observers. After a login callback, a background
 * HTTP query can fill in the phone number bound to the account.
 */
package com.soldaren.mod.userinfo;

import android.text.TextUtils;

import com.soldaren.App;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.core.observers.ISyncWpUserInfoObserver;
import com.soldaren.core.observers.IUserCenterObserver;
import com.soldaren.core.observers.IVipObserver;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DDThreadPool;
import com.soldaren.util.HttpRequest;
import com.soldaren.util.SharedPref;
import com.soldaren.util.StringUtil;

import java.util.HashMap;

public class UserInfoMgrImpl implements IUserInfoMgr, Observer {
	private static final String TAG = "UserInfoMgrImpl";
	/**
	 * Each persisted UserInfo field has one key here; init reads and updateUserInfo writes this
	 * same set of seven, so a new persisted field needs both places changed.
	 */
	private static final String KEY_USER_NAME = "user_name";
	private static final String KEY_USER_HEADPIC = "user_headpic";
	private static final String KEY_USER_UID = "user_uid";
	private static final String KEY_LOGIN_TYPE = "user_loginType";
	private static final String KEY_LOGIN_STATUS = "user_loginStatus";
	private static final String KEY_VIP_TYPE = "user_vip_type";
	private static final String KEY_PHONE_NUM = "user_phone_num";

	/**
	 * The one live state object; updateUserInfo replaces this reference, so a UserInfo fetched
	 * earlier through getUserInfo stays the old object when a different one is passed in.
	 */
	private UserInfo userInfo;

	private IUserCenterObserver userCenterObserver = new IUserCenterObserver() {
		@Override
		public void onLogin(int errorCode, boolean userCancel, String loginType, String msg) {
			DDLog.d(TAG, "onLogin, type:" + errorCode);
			// Any error code other than 1 starts the bound-phone lookup; a value of 1 skips it.
			if (errorCode != 1) {
				queryBoundPhone();
			}
		}

		@Override
		public void onUserInfoUpdate(int type) {

		}
		@Override
		public void onLogout(int status) {

		}

	};

	public UserInfoMgrImpl() {
		userInfo = new UserInfo();
	}

	private void queryBoundPhone() {
		// The uid is captured before the thread starts, so the request uses the account as it
		// stood when the login callback fired.
		final String uid = ModMgr.getUserInfoMgr().getUid();
		DDThreadPool.runThread(new Runnable() {
			@Override
			public void run() {
				final byte[] bytes = HttpRequest.httpGetByte("&type=query3rd", "&uid=" + uid);
				// A null response or a body that CommonUtils.isPhoneNum rejects only logs a
				// warning and leaves userInfo untouched.
				if (bytes == null || !CommonUtils.isPhoneNum(new String(bytes))) {
					DDLog.w(TAG, "未查询到当前第三方账号关联的手机号");
				} else {
					// The result is applied through MessageManager.syncRun rather than on the pool
					// thread; the number is set in memory only and reaches preferences on the next
					// updateUserInfo.
					MessageManager.getInstance().syncRun(new MessageManager.Runner() {
						@Override
						public void call() {
							userInfo.setPhoneNum(new String(bytes));
							onPhoneNumChanged(new String(bytes));
						}
					});
				}
			}
		});
	}

	private void clearLoginState() {

	}

	/**
	 * Saves only the VIP key rather than all seven, then notifies VIP observers synchronously.
	 */
	private void updateVipType(final int vipType) {
		userInfo.setVipType(vipType);

		SharedPref.savePrefInt(App.getContext(), KEY_VIP_TYPE, vipType);

		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_VIP, new MessageManager.Caller<IVipObserver>() {
			@Override
			public void call() {
				ob.onStateChange();
			}
		});
	}

	@Override
	public void doLogout() {
		// Clears VIP, cailing and phone but keeps uid, name, head picture and login type; status 2
		// is nonzero, so init on a later start takes the restore branch for these saved fields.
		userInfo.setVipType(0);
		userInfo.setCailingType(0);
		userInfo.setPhoneNum("");

		userInfo.setLoginStatus(2);
		updateUserInfo(userInfo);
	}

	@Override
	public int getCailingType() {
		return userInfo.getCailingType();
	}

	@Override
	public int getLoginStatus() {
		return userInfo.getLoginStatus();
	}

	@Override
	public int getLoginType() {
		return userInfo.getLoginType();
	}

	@Override
	public String getUid() {
		return userInfo.getUid();
	}

	@Override
	public UserInfo getUserInfo() {
		return userInfo;
	}

	@Override
	public int getVipType() {
		return userInfo.getVipType();
	}

	@Override
	public void init() {
		// Status 0, also the default when nothing is saved, means logged out; any other value
		// restores every field, each defaulting to an empty string or 0.
		int loginStatus = SharedPref.loadPrefInt(App.getContext(), KEY_LOGIN_STATUS, 0);
		if (loginStatus != 0) {
			DDLog.d(TAG, "user in login status");
			String name = SharedPref.loadPrefString(App.getContext(), KEY_USER_NAME, "");
			DDLog.i(TAG, "user_name:" + name);
			String headpic = SharedPref.loadPrefString(App.getContext(), KEY_USER_HEADPIC, "");
			DDLog.i(TAG, "user_headpic:" + headpic);
			String uid = SharedPref.loadPrefString(App.getContext(), KEY_USER_UID, "");
			DDLog.i(TAG, "user_uid:" + uid);
			int loginType = SharedPref.loadPrefInt(App.getContext(), KEY_LOGIN_TYPE, 0);
			DDLog.i(TAG, "user_loginType:" + loginType);

			int vipType = SharedPref.loadPrefInt(App.getContext(), KEY_VIP_TYPE, 0);
			DDLog.i(TAG, "user_vip_type:" + vipType);
			String phoneNum = SharedPref.loadPrefString(App.getContext(), KEY_PHONE_NUM, "");
			DDLog.i(TAG, "user_phone_num:" + phoneNum);

			userInfo.setUid(uid);
			userInfo.setHeadPic(headpic);
			userInfo.setUserName(name);
			userInfo.setLoginType(loginType);
			userInfo.setLoginStatus(loginStatus);
			userInfo.setVipType(vipType);
			userInfo.setPhoneNum(phoneNum);

			if (!TextUtils.isEmpty(uid)) {
				// The platform is the uid prefix before the first underscore, e.g. "phone_123"
				// gives index 5 and "phone"; a uid without an underscore, or one that starts with
				// it (index <= 0), reports "unknown".
				String thirdType = "unknown";
				int index = uid.indexOf("_");
				if (index > 0) {
					thirdType = uid.substring(0, uid.indexOf("_"));
				}

				HashMap<String, String> map = new HashMap<>();
				map.put("platform", thirdType);
				StatisticsHelper.onEvent(App.getContext(), "USER_ACCOUNT_INFO", map);

			}
		} else {
			DDLog.d(TAG, "user is not in  login status");
			clearLoginState();
		}
		// Registration happens in both branches, so events arrive whether or not a user was
		// restored; release removes the same three registrations.
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_USER_CENTER, userCenterObserver);
		EventManager.getInstance().registerEvent("event_user_status_changed", this);
		EventManager.getInstance().registerEvent("event_bind_phone_success", this);
	}

	@Override
	public boolean isCailingUser() {
		return userInfo.isCailingUser();
	}

	@Override
	public boolean isLogin() {
		return userInfo.isLogin();
	}

	@Override
	public boolean isVip() {
		return userInfo.isVip();
	}

	@Override
	public void release() {
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_USER_CENTER, userCenterObserver);
		EventManager.getInstance().unregisterEvent("event_user_status_changed", this);
		EventManager.getInstance().unregisterEvent("event_bind_phone_success", this);
	}

	@Override
	public void syncWpUserInfo() {
		String phoneNum = App.getConfig().config().getLoginPhone();
		// Either the config not being logged in or an empty login phone leads to doLogout, which
		// still persists and notifies.
		if (!App.getConfig().config().isLogin() || StringUtil.isNullOrEmpty(App.getConfig().config().getLoginPhone())) {
			doLogout();
		} else {
			// Builds a phone account: name and phone are both the number, uid is "phone_" plus it
			// (e.g. "phone_123"), and status 1 marks logged in.
			UserInfo userInfo = this.userInfo;
			if (userInfo != null) {
				userInfo.setUserName(phoneNum);
				this.userInfo.setUid("phone_" + phoneNum);
				this.userInfo.setPhoneNum(phoneNum);
				this.userInfo.setLoginStatus(1);
				updateUserInfo(this.userInfo);
				onPhoneNumChanged(phoneNum);
			}
		}
		// Sync observers are notified asynchronously in both branches, after the new state has
		// already been persisted.
		MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_SYNC_WP_USERINFO, new MessageManager.Caller<ISyncWpUserInfoObserver>() {
			@Override
			public void call() {
				ob.onSyncWpUserInfo();
			}
		});
	}

	@Override
	public void update(Observable observable, EventInfo eventInfo) {
		// Names are compared ignoring case; both events lead to the same resync.
		if (eventInfo.getEventName().equalsIgnoreCase("event_user_status_changed") ||
				eventInfo.getEventName().equalsIgnoreCase("event_bind_phone_success")) {
			syncWpUserInfo();
		}
	}

	@Override
	public void updateUserInfo(final UserInfo info) {
		// The caller's object becomes the live state before the seven keys are written from it, so
		// the stored values and the field always match after this call.
		userInfo = info;
		SharedPref.savePrefString(App.getContext(), KEY_USER_NAME, userInfo.getUserName());
		SharedPref.savePrefString(App.getContext(), KEY_USER_HEADPIC, userInfo.getHeadPic());
		SharedPref.savePrefString(App.getContext(), KEY_USER_UID, userInfo.getUid());
		SharedPref.savePrefInt(App.getContext(), KEY_LOGIN_TYPE, userInfo.getLoginType());
		SharedPref.savePrefInt(App.getContext(), KEY_LOGIN_STATUS, userInfo.getLoginStatus());
		SharedPref.savePrefInt(App.getContext(), KEY_VIP_TYPE, userInfo.getVipType());
		SharedPref.savePrefString(App.getContext(), KEY_PHONE_NUM, userInfo.getPhoneNum());

		// User-center observers are notified synchronously with the login type; this manager's own
		// observer on the same ID has an empty onUserInfoUpdate, so it does not loop back.
		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USER_CENTER, new MessageManager.Caller<IUserCenterObserver>() {
			@Override
			public void call() {
				ob.onUserInfoUpdate(info.getLoginType());
			}
		});
	}

	private void onPhoneNumChanged(String phoneNum) {
	}
}
