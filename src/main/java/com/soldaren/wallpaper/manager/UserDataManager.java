/*
 * Keeps the logged-in user's profile in step between stored key-value fields, reached through
 * AppDepend's data manager, and the in-memory UserData held by WallpaperLoginUtils.
 * loadCacheUserData rebuilds a UserData from the stored fields, decoding the object-valued ones
 * from JSON with GsonUtils, and updateUserData writes every field back or blanks them all when
 * given null. The smaller update and set methods change one field on the in-memory user and the
 * matching stored field together, and several then broadcast an EventManager event so listeners
 * can refresh. Those methods change nothing when there is no current user, and the getters fall
 * back to 0 or an empty string.
 */
package com.soldaren.wallpaper.manager;

import android.os.Bundle;
import android.text.TextUtils;

import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.UserWithdrawData;
import com.soldaren.wallpaper.model.coin.OrderData;
import com.soldaren.wallpaper.model.level.LevelData;
import com.soldaren.wallpaper.model.medal.MedalData;
import com.soldaren.wallpaper.model.vip.VipInfoData;
import com.soldaren.wallpaper.utils.MelnodexUserID;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.util.List;

/**
 * 用户的一系列操作
 */
public class UserDataManager {
	/**
	 * Log tag passed to every DDLog call in this class.
	 */
	private final static String TAG = "UserDataManager";

