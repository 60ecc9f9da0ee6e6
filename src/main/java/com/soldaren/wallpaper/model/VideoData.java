package com.soldaren.wallpaper.model;

import android.os.Parcel;
import android.text.TextUtils;

import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.model.level.LevelData;
import com.soldaren.wallpaper.model.medal.MedalData;

import java.util.List;

/**
 * A live (video) wallpaper, from the server lists (WallpaperJsonParse), the list caches
 * (WallpaperXmlParse), the user video table (UserVideoDao) or a local scan. Fields are public and
 * read directly by adapters and screens. Local videos have path set; server videos url.
 */
public class VideoData extends BaseData {
	public long _id;              // MediaStore id of a local video, 0 if none
	public String url;            // 视频地址
	public String preview_url;    // 预览地址
	public String watermark_url;  // 带水印的地址（原创）
	public String thumb_url;      // 缩略图
	public String webp_url;       // 动图预览
	public String path;           // 本地路径
	public String intro;          // 简介
	public String upload_date;    // 上传日期
	public String user_token;
	public String user_id;
	public String from;           // 上传来源
	public String uname;          // 上传者昵称
	public String user_pic_url;   // 上传者头像
	public String head_pendant;   // 上传者头像框
	public String level_url;      // 上传者等级图标
	public int level;             // 上传者等级
	public int suid;              // 上传者 id
	public int isnew;             // 1 是新视频
	public int duration;          // 时长（秒）
	public int size_in_byte;
	public int category;
	public int view_count;
	public int set_count;
	public int praisenum;
	public int dissnum;
	public int commentnum;
	public int sharenum;
	public int downnum;
	public boolean has_sound = true;
	public boolean original;
	public boolean is_followee;
	public List<CommentData> hotcmt;
	public List<MedalData> wear_medal;
	public List<CirclesData> circles_tags;
	public MediaData.TopicListBean topic_list;

	public VideoData() {
		name = "";
		author = "";
		uploader = "";
		url = "";
		preview_url = "";
		watermark_url = "";
		thumb_url = "";
		webp_url = "";
		path = "";
		intro = "";
		upload_date = "";
		user_token = "";
		user_id = "";
		from = "";
		uname = "";
		user_pic_url = "";
	}

	/**
	 * Same video, compared by id and local path (local videos get their id from the path).
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof VideoData)) {
			return false;
		}
		VideoData other = (VideoData) obj;
		return dataid == other.dataid && TextUtils.equals(path, other.path);
	}

	@Override
	public int hashCode() {
		return dataid;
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
		user.setUtoken(user_token);
		user.setUid(user_id);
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
	 * The server media form of this video (video flag 1).
	 */
	public MediaData convertToMediaData() {
		MediaData mediaData = new MediaData();
		mediaData.setId(dataid);
		mediaData.setVideo(1);
		mediaData.setUrl(url);
		mediaData.setThumb(thumb_url);
		mediaData.setWatermark_url(watermark_url);
		mediaData.setIntroString(intro);
		mediaData.setDate(upload_date);
		mediaData.setCategory(category);
		mediaData.setIsnew(isnew == 1);
		mediaData.setOriginal(original);
		mediaData.setPraise(praisenum);
		mediaData.setDiss(dissnum);
		mediaData.setComment(commentnum);
		mediaData.setShare(sharenum);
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
	 * Own fields first, then name, author, uploader and dataid; VideoData(Parcel) reads in the same
	 * order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this._id);
		dest.writeString(this.url);
		dest.writeString(this.preview_url);
		dest.writeString(this.watermark_url);
		dest.writeString(this.thumb_url);
		dest.writeString(this.webp_url);
		dest.writeString(this.path);
		dest.writeString(this.intro);
		dest.writeString(this.upload_date);
		dest.writeString(this.user_token);
		dest.writeString(this.user_id);
		dest.writeString(this.from);
		dest.writeString(this.uname);
		dest.writeString(this.user_pic_url);
		dest.writeString(this.head_pendant);
		dest.writeString(this.level_url);
		dest.writeInt(this.level);
		dest.writeInt(this.suid);
		dest.writeInt(this.isnew);
		dest.writeInt(this.duration);
		dest.writeInt(this.size_in_byte);
		dest.writeInt(this.category);
		dest.writeInt(this.view_count);
		dest.writeInt(this.set_count);
		dest.writeInt(this.praisenum);
		dest.writeInt(this.dissnum);
		dest.writeInt(this.commentnum);
		dest.writeInt(this.sharenum);
		dest.writeInt(this.downnum);
		dest.writeByte(this.has_sound ? (byte) 1 : (byte) 0);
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

	protected VideoData(Parcel in) {
		this._id = in.readLong();
		this.url = in.readString();
		this.preview_url = in.readString();
		this.watermark_url = in.readString();
		this.thumb_url = in.readString();
		this.webp_url = in.readString();
		this.path = in.readString();
		this.intro = in.readString();
		this.upload_date = in.readString();
		this.user_token = in.readString();
		this.user_id = in.readString();
		this.from = in.readString();
		this.uname = in.readString();
		this.user_pic_url = in.readString();
		this.head_pendant = in.readString();
		this.level_url = in.readString();
		this.level = in.readInt();
		this.suid = in.readInt();
		this.isnew = in.readInt();
		this.duration = in.readInt();
		this.size_in_byte = in.readInt();
		this.category = in.readInt();
		this.view_count = in.readInt();
		this.set_count = in.readInt();
		this.praisenum = in.readInt();
		this.dissnum = in.readInt();
		this.commentnum = in.readInt();
		this.sharenum = in.readInt();
		this.downnum = in.readInt();
		this.has_sound = in.readByte() != 0;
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

	public static final Creator<VideoData> CREATOR = new Creator<VideoData>() {
		@Override
		public VideoData createFromParcel(Parcel source) {
			return new VideoData(source);
		}

		@Override
		public VideoData[] newArray(int size) {
			return new VideoData[size];
		}
	};
}
