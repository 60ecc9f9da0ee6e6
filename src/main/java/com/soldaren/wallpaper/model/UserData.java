/*
 * Holds one user's profile, counters, reward balances, message-id markers and worn decorations,
 * filled by Gson from server JSON. @SerializedName maps snake_case keys onto camelCase fields,
 * while unannotated fields match keys by their own names. The no-argument constructor seeds most
 * string fields with "" and the push flags with defaults, so a fresh object reads sensibly before
 * any JSON arrives. The pic and picurl getters fill each other in on demand and store the result.
 * convertSimpleUserData copies a display subset into a SimpleUserData, and writeToParcel and the
 * Parcel constructor carry a fixed subset of fields, in one shared order, between Android
 * components.
 */
package com.soldaren.wallpaper.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.model.coin.GoodsData;
import com.soldaren.wallpaper.model.coin.OrderData;
import com.soldaren.wallpaper.model.level.LevelData;
import com.soldaren.wallpaper.model.level.SignInfo;
import com.soldaren.wallpaper.model.medal.MedalData;
import com.soldaren.wallpaper.model.medal.UserMedalData;
import com.soldaren.wallpaper.model.vip.VipInfoData;

import java.util.List;

/**
 * The name, author, uploader and dataid fields used below are not declared here, so they are
 * inherited through BaseData. The Parcelable contract that describeContents and writeToParcel
 * override is also reached through BaseData.
 */
public class UserData extends BaseData {
	/**
	 * Numeric user id, copied into SimpleUserData and carried through the parcel; uid below is a
	 * separate string id.
	 */
	private int suid;
	/**
	 * pic and picurl are two slots for the avatar address, and the getters below fill an empty one
	 * from the other.
	 */
	private String pic;
	private String picurl;
	private String bg;
	private String desp;
	private String utoken;
	private String uid;
	private long first_login;
	private long last_login;
	private String from;
	private int login_count;
	private int cmt_count;
	private int follower_count;
	private int followee_count;
	private int msg_count;
	/**
	 * Each newest_/used_ pair from here on holds two message ids sent by the server; this class
	 * only stores and returns them and never compares them.
	 */
	private long newest_msg_id;
	private long used_msg_id;
	private long newest_post_msg_id;
	private long used_post_msg_id;
	private long newest_sys_msg_id;
	private long used_sys_msg_id;
	private int admin;
	private boolean is_followee;
	private String phone;
	private int origin_author;
    private String weibo;
    private String douyin;
	private int forbid;
	private String birthday;
	private int gender;
	/**
	 * Sign-in data arrives only from JSON; writeToParcel skips it, so an unparcelled copy has it
	 * null.
	 */
	@SerializedName("sign_in_info")
    private SignInfo signInfo;
	/**
	 * Kept as a String that defaults to "", and not carried through the parcel.
	 */
	@SerializedName("invite_suid")
	private String inviteSUid;
	// 当前哆币余额
	@SerializedName("ddcoin")
    private  String coinCount;

	// 当前用户原创壁纸、彩铃免广告机会
	@SerializedName("original_free_ad_times")
	private int originalAdFreeCount;

	// 批量原创免广告次数
	@SerializedName("batch_set_ad_times")
	private int batchSetFreeAdCount;

	// 视频广告免广告次数
	@SerializedName("download_free_ad_times")
	private int downAdFreeCount;
	// 视频广告免广告，到期时间（unix时间戳）
	@SerializedName("download_free_ad_timestamp")
	private long downAdFreeTime;
	// 原创、彩铃、设置免广告到期时间（unix时间戳）
	@SerializedName("native_free_ad_timestamp")
	private long nativeAdFreeTime;

	/**
	 * Theme order record; like the goods and medal lists below it, it is filled only from JSON and
	 * left out of the parcel.
	 */
	@SerializedName("theme")
	private OrderData themeData;
	// 原始商品
	@SerializedName("original_goods")
	private List<GoodsData> originalGoods;
	// 近期获得的勋章
	@SerializedName("medals")
	private List<MedalData> medalList;
	// 佩戴在头像上面的数据
	@SerializedName("wear_head_pendant")
	private OrderData wearAvatarData;

	//临时记录用户输入的邀请码
	@Expose(serialize = false, deserialize = false)
	private String tempInviteCode;

