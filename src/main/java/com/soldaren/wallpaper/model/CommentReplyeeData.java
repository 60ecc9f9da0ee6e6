package com.soldaren.wallpaper.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The comment a reply answers (replyee of CommentData): its id and its author's id and name.
 */
public class CommentReplyeeData implements Parcelable {
	private int cmtid;
	private int suid;
	private String name;

	public CommentReplyeeData() {
	}

	public int getCmtid() {
		return cmtid;
	}

	public int getSuid() {
		return suid;
	}

	public String getName() {
		return name;
	}

	public void setCmtid(int cmtid) {
		this.cmtid = cmtid;
	}

	public void setSuid(int suid) {
		this.suid = suid;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.cmtid);
		dest.writeInt(this.suid);
		dest.writeString(this.name);
	}

	protected CommentReplyeeData(Parcel in) {
		this.cmtid = in.readInt();
		this.suid = in.readInt();
		this.name = in.readString();
	}

	public static final Creator<CommentReplyeeData> CREATOR = new Creator<CommentReplyeeData>() {
		@Override
		public CommentReplyeeData createFromParcel(Parcel source) {
			return new CommentReplyeeData(source);
		}

		@Override
		public CommentReplyeeData[] newArray(int size) {
			return new CommentReplyeeData[size];
		}
	};
}
