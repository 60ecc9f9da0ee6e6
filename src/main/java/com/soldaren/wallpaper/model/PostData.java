package com.soldaren.wallpaper.model;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

/**
 * A community post as the server sends it (Gson, field names are the JSON keys): text, author,
 * attached media, counts, labels and circles tags. censor_status 1 and 2 mean the post is still
 * being reviewed or was rejected.
 */
public class PostData extends BaseData {
	private int id;
	private String text;
	private String time;
	private String dev;
	private UserData user;
	private ArrayList<MediaData> media;
	private List<CommentData> comment;
	private int praisenum;
	private int dissnum;
	private int commentnum;
	private int sharenum;
	private int viewnum;
	private List<String> labels;
	private List<CirclesData> circles_tags;
	private boolean original;
	private int censor_status;

	// Tags built from circles_tags and labels on first use, for the tag row of the list item.
	private transient List<UploadTagData> tempTags;

	public PostData() {
	}

	public int getId() {
		return id;
	}

	// The collect list keys a post by its id, as it does a MediaData.
	@Override
	public int getDataid() {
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

	public List<CommentData> getComment() {
		return comment;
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

	public List<String> getLabels() {
		return labels;
	}

	public List<CirclesData> getCircles_tags() {
		return circles_tags;
	}

	public boolean isOriginal() {
		return original;
	}

	public int getCensor_status() {
		return censor_status;
	}

	/**
	 * Circles tags first (they carry an id and link to the circle), then the plain labels.
	 * Built once; null when the post has neither.
	 */
	public List<UploadTagData> getTempTags() {
		if (tempTags == null) {
			List<UploadTagData> tags = new ArrayList<>();
			if (circles_tags != null) {
				for (CirclesData circlesData : circles_tags) {
					if (circlesData != null) {
						tags.add(circlesData.convertUploadTagData());
					}
				}
			}
			if (labels != null) {
				for (String label : labels) {
					if (label != null && label.length() > 0) {
						tags.add(new UploadTagData(label, false));
					}
				}
			}
			if (tags.size() > 0) {
				tempTags = tags;
			}
		}
		return tempTags;
	}

	/**
	 * Gives every attached media the post's author, so a media opened from the post shows who
	 * uploaded it.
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

	public void setComment(List<CommentData> comment) {
		this.comment = comment;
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

	public void setLabels(List<String> labels) {
		this.labels = labels;
		this.tempTags = null;
	}

	public void setCircles_tags(List<CirclesData> circles_tags) {
		this.circles_tags = circles_tags;
		this.tempTags = null;
	}

	public void setOriginal(boolean original) {
		this.original = original;
	}

	public void setCensor_status(int censor_status) {
		this.censor_status = censor_status;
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
		dest.writeTypedList(this.comment);
		dest.writeInt(this.praisenum);
		dest.writeInt(this.dissnum);
		dest.writeInt(this.commentnum);
		dest.writeInt(this.sharenum);
		dest.writeInt(this.viewnum);
		dest.writeStringList(this.labels);
		dest.writeTypedList(this.circles_tags);
		dest.writeByte(this.original ? (byte) 1 : (byte) 0);
		dest.writeInt(this.censor_status);
		dest.writeString(this.name);
		dest.writeString(this.author);
		dest.writeString(this.uploader);
		dest.writeInt(this.dataid);
	}

	protected PostData(Parcel in) {
		this.id = in.readInt();
		this.text = in.readString();
		this.time = in.readString();
		this.dev = in.readString();
		this.user = in.readParcelable(UserData.class.getClassLoader());
		this.media = in.createTypedArrayList(MediaData.CREATOR);
		this.comment = in.createTypedArrayList(CommentData.CREATOR);
		this.praisenum = in.readInt();
		this.dissnum = in.readInt();
		this.commentnum = in.readInt();
		this.sharenum = in.readInt();
		this.viewnum = in.readInt();
		this.labels = in.createStringArrayList();
		this.circles_tags = in.createTypedArrayList(CirclesData.CREATOR);
		this.original = in.readByte() != 0;
		this.censor_status = in.readInt();
		this.name = in.readString();
		this.author = in.readString();
		this.uploader = in.readString();
		this.dataid = in.readInt();
	}

	public static final Creator<PostData> CREATOR = new Creator<PostData>() {
		@Override
		public PostData createFromParcel(Parcel source) {
			return new PostData(source);
		}

		@Override
		public PostData[] newArray(int size) {
			return new PostData[size];
		}
	};
}