	/**
	 * This string value is also passed to SimpleUserData and written to the parcel, unlike
	 * headPendantId below, which is JSON-only.
	 */
	@SerializedName("head_pendant")
	private String headPendant; // 佩戴在头像上面的头像框
	@SerializedName("head_pendant_goodsid")
	private int headPendantId; // 佩戴在头像上面的头像框的商品Id
	@SerializedName("head_pendant_name")
	private String headPendantName; // 佩戴在头像上面的头像框

	// 下面的字段是服务器返回的，用于显示虚拟物品
	@SerializedName("lv_info")
	private LevelData levelInfo;	// 用户等级信息
	@SerializedName("got_medal_info")
	private UserMedalData userMedalData;	// 个人用户获得勋章页面
	/**
	 * The worn medal list is the only list that crosses the parcel; it is rebuilt through
	 * MedalData.CREATOR.
	 */
	@SerializedName("wear_medal")
	private List<MedalData> wearMedalList;	// 用户佩戴的勋章
	/**
	 * isVip delegates to this object and yields false when it is null.
	 */
	@SerializedName("vip_info")
	private VipInfoData vipInfo;
	private long newest_follow_msgid;
	private long used_follow_msgid;

	@SerializedName("withdraw_wechat")
	private UserWithdrawData withdraw;	// 用户绑定的微信账户

	private long newest_cmt_msgid;
	private long used_cmt_msgid;
	private long newest_praise_msgid;
	private long used_praise_msgid;
	private long newest_share_msgid;
	private long used_share_msgid;

	/**
	 * Filled from the JSON key of the same name; this class never derives unreadImMsgCount from it
	 * or the other way round.
	 */
	private long unread_im_msg;	//未读的通知消息的条数

	private long newest_group_noti_id;
	private long used_group_noti_id;
	private long newest_sys_interact_msg_id;
	private long used_sys_interact_msg_id;

	// 推送设置，默认免打扰关闭，互动推送开启
	@SerializedName("push_no_disturb")
	private boolean pushNoDisturb;
	@SerializedName("push_interaction_switch")
	private boolean pushInteractSwitch;

	@Expose(serialize = false, deserialize = false)
	private long unreadImMsgCount;

    /**
     * Seeds string fields with "" so their getters return an empty string rather than null until a
     * setter or JSON overwrites them. birthday, headPendant, signInfo and the object and list
     * fields are not seeded and start null.
     */
    public UserData() {
		pic = "";
		picurl = "";
		bg = "";
		desp = "";
		utoken = "";
		uid = "";
		from = "";
		admin = 0;
		phone = "";
		origin_author = 0;
		weibo = "";
		douyin = "";
		forbid = 0;
		inviteSUid = "";
		coinCount = "";
		originalAdFreeCount = 0;
		batchSetFreeAdCount = 0;
		downAdFreeCount = 0;
		downAdFreeTime = 0;
		nativeAdFreeTime = 0;
		tempInviteCode = "";
		headPendantName = "";
		// Gson builds the object through this constructor because one with no arguments exists, so
		// when push_interaction_switch is absent from the JSON the field stays true rather than
		// false.
		pushNoDisturb = false;
		pushInteractSwitch = true;
    }

	/**
	 * Copies suid, name, avatar, head frame, VIP, level and worn medals into a SimpleUserData,
	 * passing the nested objects and the medal list as the references held here. The avatar comes
	 * from getPicurl, so an empty picurl is first filled from pic, and that value is written back
	 * into this object as a side effect.
	 */
	public SimpleUserData convertSimpleUserData() {
		SimpleUserData simpleUserData = new SimpleUserData();
		simpleUserData.setSuid(this.suid);
		simpleUserData.setName(this.name);
		simpleUserData.setPic(this.getPicurl());
		simpleUserData.setHead_Pendant(this.headPendant);
		simpleUserData.setVip_info(this.vipInfo);
		simpleUserData.setLv_info(this.levelInfo);
		simpleUserData.setWear_medal(this.wearMedalList);
		return simpleUserData;
	}

	public int getAdmin() {
        return admin;
    }

    public int getBatchSetFreeAdCount() {
		return batchSetFreeAdCount;
	}

	public String getBg() {
        return bg;
    }

	public String getBirthday() {
		return birthday;
	}

	public int getCmt_count() {
        return cmt_count;
    }

    /**
     * The balance stays the server's string; it is "" until JSON or the setter supplies it, and it
     * is not parcelled.
     */
    public String getCoinCount() {
        return coinCount;
    }

    public String getDesp() {
        return desp;
    }

    public String getDouyin() { return douyin; }

