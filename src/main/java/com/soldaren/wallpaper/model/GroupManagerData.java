/*
 * Tracks a circle group's owner and admin members, lets callers add or remove admins by suid, and
 * copies both through a Parcel with admin written before owner.
 */
package com.soldaren.wallpaper.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class GroupManagerData implements Parcelable {
	private GroupMemberData owner;
	private List<GroupMemberData> admin;

	public GroupManagerData() {
	}

	/**
	 * Appends an entry with role "Admin" without checking for an existing one, so two calls with
	 * suid 7 leave two entries, and a later cancelManager(7) removes both.
	 */
	public synchronized void addManager(int suid, String account) {
		if(admin == null) {
			admin = new ArrayList<GroupMemberData>();
		}
		admin.add(new GroupMemberData(suid, "Admin", account));
	}

	public synchronized void cancelManager(int suid) {
		if(admin != null) {
			// Walks backward so that removing index i does not shift the entries still to be
			// checked; every entry with the matching suid is removed, not just the first.
			for(int i = admin.size() - 1; i >= 0; i--) {
				if (admin.get(i).getSuid() == suid) {
					admin.remove(i);
				}
			}
		}
	}

	public List<GroupMemberData> getAdmin() {
		return admin;
	}

	public GroupMemberData getOwner() {
		return owner;
	}

	public void setAdmin(List<GroupMemberData> admin) {
		this.admin = admin;
	}

	public void setOwner(GroupMemberData owner) {
		this.owner = owner;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(this.admin);
		dest.writeParcelable(this.owner, flags);
	}

	protected GroupManagerData(Parcel in) {
		this.admin = in.createTypedArrayList(GroupMemberData.CREATOR);
		this.owner = in.readParcelable(GroupMemberData.class.getClassLoader());
	}

	public static final Creator<GroupManagerData> CREATOR = new Creator<GroupManagerData>() {
		@Override
		public GroupManagerData createFromParcel(Parcel source) {
			return new GroupManagerData(source);
		}

		@Override
		public GroupManagerData[] newArray(int size) {
			return new GroupManagerData[size];
		}
	};


}
