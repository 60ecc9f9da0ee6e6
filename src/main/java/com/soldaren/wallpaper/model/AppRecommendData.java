package com.soldaren.wallpaper.model;

import java.util.List;

/**
 * The app_recomm_search config: whether search recommends apps (enable 0 turns it off) and which.
 */
public class AppRecommendData {
	private int enable;
	private List<AppData2> list;

	public int getEnable() {
		return enable;
	}

	public List<AppData2> getList() {
		return list;
	}
}
