package com.soldaren.wallpaper.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.soldaren.wallpaper.model.level.LevelData;
import com.soldaren.wallpaper.model.medal.MedalData;
import com.soldaren.wallpaper.model.vip.VipInfoData;

import java.util.List;

/**
 * Reduced user record that the server embeds in media, posts and comments (the "user" object).
 * Field names are the JSON keys. UserData.convertSimpleUserData builds one, toUserData goes back.
 */
public class SimpleUserData implements Parcelable {
	private int suid;
	private String name;
	private String pic;
	private boolean is_followee;
	private String head_pendant;
	private List<MedalData> wear_medal;
	private LevelData lv_info;
	private VipInfoData vip_info;

	public SimpleUserData() {
	}

	public int getSuid() {
		return suid;
	}

	public String getName() {
		return name;
	}

	public String getPic() {
		return pic;
	}

	public boolean isIs_followee() {
		return is_followee;
	}

	public String getHead_Pendant() {
		return head_pendant;
	}

	public List<MedalData> getWear_medal() {
		return wear_medal;
	}

	public LevelData getLv_info() {
		return lv_info;
	}

	public VipInfoData getVip_info() {
		return vip_info;
	}

	public void setSuid(int suid) {
		this.suid = suid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public void setIs_followee(boolean is_followee) {
		this.is_followee = is_followee;
	}

	public void setHead_Pendant(String head_pendant) {
		this.head_pendant = head_pendant;
	}

	public void setWear_medal(List<MedalData> wear_medal) {
		this.wear_medal = wear_medal;
	}

	public void setLv_info(LevelData lv_info) {
		this.lv_info = lv_info;
	}

	public void setVip_info(VipInfoData vip_info) {
		this.vip_info = vip_info;
	}

	/**
	 * Full user record with the fields this one carries; the rest keep UserData's defaults.
	 */
	public UserData toUserData() {
		UserData userData = new UserData();
		userData.setSuid(suid);
		userData.setName(name);
		userData.setPicurl(pic);
		userData.setIs_followee(is_followee);
		userData.setHeadPendant(head_pendant);
		userData.setWearMedalList(wear_medal);
		userData.setLevelInfo(lv_info);
		userData.setVipInfo(vip_info);
		return userData;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.suid);
		dest.writeString(this.name);
		dest.writeString(this.pic);
		dest.writeByte(this.is_followee ? (byte) 1 : (byte) 0);
		dest.writeString(this.head_pendant);
		dest.writeTypedList(this.wear_medal);
		dest.writeParcelable(this.lv_info, flags);
		dest.writeParcelable(this.vip_info, flags);
	}

	protected SimpleUserData(Parcel in) {
		this.suid = in.readInt();
		this.name = in.readString();
		this.pic = in.readString();
		this.is_followee = in.readByte() != 0;
		this.head_pendant = in.readString();
		this.wear_medal = in.createTypedArrayList(MedalData.CREATOR);
		this.lv_info = in.readParcelable(LevelData.class.getClassLoader());
		this.vip_info = in.readParcelable(VipInfoData.class.getClassLoader());
	}

	public static final Creator<SimpleUserData> CREATOR = new Creator<SimpleUserData>() {
		@Override
		public SimpleUserData createFromParcel(Parcel source) {
			return new SimpleUserData(source);
		}

		@Override
		public SimpleUserData[] newArray(int size) {
			return new SimpleUserData[size];
		}
	};
}
