package com.soldaren.wallpaper.model;

/**
 * A banner: picture, title, and the task action (with its content) run on a tap. type tells
 * where it may show (e.g. "vip_renew").
 */
public class BannerData {
	private String name;
	private String icon;
	private String type;
	private String action;
	private String content;

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getType() {
		return type;
	}

	public String getAction() {
		return action;
	}

	public String getContent() {
		return content;
	}
}
