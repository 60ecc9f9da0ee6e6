package com.soldaren.wallpaper.model;

import android.os.Parcel;
import android.text.TextUtils;

import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.model.level.LevelData;
import com.soldaren.wallpaper.model.medal.MedalData;

import java.util.List;

/**
 * A still wallpaper, from the server lists (WallpaperJsonParse), the list caches
 * (WallpaperXmlParse), the user image table (UserImageDao) or a local scan. Fields are public and
 * read directly by adapters and screens. localPath is where the file is (or will be) stored.
 */
public class WallpaperData extends BaseData {
	public String thumblink;      // 缩略图URL
	public String url;            // 链接
	public String watermark_url;  // 带水印的地址（原创）
	public String localPath;      // 本地缓存的路径
	public String tag_words;      // tag关键字
	public String date;           // 上传日期
	public String uname;          // 上传者昵称
	public String user_pic_url;   // 上传者头像
	public String head_pendant;   // 上传者头像框
	public String level_url;      // 上传者等级图标
	public int level;             // 上传者等级
	public int suid;              // 上传者 id
	public int width;             // 图片宽度（像素）
	public int height;            // 图片高度（像素）
	public int size_in_byte;      // 图片大小（bytes）
	public int category;
	public int downnum;
	public int share_count;
	public int praisenum;
	public int dissnum;
	public int commentnum;
	public int view_count;
	public boolean isnew;         // 是否是新图
	public boolean isuse;         // 是否在使用中
	public boolean original;
	public boolean is_followee;
	public List<CommentData> hotcmt;
	public List<MedalData> wear_medal;
	public List<CirclesData> circles_tags;
	public MediaData.TopicListBean topic_list;

	public WallpaperData() {
		name = "";
		author = "";
		uploader = "";
		thumblink = "";
		url = "";
		watermark_url = "";
		localPath = "";
		tag_words = "";
		date = "";
		uname = "";
		user_pic_url = "";
	}

	/**
	 * Field-by-field copy. Lists and nested objects are shared with the source.
	 */
	public WallpaperData(WallpaperData data) {
		this.name = data.name;
		this.author = data.author;
		this.uploader = data.uploader;
		this.dataid = data.dataid;
		this.thumblink = data.thumblink;
		this.url = data.url;
		this.watermark_url = data.watermark_url;
		this.localPath = data.localPath;
		this.tag_words = data.tag_words;
		this.date = data.date;
		this.uname = data.uname;
		this.user_pic_url = data.user_pic_url;
		this.head_pendant = data.head_pendant;
		this.level_url = data.level_url;
		this.level = data.level;
		this.suid = data.suid;
		this.width = data.width;
		this.height = data.height;
		this.size_in_byte = data.size_in_byte;
		this.category = data.category;
		this.downnum = data.downnum;
		this.share_count = data.share_count;
		this.praisenum = data.praisenum;
		this.dissnum = data.dissnum;
		this.commentnum = data.commentnum;
		this.view_count = data.view_count;
		this.isnew = data.isnew;
		this.isuse = data.isuse;
		this.original = data.original;
		this.is_followee = data.is_followee;
		this.hotcmt = data.hotcmt;
		this.wear_medal = data.wear_medal;
		this.circles_tags = data.circles_tags;
		this.topic_list = data.topic_list;
	}