	/**
	 * Rebuilds the user from storage field by field; the stored keys match the ones written by
	 * updateUserData, so a value saved there reads back here under the same getter pair.
	 */
	public static UserData loadCacheUserData() {
		AppDepend depend = AppDepend.Ins;
		String utoken = depend.provideDataManager().getUserToken();
		int suid = depend.provideDataManager().getUserServerId();
		// A session counts as present only with both a non-empty token and a positive server id;
		// after updateUserData(null) the token is "" and the id is 0, so this returns null.
		if (TextUtils.isEmpty(utoken) || suid <= 0) {
			return null;
		}

		String uname = depend.provideDataManager().getUserNickname();
		String phone = depend.provideDataManager().getUserPhone();
		String pic = depend.provideDataManager().getUserProfileImage();
		String bg = depend.provideDataManager().getUserBackgroundImage();
		String desp = depend.provideDataManager().getUserDescribe();
		String from = depend.provideDataManager().getUserFrom();
		long first_login = depend.provideDataManager().getUserFirstLogin();
		long last_login = depend.provideDataManager().getUserLastLogin();

		int login_count = depend.provideDataManager().getUserLoginCount();
		int follower_count = depend.provideDataManager().getUserFollowerCount();
		int followee_count = depend.provideDataManager().getUserFolloweeCount();
		int cmt_count = depend.provideDataManager().getUserCommentCount();
		int msg_count = depend.provideDataManager().getUserMessageCount();
		long newest_msg_id = depend.provideDataManager().getUserNewestMessageId();
		long used_msg_id = depend.provideDataManager().getUserUsedMessageId();
		long newest_post_msg_id = depend.provideDataManager().getUserNewestPostMessageId();
		long used_post_msg_id = depend.provideDataManager().getUserUsedPostMessageId();
		long newest_sys_msg_id = depend.provideDataManager().getUserNewestSystemMessageId();
		long used_sys_msg_id = depend.provideDataManager().getUserUsedSystemMessageId();
		long newest_sys_interact_msg_id = depend.provideDataManager().getUserNewestSystemInteractMessageId();
		long used_sys_interact_msg_id = depend.provideDataManager().getUserUsedSystemInteractMessageId();
		long newest_praise_msg_id = depend.provideDataManager().getUserNewestPraiseMessageId();
		long used_praise_msg_id = depend.provideDataManager().getUserUsedPraiseMessageId();
		long newest_cmt_msg_id = depend.provideDataManager().getUserNewestCmtMessageId();
		long used_cmt_msg_id = depend.provideDataManager().getUserUsedCmtMessageId();
		long newest_share_msg_id = depend.provideDataManager().getUserNewestShareMessageId();
		long used_share_msg_id = depend.provideDataManager().getUserUsedShareMessageId();
		long newest_follow_msg_id = depend.provideDataManager().getUserNewestFollowMessageId();
		long used_follow_msg_id = depend.provideDataManager().getUserUsedFollowMessageId();
		long newest_circles_msg_id = depend.provideDataManager().getUserNewestCirclesMessageId();
		long used_circles_msg_id = depend.provideDataManager().getUserUsedCirclesMessageId();

		long unreadImMsgCount = depend.provideDataManager().getUnReadIMMessageCount();
		long unread_im_msg = depend.provideDataManager().getUnReadIMOfflineMessageCount();

		int admin = depend.provideDataManager().getUserAdmin();
		int origin_author = depend.provideDataManager().getOriginAuthor();
		String weiBo = depend.provideDataManager().getUserWeiBo();
		String douYin = depend.provideDataManager().getUserDouYin();
		int forbid = depend.provideDataManager().getUserForbid();
		String withdraw = depend.provideDataManager().getUserWithdrawWx();
		int gender = depend.provideDataManager().getUserGender();
		String birthday = depend.provideDataManager().getUserBirthday();
		String levelInfo = depend.provideDataManager().getUserLevelInfo();
		String inviteSUid = depend.provideDataManager().getUserInviteSUid();
		String coinCount = depend.provideDataManager().getUserCoinCount();
		int originalAdFreeCount = depend.provideDataManager().getOriginalAdFreeCount();
		int downAdFreeCount = depend.provideDataManager().getDownAdFreeCount();
		long downAdFreeTime = depend.provideDataManager().getDownAdFreeTime();
		long wallpaperAdFreeTime = depend.provideDataManager().getNativeAdFreeTime();
		String wearAvatarData = depend.provideDataManager().getWearAvatarData();
		String themeData = depend.provideDataManager().getThemeSkinData();
		String wearMedalData = depend.provideDataManager().getUserWearMedal();
		String vipInfoData = depend.provideDataManager().getUserVipInfo();

		// The uid is not read from storage but taken from MelnodexUserID.ANDROID_ID, and
		// updateUserData never persists it, so it always reflects that value on reload.
		String uid = MelnodexUserID.ANDROID_ID;

		UserData userData = new UserData();
		userData.setName(uname);
		userData.setPhone(phone);
		userData.setPic(pic);
		// The single stored profile image fills both the pic and picurl fields.
		userData.setPicurl(pic);
		userData.setBg(bg);
		userData.setDesp(desp);
		userData.setSuid(suid);
		userData.setUtoken(utoken);
		userData.setUid(uid);
		userData.setFirst_login(first_login);
		userData.setLast_login(last_login);
		userData.setFrom(from);
		userData.setLogin_count(login_count);
		userData.setFollower_count(follower_count);
		userData.setFollowee_count(followee_count);
		userData.setCmt_count(cmt_count);
		userData.setMsg_count(msg_count);
		userData.setNewest_msg_id(newest_msg_id);
		userData.setUsed_msg_id(used_msg_id);
		userData.setNewest_post_msg_id(newest_post_msg_id);
		userData.setUsed_post_msg_id(used_post_msg_id);
		userData.setNewest_sys_msg_id(newest_sys_msg_id);
		userData.setUsed_sys_msg_id(used_sys_msg_id);
		userData.setNewest_sys_interact_msg_id(newest_sys_interact_msg_id);
		userData.setUsed_sys_interact_msg_id(used_sys_interact_msg_id);
		userData.setNewest_praise_msgid(newest_praise_msg_id);
		userData.setUsed_praise_msgid(used_praise_msg_id);
		userData.setNewest_cmt_msgid(newest_cmt_msg_id);
		userData.setUsed_cmt_msgid(used_cmt_msg_id);
		userData.setNewest_share_msgid(newest_share_msg_id);
		userData.setUsed_share_msgid(used_share_msg_id);
		userData.setNewest_follow_msgid(newest_follow_msg_id);
		userData.setUsed_follow_msgid(used_follow_msg_id);
		userData.setNewest_group_noti_id(newest_circles_msg_id);
		userData.setUsed_group_noti_id(used_circles_msg_id);
		userData.setUnread_im_msg(unread_im_msg);
		userData.setUnreadImMsgCount(unreadImMsgCount);
		userData.setAdmin(admin);
		userData.setOrigin_author(origin_author);
		userData.setWeibo(weiBo);
		userData.setDouyin(douYin);
		userData.setForbid(forbid);
		userData.setGender(gender);
		userData.setBirthday(birthday);
		// Level and withdraw info are stored as JSON strings (written with toJsonString in
		// updateUserData) and turned back into objects here.
		userData.setLevelInfo(GsonUtils.jsonToBean(levelInfo, LevelData.class));
		userData.setWithdraw(GsonUtils.jsonToBean(withdraw, UserWithdrawData.class));
		userData.setInviteSUid(inviteSUid);
		userData.setCoinCount(coinCount);

		userData.setOriginalAdFreeCount(originalAdFreeCount);
		userData.setDownAdFreeCount(downAdFreeCount);
		userData.setDownAdFreeTime(downAdFreeTime);
		userData.setNativeAdFreeTime(wallpaperAdFreeTime);

		// The head pendant string is not stored on its own; it is taken from the decoded avatar
		// order, so it is only set when that order decodes to a non-null object, matching what
		// setWearHeadPendant does.
		OrderData avatarOrder = GsonUtils.jsonToBean(wearAvatarData, OrderData.class);
		if (avatarOrder != null) {
			userData.setWearAvatarData(avatarOrder);
			userData.setHeadPendant(avatarOrder.getContent());
		}
		userData.setThemeData(GsonUtils.jsonToBean(themeData, OrderData.class));
		// Worn medals are stored as one JSON array and decoded as a list of MedalData.
		userData.setWearMedalList(GsonUtils.jsonToList(wearMedalData, MedalData.class));
		userData.setVipInfo(GsonUtils.jsonToBean(vipInfoData, VipInfoData.class));

		return userData;
	}

