package com.soldaren.wallpaper.model;

/**
 * One message of the user's message lists. act tells what happened ("system", "follow_post" or
 * the interaction), type what it is about ("post", "video", "pic" or "comment"), and the matching
 * postData, mediaData or commentData holds the item. System messages carry their own title, text
 * and url.
 */
public class UserMessageData {
	private int id;
	private String date;
	private String act;
	private String type;
	private boolean isNew;
	private UserData from;
	private PostData postData;
	private MediaData mediaData;
	private CommentData commentData;
	private String sysTitle;
	private String sysText;
	private String sysUrl;

	public UserMessageData() {
	}

	public int getId() {
		return id;
	}

	public String getDate() {
		return date;
	}

	public String getAct() {
		return act;
	}

	public String getType() {
		return type;
	}

	public boolean isNew() {
		return isNew;
	}

	public UserData getFrom() {
		return from;
	}

	public PostData getPostData() {
		return postData;
	}

	public MediaData getMediaData() {
		return mediaData;
	}

	public CommentData getCommentData() {
		return commentData;
	}

	public String getSysTitle() {
		return sysTitle;
	}

	public String getSysText() {
		return sysText;
	}

	public String getSysUrl() {
		return sysUrl;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setAct(String act) {
		this.act = act;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public void setFrom(UserData from) {
		this.from = from;
	}

	public void setPostData(PostData postData) {
		this.postData = postData;
	}

	public void setMediaData(MediaData mediaData) {
		this.mediaData = mediaData;
	}

	public void setCommentData(CommentData commentData) {
		this.commentData = commentData;
	}

	public void setSysTitle(String sysTitle) {
		this.sysTitle = sysTitle;
	}

	public void setSysText(String sysText) {
		this.sysText = sysText;
	}

	public void setSysUrl(String sysUrl) {
		this.sysUrl = sysUrl;
	}
}
