package com.soldaren.wallpaper.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.soldaren.common.BaseApplication;

/**
 * Parameters of the live wallpaper that is set now: the file, its id and media type, the play
 * mode (202 loops the video), voice, ratio and lock-screen switches, and for image wallpapers the
 * change interval in minutes. They are kept in preferences, so the wallpaper service finds them
 * again after the process restarts.
 */
public class CurrentLiveWallpaperParamsData {
	private static final String PREF_NAME = "current_live_wallpaper_params";

	private static final String KEY_PATH = "path";
	private static final String KEY_VIDEO_ID = "video_id";
	private static final String KEY_MEDIA_TYPE = "media_type";
	private static final String KEY_CURRENT_MEDIA_TYPE = "current_media_type";
	private static final String KEY_MODE = "mode";
	private static final String KEY_HAS_VOICE = "has_voice";
	private static final String KEY_KEEP_VIDEO_RATIO = "keep_video_ratio";
	private static final String KEY_LOCK_SCREEN_ENABLE = "lock_screen_enable";
	private static final String KEY_LOG_URL = "log_url";
	private static final String KEY_IMAGE_PLAY_MODE = "image_play_mode";
	private static final String KEY_CHANGE_MESSAGE_TIME = "change_message_time";

	private static volatile CurrentLiveWallpaperParamsData instance;

	private CurrentLiveWallpaperParamsData() {
	}

	public static CurrentLiveWallpaperParamsData getInstance() {
		if (instance == null) {
			synchronized (CurrentLiveWallpaperParamsData.class) {
				if (instance == null) {
					instance = new CurrentLiveWallpaperParamsData();
				}
			}
		}
		return instance;
	}

	private SharedPreferences prefs() {
		return BaseApplication.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public String getPath() {
		return prefs().getString(KEY_PATH, "");
	}

	public void setPath(String path) {
		prefs().edit().putString(KEY_PATH, path).apply();
	}

	public String getVideoId() {
		return prefs().getString(KEY_VIDEO_ID, "");
	}

	public void setVideoId(String videoId) {
		prefs().edit().putString(KEY_VIDEO_ID, videoId).apply();
	}

	public int getMediaType() {
		return prefs().getInt(KEY_MEDIA_TYPE, 0);
	}

	public void setMediaType(int mediaType) {
		prefs().edit().putInt(KEY_MEDIA_TYPE, mediaType).apply();
	}

	/**
	 * Media type the running wallpaper engine shows (0 video, 1 image).
	 */
	public int getCurrentMediaType() {
		return prefs().getInt(KEY_CURRENT_MEDIA_TYPE, 0);
	}

	public void setCurrentMediaType(int currentMediaType) {
		prefs().edit().putInt(KEY_CURRENT_MEDIA_TYPE, currentMediaType).apply();
	}

	public int getMode() {
		return prefs().getInt(KEY_MODE, 202);
	}

	public void setMode(int mode) {
		prefs().edit().putInt(KEY_MODE, mode).apply();
	}

	public boolean isHasVoice() {
		return prefs().getBoolean(KEY_HAS_VOICE, false);
	}

	public void setHasVoice(boolean hasVoice) {
		prefs().edit().putBoolean(KEY_HAS_VOICE, hasVoice).apply();
	}

	public boolean isKeepVideoRatio() {
		return prefs().getBoolean(KEY_KEEP_VIDEO_RATIO, false);
	}

	public void setKeepVideoRatio(boolean keepVideoRatio) {
		prefs().edit().putBoolean(KEY_KEEP_VIDEO_RATIO, keepVideoRatio).apply();
	}

	public boolean isLockScreenEnable() {
		return prefs().getBoolean(KEY_LOCK_SCREEN_ENABLE, false);
	}

	public void setLockScreenEnable(boolean lockScreenEnable) {
		prefs().edit().putBoolean(KEY_LOCK_SCREEN_ENABLE, lockScreenEnable).apply();
	}

	public String getLogUrl() {
		return prefs().getString(KEY_LOG_URL, "");
	}

	public void setLogUrl(String logUrl) {
		prefs().edit().putString(KEY_LOG_URL, logUrl).apply();
	}

	/**
	 * Minutes between image changes; 0 means no timed change.
	 */
	public float getImagePlayMode() {
		return prefs().getFloat(KEY_IMAGE_PLAY_MODE, 0f);
	}

	public void setImagePlayMode(float imagePlayMode) {
		prefs().edit().putFloat(KEY_IMAGE_PLAY_MODE, imagePlayMode).apply();
	}

	/**
	 * When the last timed change was scheduled (ms).
	 */
	public long getChangeMessageTime() {
		return prefs().getLong(KEY_CHANGE_MESSAGE_TIME, 0L);
	}

	public void setChangeMessageTime(long changeMessageTime) {
		prefs().edit().putLong(KEY_CHANGE_MESSAGE_TIME, changeMessageTime).apply();
	}
}
