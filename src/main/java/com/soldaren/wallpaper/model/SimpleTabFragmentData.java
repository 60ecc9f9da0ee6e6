package com.soldaren.wallpaper.model;

/**
 * A home tab as configured (id, type and title), before its fragment exists.
 */
public class SimpleTabFragmentData {
	private int id;
	private int type;
	private String name;

	public SimpleTabFragmentData() {
	}

	public SimpleTabFragmentData(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public SimpleTabFragmentData(int id, int type, String name) {
		this.id = id;
		this.type = type;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}
}
