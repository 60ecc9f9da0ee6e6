package com.soldaren.wallpaper.model;

import com.google.gson.annotations.SerializedName;

/**
 * Server thresholds for when ads start for a user: after this many posts, previews, favorites or
 * downloads, after keepAlive seconds of use, or installDuration minutes after install. 0 turns a
 * condition off.
 */
public class AdReguConfig {
	private int post;
	private int preview;
	private int favorite;
	private int download;
	@SerializedName("keep_alive")
	private int keepAlive;
	@SerializedName("install_duration")
	private int installDuration;

	public int getPost() {
		return post;
	}

	public int getPreview() {
		return preview;
	}

	public int getFavorite() {
		return favorite;
	}

	public int getDownload() {
		return download;
	}

	public int getKeepAlive() {
		return keepAlive;
	}

	public int getInstallDuration() {
		return installDuration;
	}
}
