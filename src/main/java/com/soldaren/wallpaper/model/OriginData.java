package com.soldaren.wallpaper.model;

import com.soldaren.common.duoduolist.MelnodexList;

import java.util.List;

/**
 * The original-works page: featured original pictures and videos and the original authors.
 */
public class OriginData {
	private MelnodexList<BaseData> pics;
	private MelnodexList<BaseData> videos;
	private List<UserData> authors;

	public MelnodexList<BaseData> getPics() {
		return pics;
	}

	public MelnodexList<BaseData> getVideos() {
		return videos;
	}

	public List<UserData> getAuthors() {
		return authors;
	}

	public void setPics(MelnodexList<BaseData> pics) {
		this.pics = pics;
	}

	public void setVideos(MelnodexList<BaseData> videos) {
		this.videos = videos;
	}

	public void setAuthors(List<UserData> authors) {
		this.authors = authors;
	}
}
