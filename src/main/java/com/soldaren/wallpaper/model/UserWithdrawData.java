package com.soldaren.wallpaper.model;

/**
 * The WeChat account a user withdraws to (withdraw_wechat): its openid, avatar and nickname.
 */
public class UserWithdrawData {
	private String openid;
	private String pic;
	private String name;

	public UserWithdrawData(String openid, String pic, String name) {
		this.openid = openid;
		this.pic = pic;
		this.name = name;
	}

	public String getOpenid() {
		return openid;
	}

	public String getPic() {
		return pic;
	}

	public String getName() {
		return name;
	}
}