	/**
	 * Writes the whole profile to storage; a null argument means no user and resets every field
	 * instead of copying one.
	 */
	public static void updateUserData(UserData userData) {
		AppDepend depend = AppDepend.Ins;

		// Clearing the token and setting the server id to 0 below is what makes loadCacheUserData
		// report no cached user afterwards.
		if (userData == null) {
			depend.provideDataManager().setUserToken("");
			depend.provideDataManager().setUserNickname("");
			depend.provideDataManager().setUserPhone("");
			depend.provideDataManager().setUserProfileImage("");
			depend.provideDataManager().setUserBackgroundImage("");
			depend.provideDataManager().setUserDescribe("");
			depend.provideDataManager().setUserFrom("");
			depend.provideDataManager().setUserFirstLogin(0);
			depend.provideDataManager().setUserLastLogin(0);

			depend.provideDataManager().setUserLoginCount(0);
			depend.provideDataManager().setUserServerId(0);
			depend.provideDataManager().setUserFollowerCount(0);
			depend.provideDataManager().setUserFolloweeCount(0);
			depend.provideDataManager().setUserCommentCount(0);
			depend.provideDataManager().setUserMessageCount(0);
			depend.provideDataManager().setUserNewestMessageId(0);
			depend.provideDataManager().setUserUsedMessageId(0);
			depend.provideDataManager().setUserNewestPostMessageId(0);
			depend.provideDataManager().setUserUsedPostMessageId(0);
			depend.provideDataManager().setUserNewestSystemMessageId(0);
			depend.provideDataManager().setUserUsedSystemMessageId(0);
			depend.provideDataManager().setUserNewestSystemInteractMessageId(0);
			depend.provideDataManager().setUserUsedSystemInteractMessageId(0);
			depend.provideDataManager().setUserNewestPraiseMessageId(0);
			depend.provideDataManager().setUserUsedPraiseMessageId(0);
			depend.provideDataManager().setUserNewestCmtMessageId(0);
			depend.provideDataManager().setUserUsedCmtMessageId(0);
			depend.provideDataManager().setUserNewestShareMessageId(0);
			depend.provideDataManager().setUserUsedShareMessageId(0);
			depend.provideDataManager().setUserNewestFollowMessageId(0);
			depend.provideDataManager().setUserUsedFollowMessageId(0);
			depend.provideDataManager().setUserNewestCirclesMessageId(0);
			depend.provideDataManager().setUserUsedCirclesMessageId(0);

			depend.provideDataManager().setUnReadIMMessageCount(0);
			depend.provideDataManager().setUnReadIMOfflineMessageCount(0);

			depend.provideDataManager().setUserAdmin(0);
			depend.provideDataManager().setOriginAuthor(0);
			depend.provideDataManager().setUserWeiBo("");
			depend.provideDataManager().setUserDouYin("");
			depend.provideDataManager().setUserForbid(0);
			depend.provideDataManager().setUserWithdrawWx("");
			depend.provideDataManager().setUserGender(0);
			depend.provideDataManager().setUserBirthday("");
			depend.provideDataManager().setUserLevelInfo("");
			depend.provideDataManager().setUserInviteSUid("");
			depend.provideDataManager().setUserCoinCount("");

			depend.provideDataManager().setOriginalAdFreeCount(0);
			depend.provideDataManager().setDownAdFreeTime(0L);
			depend.provideDataManager().setDownAdFreeCount(0);
			depend.provideDataManager().setNativeAdFreeTime(0L);
			depend.provideDataManager().setWearAvatarData("");
			depend.provideDataManager().setThemeSkinData("");
			depend.provideDataManager().setUserWearMedal("");
			depend.provideDataManager().setUserVipInfo("");
			// The two push switches are reset to fixed defaults on clear: no-disturb off and
			// interact messages on.
			depend.provideDataManager().setNoDisturbMessageSwitch(false);
			depend.provideDataManager().setInteractMessageSwitch(true);
		} else {
			// Plain fields are copied as they are; the object-valued fields further down are
			// serialized to JSON so loadCacheUserData can decode them with the same types.
			depend.provideDataManager().setUserToken(userData.getUtoken());
			depend.provideDataManager().setUserNickname(userData.getName());
			depend.provideDataManager().setUserPhone(userData.getPhone());
			depend.provideDataManager().setUserProfileImage(userData.getPic());
			depend.provideDataManager().setUserBackgroundImage(userData.getBg());
			depend.provideDataManager().setUserDescribe(userData.getDesp());
			depend.provideDataManager().setUserFrom(userData.getFrom());
			depend.provideDataManager().setUserFirstLogin(userData.getFirst_login());
			depend.provideDataManager().setUserLastLogin(userData.getLast_login());

			depend.provideDataManager().setUserLoginCount(userData.getLogin_count());
			depend.provideDataManager().setUserServerId(userData.getSuid());
			depend.provideDataManager().setUserFollowerCount(userData.getFollower_count());
			depend.provideDataManager().setUserFolloweeCount(userData.getFollowee_count());
			depend.provideDataManager().setUserCommentCount(userData.getCmt_count());
			depend.provideDataManager().setUserMessageCount(userData.getMsg_count());
			depend.provideDataManager().setUserNewestMessageId(userData.getNewest_msg_id());
			depend.provideDataManager().setUserUsedMessageId(userData.getUsed_msg_id());
			depend.provideDataManager().setUserNewestPostMessageId(userData.getNewest_post_msg_id());
			depend.provideDataManager().setUserUsedPostMessageId(userData.getUsed_post_msg_id());
			depend.provideDataManager().setUserNewestSystemMessageId(userData.getNewest_sys_msg_id());
			depend.provideDataManager().setUserUsedSystemMessageId(userData.getUsed_sys_msg_id());
			depend.provideDataManager().setUserNewestSystemInteractMessageId(userData.getNewest_sys_interact_msg_id());
			depend.provideDataManager().setUserUsedSystemInteractMessageId(userData.getUsed_sys_interact_msg_id());
			depend.provideDataManager().setUserNewestPraiseMessageId(userData.getNewest_praise_msgid());
			depend.provideDataManager().setUserUsedPraiseMessageId(userData.getUsed_praise_msgid());
			depend.provideDataManager().setUserNewestCmtMessageId(userData.getNewest_cmt_msgid());
			depend.provideDataManager().setUserUsedCmtMessageId(userData.getUsed_cmt_msgid());
			depend.provideDataManager().setUserNewestShareMessageId(userData.getNewest_share_msgid());
			depend.provideDataManager().setUserUsedShareMessageId(userData.getUsed_share_msgid());
			depend.provideDataManager().setUserNewestFollowMessageId(userData.getNewest_follow_msgid());
			depend.provideDataManager().setUserUsedFollowMessageId(userData.getUsed_follow_msgid());
			depend.provideDataManager().setUserNewestCirclesMessageId(userData.getNewest_group_noti_id());
			depend.provideDataManager().setUserUsedCirclesMessageId(userData.getUsed_group_noti_id());

			depend.provideDataManager().setUnReadIMMessageCount(userData.getUnreadImMsgCount());
			depend.provideDataManager().setUnReadIMOfflineMessageCount(userData.getUnread_im_msg());

			depend.provideDataManager().setUserAdmin(userData.getAdmin());
			depend.provideDataManager().setOriginAuthor(userData.getOrigin_author());
			depend.provideDataManager().setUserWeiBo(userData.getWeibo());
			depend.provideDataManager().setUserDouYin(userData.getDouyin());
			depend.provideDataManager().setUserForbid(userData.getForbid());
			// The withdraw object is stored under the WithdrawWx key as JSON.
			depend.provideDataManager().setUserWithdrawWx(GsonUtils.toJsonString(userData.getWithdraw()));
			depend.provideDataManager().setUserGender(userData.getGender());
			depend.provideDataManager().setUserBirthday(userData.getBirthday());
			depend.provideDataManager().setUserLevelInfo(GsonUtils.toJsonString(userData.getLevelInfo()));
			depend.provideDataManager().setUserInviteSUid(userData.getInviteSUid());
			depend.provideDataManager().setUserCoinCount(userData.getCoinCount());

			depend.provideDataManager().setOriginalAdFreeCount(userData.getOriginalAdFreeCount());
			depend.provideDataManager().setDownAdFreeCount(userData.getDownAdFreeCount());
			depend.provideDataManager().setDownAdFreeTime(userData.getDownAdFreeTime());
			depend.provideDataManager().setNativeAdFreeTime(userData.getNativeAdFreeTime());
			depend.provideDataManager().setWearAvatarData(GsonUtils.toJsonString(userData.getWearAvatarData()));
			depend.provideDataManager().setThemeSkinData(GsonUtils.toJsonString(userData.getThemeData()));
			depend.provideDataManager().setUserWearMedal(GsonUtils.toJsonString(userData.getWearMedalList()));
			depend.provideDataManager().setUserVipInfo(GsonUtils.toJsonString(userData.getVipInfo()));
			// Both push switches are persisted here, but loadCacheUserData does not read them back
			// into UserData.
			depend.provideDataManager().setNoDisturbMessageSwitch(userData.isPushNoDisturb());
			depend.provideDataManager().setInteractMessageSwitch((userData.isPushInteractSwitch()));
		}
	}

