package com.soldaren.wallpaper.model;

import java.util.List;

/**
 * The "ret" of a res_detail reply: the current counts of a picture or video, its hot comments,
 * uploader, topic and circles tags. The request's id is set on the MediaData afterwards.
 */
public class ResDetailMediaData_Temp {
	private int video;
	private int praise;
	private int diss;
	private int comment;
	private int share;
	private int down;
	private int view;
	private List<CommentData> hotcmt;
	private SimpleUserData user;
	private MediaData.TopicListBean topic_list;
	private List<CirclesData> circles_tags;

	public MediaData convertToMediaData() {
		MediaData mediaData = new MediaData();
		mediaData.setVideo(video);
		mediaData.setPraise(praise);
		mediaData.setDiss(diss);
		mediaData.setComment(comment);
		mediaData.setShare(share);
		mediaData.setDown(down);
		mediaData.setView(view);
		mediaData.setHotcmt(hotcmt);
		mediaData.setUser(user);
		mediaData.setTopic_list(topic_list);
		mediaData.setCircles_tags(circles_tags);
		return mediaData;
	}
}
