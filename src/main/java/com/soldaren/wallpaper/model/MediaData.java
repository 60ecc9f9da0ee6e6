package com.soldaren.wallpaper.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One picture or video as the server sends it inside posts, comments, search and detail replies
 * (Gson, field names are the JSON keys). video is 1 for a video, 0 for a picture.
 * convertToBaseData gives the list form (VideoData or WallpaperData). The data id of a media is
 * its server id.
 */
public class MediaData extends BaseData {
	private int id;
	private int video;
	private String url;
	private String thumb;
	private String watermark_url;
	private List<String> intro;
	private String date;
	private int category;
	private boolean isnew;
	private boolean original;
	private int praise;
	private int diss;
	private int comment;
	private int share;
	private int down;
	private int view;
	private List<String> labels;
	private List<CommentData> hotcmt;
	private SimpleUserData user;
	private TopicListBean topic_list;
	private List<CirclesData> circles_tags;

	public MediaData() {
	}

	public int getId() {
		return id;
	}

	@Override
	public int getDataid() {
		return id;
	}

	@Override
	public void setDataid(int dataid) {
		this.id = dataid;
	}

	/**
	 * The media's title: its own name when set, otherwise the intro words.
	 */
	@Override
	public String getName() {
		if (name != null && name.length() > 0) {
			return name;
		}
		return getIntroString();
	}

	public int getVideo() {
		return video;
	}

	public String getUrl() {
		return url;
	}

	public String getThumb() {
		return thumb;
	}

	public String getWatermark_url() {
		return watermark_url;
	}

	public List<String> getIntro() {
		return intro;
	}