	/**
	 * Sends the shared user-message-changed event with 104 in the bundle;
	 * notifyCirclesMessageChanged sends the same event name with 107, so listeners tell the two
	 * apart by that int.
	 */
	private static void notifySystemMessageChanged() {
		Bundle bundle = new Bundle();
		bundle.putInt("key_user_message_changed", 104);
		EventManager.getInstance().sendEvent("event_user_message_changed", bundle);
	}

	private static void notifyCirclesMessageChanged() {
		Bundle bundle = new Bundle();
		bundle.putInt("key_user_message_changed", 107);
		EventManager.getInstance().sendEvent("event_user_message_changed", bundle);
	}

	/**
	 * Moves the newest official system message id forward only; a smaller or equal id is ignored,
	 * so no event fires. Example: stored 50, a call with 40 does nothing, a call with 60 stores 60
	 * in memory and storage and sends the system event.
	 */
	public static void updateNewsSysOfficialMessageId(long newest_sys_msg_id) {
		UserData user = WallpaperLoginUtils.getInstance().getUserData();
		// The strict greater-than test keeps a repeated id from rewriting storage or firing the
		// event again.
		if (user != null && newest_sys_msg_id > user.getNewest_sys_msg_id()) {
			user.setNewest_sys_msg_id(newest_sys_msg_id);
			AppDepend.Ins.provideDataManager().setUserNewestSystemMessageId(newest_sys_msg_id);
			notifySystemMessageChanged();

			DDLog.d(TAG, "updateNewsSysOfficialMessageId msgId: " + newest_sys_msg_id);
		}
	}

