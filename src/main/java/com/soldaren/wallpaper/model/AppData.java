package com.soldaren.wallpaper.model;

/**
 * A recommended app: package, name, icon, description and download url.
 */
public class AppData {
	public String pkg;
	public String name;
	public String pic;
	public String des;
	public String url;
}
