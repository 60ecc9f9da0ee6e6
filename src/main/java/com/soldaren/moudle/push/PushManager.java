/*
 * Keeps push state in one process-wide instance: a token per push channel, a click listener and a
 * one-shot vivo extension string. Callers store values with the put and set methods, then read
 * them back later.
 */
package com.soldaren.moudle.push;

import java.util.HashMap;
import java.util.Map;

/**
 * 推送SDK管理
 */

public class PushManager {

	public interface OnPushListener {
		void onNotificationMessageClicked(PushChannel channel, String content);
	}

	/**
	 * Holds one token per channel. A later put replaces the earlier token, and get returns null
	 * for a channel that was never stored.
	 */
	private final Map<PushChannel, String> thirdTokens = new HashMap<>();
	private OnPushListener pushListener;
	private String vivoExt;

	/**
	 * The holder class creates the instance lazily on the first getInstance call, and JVM class
	 * initialization makes it a single instance.
	 */
	private static class InstanceHolder {
		private static final PushManager instance = new PushManager();
	}

	public static PushManager getInstance() {
		return InstanceHolder.instance;
	}

	public OnPushListener getPushListener() {
		return pushListener;
	}

	/**
	 * 获取第三方推送token
	 */
	public String getThirdToken(PushChannel channel) {
		return thirdTokens.get(channel);
	}

	/**
	 * 获取vivo即时通讯扩展，取出后清空
	 */
	public String getVivoIMExt() {
		// Reading resets the field to an empty string, so a second call no longer returns the same
		// extension. Before any set, it returns null.
		String ext = vivoExt;
		this.vivoExt = "";
		return ext;
	}

	/**
	 * 存入第三方推送token
	 */
	public void putThirdToken(PushChannel channel, String token) {
		this.thirdTokens.put(channel, token);
	}

	public void setPushListener(OnPushListener listener) {
		this.pushListener = listener;
	}

	/**
	 * 设置vivo即时通讯扩展
	 */
	public void setVivoExt(String ext) {
		this.vivoExt = ext;
	}

	private PushManager() {
	}
}