	/**
	 * Same forward-only rule for the read marker of official system messages; it also fires the
	 * system event, so listeners can recompute the unread state from newest versus used.
	 */
	public static void updateUsedSysOfficialMessageId(long used_sys_msg_id) {
		UserData user = WallpaperLoginUtils.getInstance().getUserData();
		if (user != null && used_sys_msg_id > user.getUsed_sys_msg_id()) {
			user.setUsed_sys_msg_id(used_sys_msg_id);
			AppDepend.Ins.provideDataManager().setUserUsedSystemMessageId(used_sys_msg_id);
			notifySystemMessageChanged();

			DDLog.d(TAG, "updateUsedSysOfficialMessageId msgId: " + used_sys_msg_id);
		}
	}

	/**
	 * Forward-only update of the newest interaction system message id, announced with the same
	 * system event as official messages.
	 */
	public static void updateNewsSysInteractMessageId(long newest_sys_interact_msg_id) {
		UserData user = WallpaperLoginUtils.getInstance().getUserData();
		if (user != null && newest_sys_interact_msg_id > user.getNewest_sys_interact_msg_id()) {
			user.setNewest_sys_interact_msg_id(newest_sys_interact_msg_id);
			AppDepend.Ins.provideDataManager().setUserNewestSystemInteractMessageId(newest_sys_interact_msg_id);
			notifySystemMessageChanged();

			DDLog.d(TAG, "updateNewsSysInteractMessageId msgId: " + newest_sys_interact_msg_id);
		}
	}

