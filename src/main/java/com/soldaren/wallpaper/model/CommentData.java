package com.soldaren.wallpaper.model;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

/**
 * A comment as the server sends it (Gson, field names are the JSON keys). The target is in
 * exactly one of to_post, to_pic, to_video or to_comment; replyee is the comment it answers, and
 * reply holds the first replies shown under it (total_reply counts all of them).
 */
public class CommentData extends BaseData {
	private int id;
	private String text;
	private String time;
	private String dev;
	private UserData user;
	private ArrayList<MediaData> media;
	private int praisenum;
	private int dissnum;
	private int commentnum;
	private int sharenum;
	private int viewnum;
	private int total_reply;
	private List<CommentPreviewData> reply;
	private CommentReplyeeData replyee;
	private CommentToData to_post;
	private CommentToData to_pic;
	private CommentToData to_video;
	private CommentToData to_comment;

	public CommentData() {
	}

	public int getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public String getTime() {
		return time;
	}

	public String getDev() {
		return dev;
	}

	public UserData getUser() {
		return user;
	}

	public ArrayList<MediaData> getMedia() {
		return media;
	}

	public int getPraisenum() {
		return praisenum;
	}

	public int getDissnum() {
		return dissnum;
	}

	public int getCommentnum() {
		return commentnum;
	}

	public int getSharenum() {
		return sharenum;
	}

	public int getViewnum() {
		return viewnum;
	}

	public int getTotal_reply() {
		return total_reply;
	}

	public List<CommentPreviewData> getReply() {
		return reply;
	}

	public CommentReplyeeData getReplyee() {
		return replyee;
	}

	public CommentToData getTo_post() {
		return to_post;
	}

	public CommentToData getTo_pic() {
		return to_pic;
	}

	public CommentToData getTo_video() {
		return to_video;
	}

	public CommentToData getTo_comment() {
		return to_comment;
	}

	/**
	 * Gives every attached media the comment's author, so a media opened from the comment shows
	 * who sent it.
	 */
	public void setMediaUserData() {
		if (media == null || user == null) {
			return;
		}
		SimpleUserData simpleUserData = user.convertSimpleUserData();
		for (MediaData mediaData : media) {
			if (mediaData != null && mediaData.getUser() == null) {
				mediaData.setUser(simpleUserData);
			}
		}
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setDev(String dev) {
		this.dev = dev;
	}

	public void setUser(UserData user) {
		this.user = user;
	}

	public void setMedia(ArrayList<MediaData> media) {
		this.media = media;
	}

	public void setPraisenum(int praisenum) {
		this.praisenum = praisenum;
	}

	public void setDissnum(int dissnum) {
		this.dissnum = dissnum;
	}

	public void setCommentnum(int commentnum) {
		this.commentnum = commentnum;
	}

	public void setSharenum(int sharenum) {
		this.sharenum = sharenum;
	}

	public void setViewnum(int viewnum) {
		this.viewnum = viewnum;
	}

	public void setTotal_reply(int total_reply) {
		this.total_reply = total_reply;
	}

	public void setReply(List<CommentPreviewData> reply) {
		this.reply = reply;
	}

	public void setReplyee(CommentReplyeeData replyee) {
		this.replyee = replyee;
	}

	public void setTo_post(CommentToData to_post) {
		this.to_post = to_post;
	}

	public void setTo_pic(CommentToData to_pic) {
		this.to_pic = to_pic;
	}

	public void setTo_video(CommentToData to_video) {
		this.to_video = to_video;
	}

	public void setTo_comment(CommentToData to_comment) {
		this.to_comment = to_comment;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.text);
		dest.writeString(this.time);
		dest.writeString(this.dev);
		dest.writeParcelable(this.user, flags);
		dest.writeTypedList(this.media);
		dest.writeInt(this.praisenum);
		dest.writeInt(this.dissnum);
		dest.writeInt(this.commentnum);
		dest.writeInt(this.sharenum);
		dest.writeInt(this.viewnum);
		dest.writeInt(this.total_reply);
		dest.writeTypedList(this.reply);
		dest.writeParcelable(this.replyee, flags);
		dest.writeParcelable(this.to_post, flags);
		dest.writeParcelable(this.to_pic, flags);
		dest.writeParcelable(this.to_video, flags);
		dest.writeParcelable(this.to_comment, flags);
		dest.writeString(this.name);
		dest.writeString(this.author);
		dest.writeString(this.uploader);
		dest.writeInt(this.dataid);
	}

	protected CommentData(Parcel in) {
		this.id = in.readInt();
		this.text = in.readString();
		this.time = in.readString();
		this.dev = in.readString();
		this.user = in.readParcelable(UserData.class.getClassLoader());
		this.media = in.createTypedArrayList(MediaData.CREATOR);
		this.praisenum = in.readInt();
		this.dissnum = in.readInt();
		this.commentnum = in.readInt();
		this.sharenum = in.readInt();
		this.viewnum = in.readInt();
		this.total_reply = in.readInt();
		this.reply = in.createTypedArrayList(CommentPreviewData.CREATOR);
		this.replyee = in.readParcelable(CommentReplyeeData.class.getClassLoader());
		this.to_post = in.readParcelable(CommentToData.class.getClassLoader());
		this.to_pic = in.readParcelable(CommentToData.class.getClassLoader());
		this.to_video = in.readParcelable(CommentToData.class.getClassLoader());
		this.to_comment = in.readParcelable(CommentToData.class.getClassLoader());
		this.name = in.readString();
		this.author = in.readString();
		this.uploader = in.readString();
		this.dataid = in.readInt();
	}

	public static final Creator<CommentData> CREATOR = new Creator<CommentData>() {
		@Override
		public CommentData createFromParcel(Parcel source) {
			return new CommentData(source);
		}

		@Override
		public CommentData[] newArray(int size) {
			return new CommentData[size];
		}
	};
}
