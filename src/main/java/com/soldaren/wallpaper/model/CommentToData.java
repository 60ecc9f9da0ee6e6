package com.soldaren.wallpaper.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a comment answers (to_post, to_pic, to_video or to_comment of CommentData): the target's
 * text, author and first media, and the target id in the one field matching its type.
 */
public class CommentToData implements Parcelable {
	private String text;
	private UserData user;
	private MediaData media;
	private String to_post_id;
	private String to_pic_id;
	private String to_video_id;
	private String to_comment_id;

	public CommentToData() {
	}

	public String getText() {
		return text;
	}

	public UserData getUser() {
		return user;
	}

	public MediaData getMedia() {
		return media;
	}

	public String getTo_post_id() {
		return to_post_id;
	}

	public String getTo_pic_id() {
		return to_pic_id;
	}

	public String getTo_video_id() {
		return to_video_id;
	}

	public String getTo_comment_id() {
		return to_comment_id;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUser(UserData user) {
		this.user = user;
	}

	public void setMedia(MediaData media) {
		this.media = media;
	}

	public void setTo_post_id(String to_post_id) {
		this.to_post_id = to_post_id;
	}

	public void setTo_pic_id(String to_pic_id) {
		this.to_pic_id = to_pic_id;
	}

	public void setTo_video_id(String to_video_id) {
		this.to_video_id = to_video_id;
	}

	public void setTo_comment_id(String to_comment_id) {
		this.to_comment_id = to_comment_id;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.text);
		dest.writeParcelable(this.user, flags);
		dest.writeParcelable(this.media, flags);
		dest.writeString(this.to_post_id);
		dest.writeString(this.to_pic_id);
		dest.writeString(this.to_video_id);
		dest.writeString(this.to_comment_id);
	}

	protected CommentToData(Parcel in) {
		this.text = in.readString();
		this.user = in.readParcelable(UserData.class.getClassLoader());
		this.media = in.readParcelable(MediaData.class.getClassLoader());
		this.to_post_id = in.readString();
		this.to_pic_id = in.readString();
		this.to_video_id = in.readString();
		this.to_comment_id = in.readString();
	}

	public static final Creator<CommentToData> CREATOR = new Creator<CommentToData>() {
		@Override
		public CommentToData createFromParcel(Parcel source) {
			return new CommentToData(source);
		}

		@Override
		public CommentToData[] newArray(int size) {
			return new CommentToData[size];
		}
	};
}