	/**
	 * Forward-only update of the interaction read marker; example: used 7, call with 9 stores 9
	 * and notifies, call with 7 does nothing.
	 */
	public static void updateUsedSysInteractMessageId(long used_sys_interact_msg_id) {
		UserData user = WallpaperLoginUtils.getInstance().getUserData();
		if (user != null && used_sys_interact_msg_id > user.getUsed_sys_interact_msg_id()) {
			user.setUsed_sys_interact_msg_id(used_sys_interact_msg_id);
			AppDepend.Ins.provideDataManager().setUserUsedSystemInteractMessageId(used_sys_interact_msg_id);
			notifySystemMessageChanged();

			DDLog.d(TAG, "updateUsedSysInteractMessageId msgId: " + used_sys_interact_msg_id);
		}
	}

	/**
	 * Forward-only update of the circles read marker, which is held in UserData's group
	 * notification field and announced with the circles event rather than the system one.
	 */
	public static void updateUsedCirclesMessageId(long used_circles_msg_id) {
		UserData user = WallpaperLoginUtils.getInstance().getUserData();
		if (user != null && used_circles_msg_id > user.getUsed_group_noti_id()) {
			user.setUsed_group_noti_id(used_circles_msg_id);
			AppDepend.Ins.provideDataManager().setUserUsedCirclesMessageId(used_circles_msg_id);
			notifyCirclesMessageChanged();

			DDLog.d(TAG, "updateUsedCirclesMessageId msgId: " + used_circles_msg_id);
		}
	}


	/**
	 * Marks post messages as read by copying the newest post id into the used post id. This
	 * happens only when the count argument is at least the newest id and something is unread
	 * (newest greater than used). Example: newest 12, used 9, count 12 sets used to 12 and sends
	 * the home tab dot event; count 11 changes nothing.
	 */
	public static void updateUserDynamicMessageId(int dynamicMsgCount){
		UserData user = WallpaperLoginUtils.getInstance().getUserData();
		if (user != null && dynamicMsgCount >= user.getNewest_post_msg_id() &&  user.getNewest_post_msg_id() > user.getUsed_post_msg_id()) {
			user.setUsed_post_msg_id(user.getNewest_post_msg_id());
			AppDepend.Ins.provideDataManager().setUserUsedPostMessageId(user.getNewest_post_msg_id());
			// This event carries no bundle; it only prompts a refresh of the home tab dot.
			EventManager.getInstance().sendEvent("event_update_home_tab_dot_status");
			DDLog.d(TAG, "updateUserDynamicMessageId:");
		}
	}

	/**
	 * Stores the followee count, clamping negatives to 0. Example: -3 is saved as 0 in memory and
	 * storage, while the log line shows the raw -3.
	 */
	public static void updateUserAttentionCount(int attentionCount){
		UserData user = WallpaperLoginUtils.getInstance().getUserData();
		if (user != null) {
			int count = Math.max(attentionCount, 0);
			user.setFollowee_count(count);
			AppDepend.Ins.provideDataManager().setUserFolloweeCount(count);
			DDLog.d(TAG, "updateUserAttentionCount count: " + attentionCount);
		}
	}

	/**
	 * Stores the invite server uid as given, with no empty check, in both the in-memory user and
	 * storage.
	 */
	public static void updateInviteSUid(String inviteSUid){
		UserData user = WallpaperLoginUtils.getInstance().getUserData();
		if (user != null) {
			user.setInviteSUid(inviteSUid);
			AppDepend.Ins.provideDataManager().setUserInviteSUid(inviteSUid);
		}
	}

