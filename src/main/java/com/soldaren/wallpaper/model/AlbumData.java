package com.soldaren.wallpaper.model;

import android.os.Parcel;

import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.model.level.LevelData;
import com.soldaren.wallpaper.model.medal.MedalData;
import com.soldaren.wallpaper.model.vip.VipInfoData;

import java.util.List;

/**
 * An album (图集): up to twelve thumbnails, its counts and the uploader. Read from the list
 * caches (WallpaperXmlParse, "album" element) and the user album table (UserAlbumDao); the intro
 * is the element's text.
 */
public class AlbumData extends BaseData {
	public String intro;          // 简介
	public String date;           // 上传日期
	public int count;             // 图片数
	public int view;
	public int share;
	public int collect;
	public int praise;
	public boolean original;
	public int suid;              // 上传者 id
	public String uname;
	public String user_pic_url;
	public int level;             // 上传者等级
	public String levelIcon;
	public String headPendant;
	public List<MedalData> wear_medal;
	public VipInfoData vip_info;
	public String thumblink1;
	public String thumblink2;
	public String thumblink3;
	public String thumblink4;
	public String thumblink5;
	public String thumblink6;
	public String thumblink7;
	public String thumblink8;
	public String thumblink9;
	public String thumblink10;
	public String thumblink11;
	public String thumblink12;

	public AlbumData() {
		name = "";
		author = "";
		uploader = "";
		intro = "";
		date = "";
		uname = "";
		user_pic_url = "";
		levelIcon = "";
		headPendant = "";
	}

	/**
	 * Whether the uploader is a VIP.
	 */
	public boolean isVip() {
		return vip_info != null && vip_info.isVip();
	}

	/**
	 * Uploader as a UserData, for the user head click.
	 */
	public UserData getUserData() {
		UserData user = new UserData();
		user.setSuid(suid);
		user.setName(uname);
		user.setPic(user_pic_url);
		user.setPicurl(user_pic_url);
		user.setHeadPendant(headPendant);
		user.setWearMedalList(wear_medal);
		user.setVipInfo(vip_info);
		if (!StringUtils.isEmpty(levelIcon)) {
			LevelData levelData = new LevelData();
			levelData.setLevel(level);
			levelData.setLvIcon(levelIcon);
			user.setLevelInfo(levelData);
		}
		return user;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.intro);
		dest.writeString(this.date);
		dest.writeInt(this.count);
		dest.writeInt(this.view);
		dest.writeInt(this.share);
		dest.writeInt(this.collect);
		dest.writeInt(this.praise);
		dest.writeByte(this.original ? (byte) 1 : (byte) 0);
		dest.writeInt(this.suid);
		dest.writeString(this.uname);
		dest.writeString(this.user_pic_url);
		dest.writeInt(this.level);
		dest.writeString(this.levelIcon);
		dest.writeString(this.headPendant);
		dest.writeTypedList(this.wear_medal);
		dest.writeParcelable(this.vip_info, flags);
		dest.writeString(this.thumblink1);
		dest.writeString(this.thumblink2);
		dest.writeString(this.thumblink3);
		dest.writeString(this.thumblink4);
		dest.writeString(this.thumblink5);
		dest.writeString(this.thumblink6);
		dest.writeString(this.thumblink7);
		dest.writeString(this.thumblink8);
		dest.writeString(this.thumblink9);
		dest.writeString(this.thumblink10);
		dest.writeString(this.thumblink11);
		dest.writeString(this.thumblink12);
		dest.writeString(this.name);
		dest.writeString(this.author);
		dest.writeString(this.uploader);
		dest.writeInt(this.dataid);
	}

	protected AlbumData(Parcel in) {
		this.intro = in.readString();
		this.date = in.readString();
		this.count = in.readInt();
		this.view = in.readInt();
		this.share = in.readInt();
		this.collect = in.readInt();
		this.praise = in.readInt();
		this.original = in.readByte() != 0;
		this.suid = in.readInt();
		this.uname = in.readString();
		this.user_pic_url = in.readString();
		this.level = in.readInt();
		this.levelIcon = in.readString();
		this.headPendant = in.readString();
		this.wear_medal = in.createTypedArrayList(MedalData.CREATOR);
		this.vip_info = in.readParcelable(VipInfoData.class.getClassLoader());
		this.thumblink1 = in.readString();
		this.thumblink2 = in.readString();
		this.thumblink3 = in.readString();
		this.thumblink4 = in.readString();
		this.thumblink5 = in.readString();
		this.thumblink6 = in.readString();
		this.thumblink7 = in.readString();
		this.thumblink8 = in.readString();
		this.thumblink9 = in.readString();
		this.thumblink10 = in.readString();
		this.thumblink11 = in.readString();
		this.thumblink12 = in.readString();
		this.name = in.readString();
		this.author = in.readString();
		this.uploader = in.readString();
		this.dataid = in.readInt();
	}

	public static final Creator<AlbumData> CREATOR = new Creator<AlbumData>() {
		@Override
		public AlbumData createFromParcel(Parcel source) {
			return new AlbumData(source);
		}

		@Override
		public AlbumData[] newArray(int size) {
			return new AlbumData[size];
		}
	};
}