	/**
	 * Same wallpaper, compared by id and local path (local images get their id from the path).
	 * hashCode stays the identity hash: some callers use it as a generated id.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof WallpaperData)) {
			return false;
		}
		WallpaperData other = (WallpaperData) obj;
		return dataid == other.dataid && TextUtils.equals(localPath, other.localPath);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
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
		user.setIs_followee(is_followee);
		user.setHeadPendant(head_pendant);
		user.setWearMedalList(wear_medal);
		if (!StringUtils.isEmpty(level_url)) {
			LevelData levelData = new LevelData();
			levelData.setLevel(level);
			levelData.setLvIcon(level_url);
			user.setLevelInfo(levelData);
		}
		return user;
	}

	/**
	 * The server media form of this wallpaper (video flag 0).
	 */
	public MediaData convertToMediaData() {
		MediaData mediaData = new MediaData();
		mediaData.setId(dataid);
		mediaData.setVideo(0);
		mediaData.setUrl(url);
		mediaData.setThumb(thumblink);
		mediaData.setWatermark_url(watermark_url);
		mediaData.setIntroString(getName());
		mediaData.setDate(date);
		mediaData.setCategory(category);
		mediaData.setIsnew(isnew);
		mediaData.setOriginal(original);
		mediaData.setPraise(praisenum);
		mediaData.setDiss(dissnum);
		mediaData.setComment(commentnum);
		mediaData.setShare(share_count);
		mediaData.setDown(downnum);
		mediaData.setView(view_count);
		mediaData.setHotcmt(hotcmt);
		mediaData.setTopic_list(topic_list);
		mediaData.setCircles_tags(circles_tags);
		SimpleUserData user = new SimpleUserData();
		user.setSuid(suid);
		user.setName(uname);
		user.setPic(user_pic_url);
		user.setIs_followee(is_followee);
		user.setHead_Pendant(head_pendant);
		user.setWear_medal(wear_medal);
		if (!StringUtils.isEmpty(level_url)) {
			LevelData levelData = new LevelData();
			levelData.setLevel(level);
			levelData.setLvIcon(level_url);
			user.setLv_info(levelData);
		}
		mediaData.setUser(user);
		return mediaData;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Own fields first, then name, author, uploader and dataid; WallpaperData(Parcel) reads in the
	 * same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.thumblink);
		dest.writeString(this.url);
		dest.writeString(this.watermark_url);
		dest.writeString(this.localPath);
		dest.writeString(this.tag_words);
		dest.writeString(this.date);
		dest.writeString(this.uname);
		dest.writeString(this.user_pic_url);
		dest.writeString(this.head_pendant);
		dest.writeString(this.level_url);
		dest.writeInt(this.level);
		dest.writeInt(this.suid);
		dest.writeInt(this.width);
		dest.writeInt(this.height);
		dest.writeInt(this.size_in_byte);
		dest.writeInt(this.category);
		dest.writeInt(this.downnum);
		dest.writeInt(this.share_count);
		dest.writeInt(this.praisenum);
		dest.writeInt(this.dissnum);
		dest.writeInt(this.commentnum);
		dest.writeInt(this.view_count);
		dest.writeByte(this.isnew ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isuse ? (byte) 1 : (byte) 0);
		dest.writeByte(this.original ? (byte) 1 : (byte) 0);
		dest.writeByte(this.is_followee ? (byte) 1 : (byte) 0);
		dest.writeTypedList(this.hotcmt);
		dest.writeTypedList(this.wear_medal);
		dest.writeTypedList(this.circles_tags);
		dest.writeParcelable(this.topic_list, flags);
		dest.writeString(this.name);
		dest.writeString(this.author);
		dest.writeString(this.uploader);
		dest.writeInt(this.dataid);
	}

	protected WallpaperData(Parcel in) {
		this.thumblink = in.readString();
		this.url = in.readString();
		this.watermark_url = in.readString();
		this.localPath = in.readString();
		this.tag_words = in.readString();
		this.date = in.readString();
		this.uname = in.readString();
		this.user_pic_url = in.readString();
		this.head_pendant = in.readString();
		this.level_url = in.readString();
		this.level = in.readInt();
		this.suid = in.readInt();
		this.width = in.readInt();
		this.height = in.readInt();
		this.size_in_byte = in.readInt();
		this.category = in.readInt();
		this.downnum = in.readInt();
		this.share_count = in.readInt();
		this.praisenum = in.readInt();
		this.dissnum = in.readInt();
		this.commentnum = in.readInt();
		this.view_count = in.readInt();
		this.isnew = in.readByte() != 0;
		this.isuse = in.readByte() != 0;
		this.original = in.readByte() != 0;
		this.is_followee = in.readByte() != 0;
		this.hotcmt = in.createTypedArrayList(CommentData.CREATOR);
		this.wear_medal = in.createTypedArrayList(MedalData.CREATOR);
		this.circles_tags = in.createTypedArrayList(CirclesData.CREATOR);
		this.topic_list = in.readParcelable(MediaData.TopicListBean.class.getClassLoader());
		this.name = in.readString();
		this.author = in.readString();
		this.uploader = in.readString();
		this.dataid = in.readInt();
	}

	public static final Creator<WallpaperData> CREATOR = new Creator<WallpaperData>() {
		@Override
		public WallpaperData createFromParcel(Parcel source) {
			return new WallpaperData(source);
		}

		@Override
		public WallpaperData[] newArray(int size) {
			return new WallpaperData[size];
		}
	};
}