	/**
	 * Sets or clears the worn avatar order; the pendant string is derived from the order's content
	 * so getHeadPendant and the stored JSON stay consistent.
	 */
	public static void setWearHeadPendant(OrderData orderData) {
		UserData user = WallpaperLoginUtils.getInstance().getUserData();
		if (user != null) {
			if (orderData != null) {
				user.setWearAvatarData(orderData);
				user.setHeadPendant(orderData.getContent());
				AppDepend.Ins.provideDataManager().setWearAvatarData(GsonUtils.toJsonString(orderData));
			} else {
				user.setWearAvatarData(null);
				user.setHeadPendant("");
				AppDepend.Ins.provideDataManager().setWearAvatarData("");
			}
		}
	}

	/**
	 * Same set-or-clear pattern as setWearHeadPendant for the theme order, without a derived
	 * string field.
	 */
	public static void setWearTheme(OrderData orderData) {
		UserData user = WallpaperLoginUtils.getInstance().getUserData();
		if (user != null) {
			if (orderData != null) {
				user.setThemeData(orderData);
				AppDepend.Ins.provideDataManager().setThemeSkinData(GsonUtils.toJsonString(orderData));
			} else {
				user.setThemeData(null);
				AppDepend.Ins.provideDataManager().setThemeSkinData("");
			}
		}
	}

	/**
	 * Keeps the given list reference on the user and saves it as one JSON array, the form
	 * loadCacheUserData decodes with jsonToList.
	 */
	public static void updateUserWearMedal(List<MedalData> medalList) {
		UserData user = WallpaperLoginUtils.getInstance().getUserData();
		if (user != null) {
			user.setWearMedalList(medalList);
			AppDepend.Ins.provideDataManager().setUserWearMedal(GsonUtils.toJsonString(medalList));
		}
	}

	/**
	 * The raw JSON is persisted while the parsed object is kept in memory, so callers must pass a
	 * json string and a VipInfoData that describe the same data; nothing here re-derives one from
	 * the other.
	 */
	public static void updateVipInfo(String json, VipInfoData vipInfoData) {
		// An empty json leaves both memory and storage unchanged.
		if (StringUtils.isEmpty(json)) return;

		UserData user = WallpaperLoginUtils.getInstance().getUserData();
		if (user != null) {
			user.setVipInfo(vipInfoData);
			AppDepend.Ins.provideDataManager().setUserVipInfo(json);
		}
	}

	/**
	 * Reads a value that neither loadCacheUserData nor updateUserData stores, so after a reload
	 * from cache it holds whatever UserData starts with.
	 */
	public static int getBatchSetFreeAdCount() {
		UserData user = WallpaperLoginUtils.getInstance().getUserData();
		if (user != null) {
			return user.getBatchSetFreeAdCount();
		}
		return 0;
	}

	/**
	 * Returns the download ad-free count, or 0 with no user.
	 */
	public static int getDownFreeAdCount() {
		UserData user = WallpaperLoginUtils.getInstance().getUserData();
		if (user != null) {
			return user.getDownAdFreeCount();
		}
		return 0;
	}

	/**
	 * The coin count is kept as a string; with no user the result is an empty string.
	 */
	public static String getCoinCount() {
		UserData user = WallpaperLoginUtils.getInstance().getUserData();
		if (user != null) {
			return user.getCoinCount();
		}
		return "";
	}

	/**
	 * Returns the pendant string derived from the worn avatar order, or "" with no user.
	 */
	public static String getHeadPendant() {
		UserData user = WallpaperLoginUtils.getInstance().getUserData();
		if (user != null) {
			return user.getHeadPendant();
		}
		return "";
	}

	/**
	 * Returns true only when a non-empty coin count differs from the current one and was saved; an
	 * empty value, no user or an unchanged value returns false. Example: current "120", new "120"
	 * gives false with no event; new "130" stores it and sends the coin change event.
	 */
	public static boolean updateDDCoin(String coinCount) {
		if (StringUtils.isEmpty(coinCount)) return false;

		UserData userData = WallpaperLoginUtils.getInstance().getUserData();
		if (userData != null) {
			// Comparison ignores case, and equal values skip both the write and the event, so
			// listeners only hear about real changes.
			if (!StringUtils.equalsIgnoreCase(coinCount, userData.getCoinCount())) {
				userData.setCoinCount(coinCount);
				AppDepend.Ins.provideDataManager().setUserCoinCount(coinCount);
				EventManager.getInstance().sendEvent("event_user_coin_count_change");

				return true;
			}
		}

		return false;
	}
}
