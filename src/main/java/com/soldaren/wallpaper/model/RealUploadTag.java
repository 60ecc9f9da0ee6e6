package com.soldaren.wallpaper.model;

/**
 * A circles tag as an upload sends it (id and name).
 */
public class RealUploadTag {
	private int id;
	private String name;

	public RealUploadTag(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
