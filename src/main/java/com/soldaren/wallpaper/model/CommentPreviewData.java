/*
 * Holds a short preview of one comment: media ids, text, time and the commenting user, plus the
 * name, author, uploader and dataid fields inherited from BaseData. It moves through a Parcel with
 * the inherited fields written after its own.
 */
package com.soldaren.wallpaper.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CommentPreviewData extends BaseData {
	private List<Integer> media;
	/**
	 * text and time start as empty strings, so a new or partly filled preview returns "" rather
	 * than null unless a setter passes null.
	 */
	private String text="";
	private String time="";
	private UserData user;

	public List<Integer> getMedia() {
		return media;
	}

	public String getText() {
		return text;
	}

	public String getTime() {
		return time;
	}

	public UserData getUser() {
		return user;
	}

	public void setMedia(List<Integer> media) {
		this.media = media;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setUser(UserData user) {
		this.user = user;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The inherited BaseData fields follow this class's own fields, and the Parcel constructor
		// must read them in that same order.
		dest.writeList(this.media);
		dest.writeString(this.text);
		dest.writeString(this.time);
		dest.writeParcelable(this.user, flags);
		dest.writeString(this.name);
		dest.writeString(this.author);
		dest.writeString(this.uploader);
		dest.writeInt(this.dataid);
	}

	public CommentPreviewData() {
	}

	protected CommentPreviewData(Parcel in) {
		// The list is created before readList because readList fills an existing list rather than
		// returning one.
		this.media = new ArrayList<Integer>();
		in.readList(this.media, Integer.class.getClassLoader());
		this.text = in.readString();
		this.time = in.readString();
		this.user = in.readParcelable(UserData.class.getClassLoader());
		this.name = in.readString();
		this.author = in.readString();
		this.uploader = in.readString();
		this.dataid = in.readInt();
	}

	public static final Creator<CommentPreviewData> CREATOR = new Parcelable.Creator<CommentPreviewData>() {
		@Override
		public CommentPreviewData createFromParcel(Parcel source) {
			return new CommentPreviewData(source);
		}

		@Override
		public CommentPreviewData[] newArray(int size) {
			return new CommentPreviewData[size];
		}
	};
}
