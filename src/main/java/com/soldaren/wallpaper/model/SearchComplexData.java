package com.soldaren.wallpaper.model;

import com.soldaren.common.duoduolist.MyArrayList;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of the combined search: matching topics, circles, pictures, videos, authors and the
 * first page of posts (hasMore tells whether more posts follow).
 */
public class SearchComplexData {
	private List<TopicCollData> topics;
	private List<CirclesData> circles;
	private ArrayList<MediaData> pics;
	private ArrayList<MediaData> videos;
	private List<UserAttentionData> authors;
	private MyArrayList<PostData> posts;

	public List<TopicCollData> getTopics() {
		return topics;
	}

	public List<CirclesData> getCircles() {
		return circles;
	}

	public ArrayList<MediaData> getPics() {
		return pics;
	}

	public ArrayList<MediaData> getVideos() {
		return videos;
	}

	public List<UserAttentionData> getAuthors() {
		return authors;
	}

	public MyArrayList<PostData> getPosts() {
		return posts;
	}

	public void setTopics(List<TopicCollData> topics) {
		this.topics = topics;
	}

	public void setCircles(List<CirclesData> circles) {
		this.circles = circles;
	}

	public void setPics(ArrayList<MediaData> pics) {
		this.pics = pics;
	}

	public void setVideos(ArrayList<MediaData> videos) {
		this.videos = videos;
	}

	public void setAuthors(List<UserAttentionData> authors) {
		this.authors = authors;
	}

	public void setPosts(MyArrayList<PostData> posts) {
		this.posts = posts;
	}
}
