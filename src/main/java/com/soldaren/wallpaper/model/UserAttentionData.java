package com.soldaren.wallpaper.model;

import com.google.gson.annotations.SerializedName;
import com.soldaren.wallpaper.model.level.LevelData;
import com.soldaren.wallpaper.model.medal.MedalData;
import com.soldaren.wallpaper.model.vip.VipInfoData;

import java.util.ArrayList;
import java.util.List;

/**
 * A user in follow, fan, search and author lists: who it is, whether the current user follows
 * it, its fan count and a few of its works (media). temp holds a local state of the follow
 * button while a request runs.
 */
public class UserAttentionData {
	private int suid;
	private String uname;
	private String picurl;
	@SerializedName("head_pendant")
	private String headPendant;
	private boolean is_followee;
	private int follower_cnt;
	private ArrayList<MediaData> media;
	@SerializedName("wear_medal")
	private List<MedalData> wearMedalList;
	@SerializedName("lv_info")
	private LevelData levelData;
	@SerializedName("vip_info")
	private VipInfoData vipInfo;

	private transient String temp = "";

	public int getSuid() {
		return suid;
	}

	public String getUname() {
		return uname;
	}

	public String getPicurl() {
		return picurl;
	}

	public String getHeadPendant() {
		return headPendant;
	}

	public boolean isIs_followee() {
		return is_followee;
	}

	public void setIs_followee(boolean is_followee) {
		this.is_followee = is_followee;
	}

	public int getFollower_cnt() {
		return follower_cnt;
	}

	public ArrayList<MediaData> getMedia() {
		return media;
	}

	public List<MedalData> getWearMedalList() {
		return wearMedalList;
	}

	public LevelData getLevelData() {
		return levelData;
	}

	public boolean isVip() {
		return vipInfo != null && vipInfo.isVip();
	}

	public String getTemp() {
		return temp == null ? "" : temp;
	}

	public void setTemp(String temp) {
		this.temp = temp;
	}

	/**
	 * The user as a UserData, for opening the user's page.
	 */
	public UserData convertUserData() {
		UserData userData = new UserData();
		userData.setSuid(suid);
		userData.setName(uname);
		userData.setPic(picurl);
		userData.setPicurl(picurl);
		userData.setHeadPendant(headPendant);
		userData.setIs_followee(is_followee);
		userData.setFollower_count(follower_cnt);
		userData.setWearMedalList(wearMedalList);
		userData.setLevelInfo(levelData);
		userData.setVipInfo(vipInfo);
		return userData;
	}
}
