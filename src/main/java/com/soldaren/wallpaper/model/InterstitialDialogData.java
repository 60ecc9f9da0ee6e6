package com.soldaren.wallpaper.model;

import com.google.gson.annotations.SerializedName;

/**
 * Look of the new-goods dialog: background and banner pictures, and the button colors.
 */
public class InterstitialDialogData {
	@SerializedName("bg_url")
	private String bgUrl;
	@SerializedName("banner_url")
	private String bannerUrl;
	@SerializedName("btn_start_color")
	private String btnStartColor;
	@SerializedName("btn_end_color")
	private String btnEndColor;
	@SerializedName("btn_text_color")
	private String btnTextColor;

	public String getBgUrl() {
		return bgUrl;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	public String getBtnStartColor() {
		return btnStartColor;
	}

	public String getBtnEndColor() {
		return btnEndColor;
	}

	public String getBtnTextColor() {
		return btnTextColor;
	}
}
