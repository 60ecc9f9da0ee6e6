package com.soldaren.wallpaper.model;

import java.util.List;

/**
 * Reply of the cloud list sync: the ids stored for the user.
 */
public class CloudData {
	private int err = -1;
	private List<Integer> data;

	public boolean isSuccess() {
		return err == 0;
	}

	public List<Integer> getData() {
		return data;
	}
}