    public int getDownAdFreeCount() {
        return downAdFreeCount;
    }

    public long getDownAdFreeTime() {
        return downAdFreeTime;
    }

    public long getFirst_login() {
        return first_login;
    }

    public int getFollowee_count() {
        return followee_count;
    }

    public int getFollower_count() {
        return follower_count;
    }

	public int getForbid() {
		return forbid;
	}

	public String getFrom() {
        return from;
    }

    public int getGender() {
        return gender;
    }

    public String getHeadPendant() { return headPendant; }

    public int getHeadPendantId() {
        return headPendantId;
    }

    public String getHeadPendantName() {
        return headPendantName;
    }

    public String getInviteSUid() {
        return inviteSUid;
    }

    public long getLast_login() {
        return last_login;
    }

	/**
	 * Reads the level through levelInfo. When no lv_info arrived, or a parcel carried a null, the
	 * result is 0.
	 */
	public int getLevel() {
    	if (levelInfo != null) {
    		return levelInfo.getLevel();
		}

    	return 0;
	}

	public LevelData getLevelInfo() {
		return levelInfo;
	}

	public int getLogin_count() {
        return login_count;
    }

    public List<MedalData> getMedalList() {
        return medalList;
    }

    public int getMsg_count() {
        return msg_count;
    }

    @Override
    public String getName() {
		return name;
	}

    public long getNativeAdFreeTime() {
        return nativeAdFreeTime;
    }

    public long getNewest_cmt_msgid() {
        return newest_cmt_msgid;
    }

    public long getNewest_follow_msgid() {
        return newest_follow_msgid;
    }

	public long getNewest_group_noti_id() {
		return newest_group_noti_id;
	}

	public long getNewest_msg_id() {
        return newest_msg_id;
    }

    public long getNewest_post_msg_id() {
        return newest_post_msg_id;
    }

    public long getNewest_praise_msgid() {
        return newest_praise_msgid;
    }

    public long getNewest_share_msgid() {
        return newest_share_msgid;
    }

	public long getNewest_sys_interact_msg_id() {
		return newest_sys_interact_msg_id;
	}

	public long getNewest_sys_msg_id() {
        return newest_sys_msg_id;
    }

    public int getOrigin_author() {
        return origin_author;
    }

	public int getOriginalAdFreeCount() {
		return originalAdFreeCount;
	}

	public List<GoodsData> getOriginalGoods() {
		return originalGoods;
	}

    public String getPhone() {
        return phone;
    }

	/**
	 * Falls back to picurl when pic is empty and keeps the result in pic, so this getter mutates
	 * the object. Example: pic "" and picurl holding an address leaves pic equal to that address
	 * on return. If both are empty, the second check leaves pic as "".
	 */
	public String getPic() {
    	if (StringUtils.isEmpty(pic)) {
    		pic = picurl;
		}

    	if (StringUtils.isEmpty(pic)) {
    		pic = "";
		}
		return pic;
	}

	/**
	 * Mirrors getPic with the roles swapped: an empty picurl takes pic's value and keeps it. On an
	 * object where only picurl is set, this returns picurl unchanged and leaves pic empty until
	 * getPic is called.
	 */
	public String getPicurl() {

    	if (StringUtils.isEmpty(picurl)) {
			picurl = pic;
		}

    	if (StringUtils.isEmpty(picurl)) {
			picurl = "";
		}

		return picurl;
	}

	public SignInfo getSignInfo() {
        return signInfo;
    }

    public int getSuid() {
        return suid;
    }

    public String getTempInviteCode() {
        return tempInviteCode;
    }

	public OrderData getThemeData() {
		return themeData;
	}

	public String getUid() {
        return uid;
    }

	public long getUnreadImMsgCount() {
		return unreadImMsgCount;
	}

	public long getUnread_im_msg() {
		return unread_im_msg;
	}

	public long getUsed_cmt_msgid() {
        return used_cmt_msgid;
    }

    public long getUsed_follow_msgid() {
        return used_follow_msgid;
    }

    public long getUsed_group_noti_id() {
        return used_group_noti_id;
    }

	public long getUsed_msg_id() {
        return used_msg_id;
    }

    public long getUsed_post_msg_id() {
        return used_post_msg_id;
    }

    public long getUsed_praise_msgid() {
        return used_praise_msgid;
    }

    public long getUsed_share_msgid() {
        return used_share_msgid;
    }

    public long getUsed_sys_interact_msg_id() {
        return used_sys_interact_msg_id;
    }

