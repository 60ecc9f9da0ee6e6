/*
 * Holds three strings, openid, pic and name, set in the constructor and replaceable through
 * setters with no checks.
 */
package com.soldaren.wallpaper.model;

public class WithdrawWeChatData {
	private String openid;
	private String pic;
	private String name;

	public WithdrawWeChatData(String openid, String pic, String name) {
		this.openid = openid;
		this.pic = pic;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getOpenid() {
		return openid;
	}

	public String getPic() {
		return pic;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
