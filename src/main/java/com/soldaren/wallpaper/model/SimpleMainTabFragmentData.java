package com.soldaren.wallpaper.model;

import java.util.List;

/**
 * A configured home page: its title and the tabs under it.
 */
public class SimpleMainTabFragmentData {
	private String name;
	private List<SimpleTabFragmentData> list;

	public String getName() {
		return name;
	}

	public List<SimpleTabFragmentData> getList() {
		return list;
	}
}