	public long getUsed_sys_msg_id() {
        return used_sys_msg_id;
    }

    /**
     * Returns the total from the got_medal_info block, or 0 when that block was never set.
     */
    public int getUserGotMedalCount() {
    	if (userMedalData != null) {
    		return userMedalData.getTotalCount();
		}

    	return 0;
	}

	public UserMedalData getUserMedalData() {
		return userMedalData;
	}

	public String getUtoken() {
        return utoken;
    }

	public VipInfoData getVipInfo() {
		return vipInfo;
	}

	public OrderData getWearAvatarData() {
		return wearAvatarData;
	}

	public List<MedalData> getWearMedalList() {
		return wearMedalList;
	}

    public String getWeibo() {
        return weibo;
    }

	public UserWithdrawData getWithdraw() {
		return withdraw;
	}

	public boolean isIs_followee() {
        return is_followee;
    }

    public boolean isPushInteractSwitch() {
        return pushInteractSwitch;
    }

    public boolean isPushNoDisturb() {
        return pushNoDisturb;
    }

	/**
	 * The VIP test lives in VipInfoData; a missing vip_info counts as not VIP.
	 */
	public boolean isVip() {
    	if (vipInfo != null) {
    		return vipInfo.isVip();
		}

    	return false;
	}

	public void setAdmin(int admin) {
        this.admin = admin;
    }

    public void setBatchSetFreeAdCount(int batchSetFreeAdCount) {
		this.batchSetFreeAdCount = batchSetFreeAdCount;
	}

	public void setBg(String bg) {
        this.bg = bg;
    }

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setCmt_count(int cmt_count) {
        this.cmt_count = cmt_count;
    }

    public void setCoinCount(String coinCount) {
        this.coinCount = coinCount;
    }

    public void setDesp(String desp) {
        this.desp = desp;
    }

    public void setDouyin(String douyin) { this.douyin = douyin; }

    public void setDownAdFreeCount(int downAdFreeCount) {
        this.downAdFreeCount = downAdFreeCount;
    }

    public void setDownAdFreeTime(long downAdFreeTime) {
        this.downAdFreeTime = downAdFreeTime;
    }

	public void setFirst_login(long first_login) {
        this.first_login = first_login;
    }

    public void setFollowee_count(int followee_count) {
        this.followee_count = followee_count;
    }

    public void setFollower_count(int follower_count) {
        this.follower_count = follower_count;
    }

	public void setForbid(int forbid) {
		this.forbid = forbid;
	}

