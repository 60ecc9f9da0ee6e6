package com.soldaren.wallpaper.model;

import java.util.List;

/**
 * Reply to sending a comment or post: the new id, the server ids of the attached media (in the
 * order they were sent) and the time stamp.
 */
public class SendCommentResponseData_Temp {
	private int id;
	private List<Integer> media;
	private String time;

	public int getId() {
		return id;
	}

	public List<Integer> getMedia() {
		return media;
	}

	public String getTime() {
		return time;
	}
}
