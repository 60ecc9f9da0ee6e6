package com.soldaren.wallpaper.model;

import com.google.gson.annotations.SerializedName;

/**
 * The user's invite code, the picture to share it with, and the coins an invite earns.
 */
public class InviteCodeData {
	@SerializedName("invite_code")
	private String inviteCode;
	private String url;
	private String coin;

	public String getInviteCode() {
		return inviteCode;
	}

	public String getUrl() {
		return url;
	}

	public String getCoin() {
		return coin;
	}
}