	public void setFrom(String from) {
        this.from = from;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setHeadPendant(String headPendant) { this.headPendant = headPendant; }

    public void setHeadPendantId(int headPendantId) {
        this.headPendantId = headPendantId;
    }

    public void setHeadPendantName(String headPendantName) {
        this.headPendantName = headPendantName;
    }

    public void setInviteSUid(String inviteSUid) {
        this.inviteSUid = inviteSUid;
    }

    public void setIs_followee(boolean is_followee) {
        this.is_followee = is_followee;
    }

    public void setLast_login(long last_login) {
        this.last_login = last_login;
    }

	public void setLevelInfo(LevelData levelInfo) {
		this.levelInfo = levelInfo;
	}

	public void setLogin_count(int login_count) {
        this.login_count = login_count;
    }

    public void setMedalList(List<MedalData> medalList) {
        this.medalList = medalList;
    }

    public void setMsg_count(int msg_count) {
        this.msg_count = msg_count;
    }

    @Override
    public void setName(String name) {
		this.name = name;
	}

    public void setNativeAdFreeTime(long nativeAdFreeTime) {
        this.nativeAdFreeTime = nativeAdFreeTime;
    }

    public void setNewest_cmt_msgid(long newest_cmt_msgid) {
        this.newest_cmt_msgid = newest_cmt_msgid;
    }

    public void setNewest_follow_msgid(long newest_follow_msgid) {
        this.newest_follow_msgid = newest_follow_msgid;
    }

	public void setNewest_group_noti_id(long newest_group_noti_id) {
		this.newest_group_noti_id = newest_group_noti_id;
	}

	public void setNewest_msg_id(long newest_msg_id) {
        this.newest_msg_id = newest_msg_id;
    }

    public void setNewest_post_msg_id(long newest_post_msg_id) {
        this.newest_post_msg_id = newest_post_msg_id;
    }

    public void setNewest_praise_msgid(long newest_praise_msgid) {
        this.newest_praise_msgid = newest_praise_msgid;
    }

    public void setNewest_share_msgid(long newest_share_msgid) {
        this.newest_share_msgid = newest_share_msgid;
    }

	public void setNewest_sys_interact_msg_id(long newest_sys_interact_msg_id) {
		this.newest_sys_interact_msg_id = newest_sys_interact_msg_id;
	}

	public void setNewest_sys_msg_id(long newest_sys_msg_id) {
        this.newest_sys_msg_id = newest_sys_msg_id;
    }

    public void setOrigin_author(int origin_author) {
        this.origin_author = origin_author;
    }

	public void setOriginalAdFreeCount(int originalAdFreeCount) {
		this.originalAdFreeCount = originalAdFreeCount;
	}

	public void setOriginalGoods(List<GoodsData> originalGoods) {
		this.originalGoods = originalGoods;
	}

    public void setPhone(String phone) {
        this.phone = phone;
    }

	public void setPic(String pic) {
		this.pic = pic;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public void setPushInteractSwitch(boolean pushInteractSwitch) {
        this.pushInteractSwitch = pushInteractSwitch;
    }

    public void setPushNoDisturb(boolean pushNoDisturb) {
        this.pushNoDisturb = pushNoDisturb;
    }

	public void setSignInfo(SignInfo signInfo) {
        this.signInfo = signInfo;
    }

    public void setSuid(int suid) {
        this.suid = suid;
    }

    public void setTempInviteCode(String tempInviteCode) {
        this.tempInviteCode = tempInviteCode;
    }

	public void setThemeData(OrderData themeData) {
		this.themeData = themeData;
	}

	public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUnreadImMsgCount(long unreadImMsgCount) {
        this.unreadImMsgCount = unreadImMsgCount;
    }

    public void setUnread_im_msg(long unread_im_msg) {
        this.unread_im_msg = unread_im_msg;
    }

	public void setUsed_cmt_msgid(long used_cmt_msgid) {
        this.used_cmt_msgid = used_cmt_msgid;
    }

    public void setUsed_follow_msgid(long used_follow_msgid) {
        this.used_follow_msgid = used_follow_msgid;
    }

    public void setUsed_group_noti_id(long used_group_noti_id) {
        this.used_group_noti_id = used_group_noti_id;
    }

	public void setUsed_msg_id(long used_msg_id) {
        this.used_msg_id = used_msg_id;
    }

    public void setUsed_post_msg_id(long used_post_msg_id) {
        this.used_post_msg_id = used_post_msg_id;
    }

    public void setUsed_praise_msgid(long used_praise_msgid) {
        this.used_praise_msgid = used_praise_msgid;
    }

    public void setUsed_share_msgid(long used_share_msgid) {
        this.used_share_msgid = used_share_msgid;
    }

	public void setUsed_sys_interact_msg_id(long used_sys_interact_msg_id) {
		this.used_sys_interact_msg_id = used_sys_interact_msg_id;
	}

	public void setUsed_sys_msg_id(long used_sys_msg_id) {
        this.used_sys_msg_id = used_sys_msg_id;
    }

	public void setUserMedalData(UserMedalData userMedalData) {
		this.userMedalData = userMedalData;
	}

	public void setUtoken(String utoken) {
        this.utoken = utoken;
    }

	public void setVipInfo(VipInfoData vipInfo) {
		this.vipInfo = vipInfo;
	}

	public void setWearAvatarData(OrderData wearAvatarData) {
		this.wearAvatarData = wearAvatarData;
	}

	public void setWearMedalList(List<MedalData> wearMedalList) {
		this.wearMedalList = wearMedalList;
	}

    public void setWeibo(String weibo) {
        this.weibo = weibo;
    }

	public void setWithdraw(UserWithdrawData withdraw) {
		this.withdraw = withdraw;
	}

	/**
	 * Android rebuilds UserData from a parcel through this public static field named CREATOR.
	 * createFromParcel hands the parcel to the protected constructor, which must read in the exact
	 * order writeToParcel writes.
	 */
	public static final Parcelable.Creator<UserData> CREATOR = new Parcelable.Creator<UserData>() {
        @Override
        public UserData createFromParcel(Parcel source) {
            return new UserData(source);
        }

        @Override
        public UserData[] newArray(int size) {
            // Only allocates the array; every element starts null.
            return new UserData[size];
        }
    };

    /**
     * 0 declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes a fixed sequence with no field tags, which the Parcel constructor reads back value by
     * value. Adding, removing or reordering one write without the matching read makes every later
     * read take another field's bytes. Fields not written here are not carried: coinCount,
     * signInfo, the ad-free counters and timestamps, the goods and theme data, the other
     * message-id pairs and the push flags.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pic);
        dest.writeString(this.picurl);
        dest.writeString(this.bg);
        dest.writeString(this.desp);
        dest.writeInt(this.suid);
        dest.writeString(this.utoken);
        dest.writeString(this.uid);
        dest.writeLong(this.first_login);
        dest.writeLong(this.last_login);
        dest.writeString(this.from);
        dest.writeInt(this.login_count);
        dest.writeInt(this.cmt_count);
        dest.writeInt(this.follower_count);
        dest.writeInt(this.followee_count);
        dest.writeInt(this.msg_count);
        dest.writeLong(this.newest_msg_id);
        dest.writeLong(this.used_msg_id);
        dest.writeLong(this.newest_post_msg_id);
        dest.writeLong(this.used_post_msg_id);
        dest.writeLong(this.newest_sys_msg_id);
        dest.writeLong(this.used_sys_msg_id);
        // The four inherited values sit in the middle of the sequence, so the reader must take
        // them at this same point.
        dest.writeString(this.name);
        dest.writeString(this.author);
        dest.writeString(this.uploader);
        dest.writeInt(this.dataid);

        dest.writeInt(this.admin);
        // The boolean is stored as 1 or 0, and the reader treats only 1 as true.
        dest.writeInt(is_followee ? 1 : 0);
        dest.writeString(phone);
        dest.writeInt(this.origin_author);
        dest.writeString(this.weibo);
        dest.writeString(this.douyin);
        dest.writeInt(forbid);

        dest.writeString(birthday);
        dest.writeInt(gender);
        // writeParcelable stores the object's class name along with its data, so readParcelable
        // can recreate it; a null levelInfo or vipInfo travels as null.
        dest.writeParcelable(this.levelInfo, flags);
        dest.writeString(this.headPendant);
        dest.writeString(this.headPendantName);
        // writeTypedList writes the size and then each element; a null list becomes a marker that
        // createTypedArrayList turns back into null.
        dest.writeTypedList(this.wearMedalList);
        dest.writeParcelable(this.vipInfo, flags);
    }

    /**
     * CREATOR calls this constructor. It does not call the no-argument constructor, so fields
     * skipped by writeToParcel come back with Java defaults (null, 0, false). After unparcelling,
     * for example, pushInteractSwitch reads false and getCoinCount returns null.
     */
    protected UserData(Parcel in) {
        this.pic = in.readString();
        this.picurl = in.readString();
        this.bg = in.readString();
        this.desp = in.readString();
        this.suid = in.readInt();
        this.utoken = in.readString();
        this.uid = in.readString();
        this.first_login = in.readLong();
        this.last_login = in.readLong();
        this.from = in.readString();
        this.login_count = in.readInt();
        this.cmt_count = in.readInt();
        this.follower_count = in.readInt();
        this.followee_count = in.readInt();
        this.msg_count = in.readInt();
        this.newest_msg_id = in.readLong();
        this.used_msg_id = in.readLong();
        this.newest_post_msg_id = in.readLong();
        this.used_post_msg_id = in.readLong();
        this.newest_sys_msg_id = in.readLong();
        this.used_sys_msg_id = in.readLong();
        this.name = in.readString();
        this.author = in.readString();
        this.uploader = in.readString();
        this.dataid = in.readInt();
        this.admin = in.readInt();
        // Only 1 means true, matching the 1 or 0 written by writeToParcel.
        this.is_followee = (in.readInt() == 1);
        this.phone = in.readString();
        this.origin_author = in.readInt();
        this.weibo = in.readString();
        this.douyin = in.readString();
        this.forbid = in.readInt();

        this.birthday = in.readString();
        this.gender = in.readInt();
        // The LevelData class loader lets the parcel resolve the class name that writeParcelable
        // stored.
        this.levelInfo = in.readParcelable(LevelData.class.getClassLoader());
        this.headPendant = in.readString();
        this.headPendantName = in.readString();
        // Rebuilds each element with MedalData.CREATOR, matching the writeTypedList call in
        // writeToParcel.
        this.wearMedalList = in.createTypedArrayList(MedalData.CREATOR);
        // This read must stay last, because writeToParcel writes vipInfo last.
        this.vipInfo = in.readParcelable(VipInfoData.class.getClassLoader());
    }

}
