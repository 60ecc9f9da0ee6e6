package com.soldaren.wallpaper.data.db.greendao.table;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A scanned local video: its path, duration and the thumbnail made for it, so a later scan need
 * not decode the file again. The key is given by the caller (derived from the path).
 */
@Entity
public class LocalVideo {
	@Id
	private Long id;
	private String path;        // 视频路径
	private Long duration;      // 时长
	private String thumbPath;   // 缩略图路径

	public LocalVideo(Long id, String path, Long duration, String thumbPath) {
		this.id = id;
		this.path = path;
		this.duration = duration;
		this.thumbPath = thumbPath;
	}

	public LocalVideo() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Long getDuration() {
		return duration;
	}

	public void setDuration(Long duration) {
		this.duration = duration;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}
}