	/**
	 * The intro words joined by spaces; null entries and the word "null" are left out.
	 */
	public String getIntroString() {
		if (intro == null || intro.size() == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (String word : intro) {
			if (word != null && !word.equalsIgnoreCase("null")) {
				if (sb.length() > 0) {
					sb.append(" ");
				}
				sb.append(word);
			}
		}
		return sb.toString();
	}

	public String getDate() {
		return date;
	}

	public int getCategory() {
		return category;
	}

	public boolean isIsnew() {
		return isnew;
	}

	public boolean isOriginal() {
		return original;
	}

	public int getPraise() {
		return praise;
	}

	public int getDiss() {
		return diss;
	}

	public int getComment() {
		return comment;
	}

	public int getShare() {
		return share;
	}

	public int getDown() {
		return down;
	}

	public int getView() {
		return view;
	}

	public List<String> getLabels() {
		return labels;
	}

	public List<CommentData> getHotcmt() {
		return hotcmt;
	}

	public SimpleUserData getUser() {
		return user;
	}

	public TopicListBean getTopic_list() {
		return topic_list;
	}

	public List<CirclesData> getCircles_tags() {
		return circles_tags;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setVideo(int video) {
		this.video = video;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setWatermark_url(String watermark_url) {
		this.watermark_url = watermark_url;
	}

	public void setIntro(List<String> intro) {
		this.intro = intro;
	}

	/**
	 * Stores a plain text as the one-word intro; an empty text clears it.
	 */
	public void setIntroString(String text) {
		if (text == null || text.length() == 0) {
			this.intro = null;
		} else {
			this.intro = new ArrayList<>();
			this.intro.add(text);
		}
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public void setIsnew(boolean isnew) {
		this.isnew = isnew;
	}

	public void setOriginal(boolean original) {
		this.original = original;
	}

	public void setPraise(int praise) {
		this.praise = praise;
	}

	public void setDiss(int diss) {
		this.diss = diss;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}

	public void setShare(int share) {
		this.share = share;
	}

	public void setDown(int down) {
		this.down = down;
	}

	public void setView(int view) {
		this.view = view;
	}

	public void setLabels(List<String> labels) {
		this.labels = labels;
	}

	public void setHotcmt(List<CommentData> hotcmt) {
		this.hotcmt = hotcmt;
	}

	public void setUser(SimpleUserData user) {
		this.user = user;
	}

	public void setTopic_list(TopicListBean topic_list) {
		this.topic_list = topic_list;
	}

	public void setCircles_tags(List<CirclesData> circles_tags) {
		this.circles_tags = circles_tags;
	}

	/**
	 * List form of this media: a VideoData when video is 1, otherwise a WallpaperData. A watermark
	 * address, when present, is used as the url (as the list parser does).
	 */
	public BaseData convertToBaseData() {
		String realUrl = (watermark_url != null && watermark_url.length() > 0) ? watermark_url : url;
		if (video == 1) {
			VideoData videoData = new VideoData();
			videoData.setDataid(id);
			videoData.url = realUrl;
			videoData.watermark_url = watermark_url;
			videoData.thumb_url = thumb;
			videoData.intro = getIntroString();
			videoData.upload_date = date;
			videoData.category = category;
			videoData.isnew = isnew ? 1 : 0;
			videoData.original = original;
			videoData.praisenum = praise;
			videoData.dissnum = diss;
			videoData.commentnum = comment;
			videoData.sharenum = share;
			videoData.downnum = down;
			videoData.view_count = view;
			videoData.hotcmt = hotcmt;
			videoData.topic_list = topic_list;
			videoData.circles_tags = circles_tags;
			if (user != null) {
				videoData.suid = user.getSuid();
				videoData.uname = user.getName();
				videoData.user_pic_url = user.getPic();
				videoData.is_followee = user.isIs_followee();
				videoData.head_pendant = user.getHead_Pendant();
				videoData.wear_medal = user.getWear_medal();
				if (user.getLv_info() != null) {
					videoData.level = user.getLv_info().getLevel();
					videoData.level_url = user.getLv_info().getLvIcon();
				}
			}
			return videoData;
		}

		WallpaperData wallpaperData = new WallpaperData();
		wallpaperData.setDataid(id);
		wallpaperData.setName(getIntroString());
		wallpaperData.url = realUrl;
		wallpaperData.watermark_url = watermark_url;
		wallpaperData.thumblink = thumb;
		wallpaperData.date = date;
		wallpaperData.category = category;
		wallpaperData.isnew = isnew;
		wallpaperData.original = original;
		wallpaperData.praisenum = praise;
		wallpaperData.dissnum = diss;
		wallpaperData.commentnum = comment;
		wallpaperData.share_count = share;
		wallpaperData.downnum = down;
		wallpaperData.view_count = view;
		wallpaperData.hotcmt = hotcmt;
		wallpaperData.topic_list = topic_list;
		wallpaperData.circles_tags = circles_tags;
		if (user != null) {
			wallpaperData.suid = user.getSuid();
			wallpaperData.uname = user.getName();
			wallpaperData.user_pic_url = user.getPic();
			wallpaperData.is_followee = user.isIs_followee();
			wallpaperData.head_pendant = user.getHead_Pendant();
			wallpaperData.wear_medal = user.getWear_medal();
			if (user.getLv_info() != null) {
				wallpaperData.level = user.getLv_info().getLevel();
				wallpaperData.level_url = user.getLv_info().getLvIcon();
			}
		}
		return wallpaperData;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeInt(this.video);
		dest.writeString(this.url);
		dest.writeString(this.thumb);
		dest.writeString(this.watermark_url);
		dest.writeStringList(this.intro);
		dest.writeString(this.date);
		dest.writeInt(this.category);
		dest.writeByte(this.isnew ? (byte) 1 : (byte) 0);
		dest.writeByte(this.original ? (byte) 1 : (byte) 0);
		dest.writeInt(this.praise);
		dest.writeInt(this.diss);
		dest.writeInt(this.comment);
		dest.writeInt(this.share);
		dest.writeInt(this.down);
		dest.writeInt(this.view);
		dest.writeStringList(this.labels);
		dest.writeTypedList(this.hotcmt);
		dest.writeParcelable(this.user, flags);
		dest.writeParcelable(this.topic_list, flags);
		dest.writeTypedList(this.circles_tags);
		dest.writeString(this.name);
		dest.writeString(this.author);
		dest.writeString(this.uploader);
		dest.writeInt(this.dataid);
	}

	protected MediaData(Parcel in) {
		this.id = in.readInt();
		this.video = in.readInt();
		this.url = in.readString();
		this.thumb = in.readString();
		this.watermark_url = in.readString();
		this.intro = in.createStringArrayList();
		this.date = in.readString();
		this.category = in.readInt();
		this.isnew = in.readByte() != 0;
		this.original = in.readByte() != 0;
		this.praise = in.readInt();
		this.diss = in.readInt();
		this.comment = in.readInt();
		this.share = in.readInt();
		this.down = in.readInt();
		this.view = in.readInt();
		this.labels = in.createStringArrayList();
		this.hotcmt = in.createTypedArrayList(CommentData.CREATOR);
		this.user = in.readParcelable(SimpleUserData.class.getClassLoader());
		this.topic_list = in.readParcelable(TopicListBean.class.getClassLoader());
		this.circles_tags = in.createTypedArrayList(CirclesData.CREATOR);
		this.name = in.readString();
		this.author = in.readString();
		this.uploader = in.readString();
		this.dataid = in.readInt();
	}

	public static final Creator<MediaData> CREATOR = new Creator<MediaData>() {
		@Override
		public MediaData createFromParcel(Parcel source) {
			return new MediaData(source);
		}

		@Override
		public MediaData[] newArray(int size) {
			return new MediaData[size];
		}
	};

	/**
	 * The topic a media belongs to (topic_list): its id, name and the slogan shown on the detail
	 * page's goods entry.
	 */
	public static class TopicListBean implements Parcelable {
		private int id;
		private String name;
		private String ad_slogan;

		public TopicListBean() {
		}

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getAd_slogan() {
			return ad_slogan;
		}

		public void setId(int id) {
			this.id = id;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setAd_slogan(String ad_slogan) {
			this.ad_slogan = ad_slogan;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(this.id);
			dest.writeString(this.name);
			dest.writeString(this.ad_slogan);
		}

		protected TopicListBean(Parcel in) {
			this.id = in.readInt();
			this.name = in.readString();
			this.ad_slogan = in.readString();
		}

		public static final Creator<TopicListBean> CREATOR = new Creator<TopicListBean>() {
			@Override
			public TopicListBean createFromParcel(Parcel source) {
				return new TopicListBean(source);
			}

			@Override
			public TopicListBean[] newArray(int size) {
				return new TopicListBean[size];
			}
		};
	}
}
