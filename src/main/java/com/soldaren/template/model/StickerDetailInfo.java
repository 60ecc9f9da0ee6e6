/*
 * Loads a sticker from a directory holding config.json and frames named img<number>.png.
 * parseConfig reads the config, either at construction or when called later. getBitmap then picks
 * a frame by time and fps and caches each decoded bitmap in a slot for its frame position.
 */
package com.soldaren.template.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.GsonUtils;

import java.io.File;

public class StickerDetailInfo {

	public static final int TYPE_TEXT = 0;
	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_GIF = 2;

	private StickerConifgInfo config;

	private String path;

	private Bitmap[] bitmaps = null;

	public StickerDetailInfo(String path, boolean cacheConfig) {

		this.path = path;

		if (cacheConfig) {
			parseConfig();
		}
	}

	/**
	 * Requires config to be loaded first, or this throws; check isAvailable beforehand. The time
	 * is in milliseconds: at fps 10, time 1500 gives frame 15, and 15 % 4 frames = 3, which loads
	 * img<frames[3]>.png.
	 */
	public Bitmap getBitmap(float time) {

		if (config.getFrames().size() == 0) {
			return null;
		}

		if (bitmaps == null) {
			bitmaps = new Bitmap[config.getFrames().size()];
		}

		int i = ((int) (time / 1000 * config.getFps())) % config.getFrames().size();
		if (bitmaps[i] != null) {
			return bitmaps[i];
		}

		Integer num = config.getFrames().get(i);
		// A failed decode stores null, so that frame is decoded again on its next request.
		Bitmap pic = BitmapFactory.decodeFile(path + "/img" + num + ".png");
		bitmaps[i] = pic;
		return pic;
	}

	public StickerConifgInfo getConfig() {
		return config;
	}

	public String getPath() {
		return path;
	}

	public boolean hasImage() {
		return config != null && config.getFrames() != null && config.getFrames().size() > 0;
	}

	public boolean hasText() {
		return config != null && config.getType() == TYPE_TEXT && config.getContent() != null;
	}

	public boolean isAvailable() {
		return config != null;
	}

	public void parseConfig() {

		// A null path, or one that is not an existing directory, leaves config null, so
		// isAvailable reports false.
		if (path == null) {
			return;
		}

		File f = new File(path);
		if (!f.exists() || !f.isDirectory()) {
			return;
		}

		String config_s = FileUtils.readString(new File(f, "config.json"));
		config = GsonUtils.jsonToBean(config_s, StickerConifgInfo.class);
	}
}
