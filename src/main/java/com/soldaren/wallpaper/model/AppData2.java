package com.soldaren.wallpaper.model;

/**
 * An app recommended in search results. weight decides how often it is picked; market names the
 * app store to open first.
 */
public class AppData2 {
	private int id;
	private String pkg;
	private String name;
	private String icon;
	private String desp;
	private String url;
	private String market;
	private int weight;

	public int getId() {
		return id;
	}

	public String getPkg() {
		return pkg;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getDesp() {
		return desp;
	}

	public String getUrl() {
		return url;
	}

	public String getMarket() {
		return market;
	}

	public int getWeight() {
		return weight;
	}
}
