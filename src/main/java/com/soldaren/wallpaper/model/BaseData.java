package com.soldaren.wallpaper.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Common part of every list item: name, author, uploader and the resource id (dataid). Local
 * items carry an id generated from their path, server items the server id. Subclasses that add
 * fields write these four after their own (see UserData, CommentPreviewData).
 */
public class BaseData implements Parcelable {
	public String name;
	public String author;
	public String uploader;
	public int dataid;

	public BaseData() {
	}

	protected BaseData(Parcel in) {
		this.name = in.readString();
		this.author = in.readString();
		this.uploader = in.readString();
		this.dataid = in.readInt();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getUploader() {
		return uploader;
	}

	public void setUploader(String uploader) {
		this.uploader = uploader;
	}

	public int getDataid() {
		return dataid;
	}

	public void setDataid(int dataid) {
		this.dataid = dataid;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.author);
		dest.writeString(this.uploader);
		dest.writeInt(this.dataid);
	}

	public static final Creator<BaseData> CREATOR = new Creator<BaseData>() {
		@Override
		public BaseData createFromParcel(Parcel source) {
			return new BaseData(source);
		}

		@Override
		public BaseData[] newArray(int size) {
			return new BaseData[size];
		}
	};
}
