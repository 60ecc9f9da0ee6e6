package com.soldaren.wallpaper.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A tag of an upload or post. A circles tag has the circle's id (above 0); a plain tag only a
 * name. local marks tags the user typed in on this device. Two tags are equal when id and name
 * are.
 */
public class UploadTagData implements Parcelable {
	private int id;
	private String name;
	private boolean local;

	public UploadTagData(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public UploadTagData(String name, boolean local) {
		this.name = name;
		this.local = local;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isLocal() {
		return local;
	}

	public boolean isCircles() {
		return id > 0;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof UploadTagData)) {
			return false;
		}
		UploadTagData other = (UploadTagData) obj;
		return id == other.id && TextUtils.equals(name, other.name);
	}

	@Override
	public int hashCode() {
		return 31 * id + (name != null ? name.hashCode() : 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.name);
		dest.writeByte(this.local ? (byte) 1 : (byte) 0);
	}

	protected UploadTagData(Parcel in) {
		this.id = in.readInt();
		this.name = in.readString();
		this.local = in.readByte() != 0;
	}

	public static final Creator<UploadTagData> CREATOR = new Creator<UploadTagData>() {
		@Override
		public UploadTagData createFromParcel(Parcel source) {
			return new UploadTagData(source);
		}

		@Override
		public UploadTagData[] newArray(int size) {
			return new UploadTagData[size];
		}
	};
}
