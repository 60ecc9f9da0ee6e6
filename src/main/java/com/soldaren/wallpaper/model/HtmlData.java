package com.soldaren.wallpaper.model;

/**
 * A web page to open from a task: its url and title.
 */
public class HtmlData {
	private String url;
	private String title;

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}
}
