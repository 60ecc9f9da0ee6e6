package com.soldaren.wallpaper.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture of a slide video: the file and its thumbnail.
 */
public class SlideSourceData implements Parcelable {
	private String path;
	private String thumbPath;

	public SlideSourceData() {
	}

	public String getPath() {
		return path;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.path);
		dest.writeString(this.thumbPath);
	}

	protected SlideSourceData(Parcel in) {
		this.path = in.readString();
		this.thumbPath = in.readString();
	}

	public static final Creator<SlideSourceData> CREATOR = new Creator<SlideSourceData>() {
		@Override
		public SlideSourceData createFromParcel(Parcel source) {
			return new SlideSourceData(source);
		}

		@Override
		public SlideSourceData[] newArray(int size) {
			return new SlideSourceData[size];
		}
	};
}
