/*
 * Describes one group member by numeric suid, role string and messaging account. Gson fills it,
 * taking the account from the JSON key tim_member_account, or the three-argument constructor
 * builds it, and it is copied through a Parcel.
 */
package com.soldaren.wallpaper.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GroupMemberData implements Parcelable {
	private int suid;
	private String role;
	@SerializedName("tim_member_account")
	private String timAccount;

	public GroupMemberData() {
	}

	public String getRole() {
		return role;
	}

	public int getSuid() {
		return suid;
	}

	public String getTimAccount() {
		return timAccount;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public void setSuid(int suid) {
		this.suid = suid;
	}

	public void setTimAccount(String timAccount) {
		this.timAccount = timAccount;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes suid, role and timAccount in that order; the Parcel constructor must read them in
		// the same sequence, or the values land in the wrong fields.
		dest.writeInt(this.suid);
		dest.writeString(this.role);
		dest.writeString(this.timAccount);
	}

	/**
	 * GroupManagerData.addManager calls this with role "Admin"; no argument is checked.
	 */
	public GroupMemberData(int suid, String role, String timAccount) {
		this.suid = suid;
		this.role = role;
		this.timAccount = timAccount;
	}

	protected GroupMemberData(Parcel in) {
		this.suid = in.readInt();
		this.role = in.readString();
		this.timAccount = in.readString();
	}

	public static final Creator<GroupMemberData> CREATOR = new Creator<GroupMemberData>() {
		@Override
		public GroupMemberData createFromParcel(Parcel source) {
			return new GroupMemberData(source);
		}

		@Override
		public GroupMemberData[] newArray(int size) {
			return new GroupMemberData[size];
		}
	};
}
