package com.soldaren.wallpaper.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the IM server (same key style as its requests, e.g. {"Act":"GenUserSig",...}): the
 * user's IM id and signature, or the error.
 */
public class IMRetData {
	@SerializedName("ErrorCode")
	private int errorCode = -1;
	@SerializedName("ErrorInfo")
	private String message;
	@SerializedName("TencentId")
	private String tencentId;
	@SerializedName("UserSig")
	private String userSig;

	public boolean isSuccess() {
		return errorCode == 0;
	}

	public String getMessage() {
		return message;
	}

	public String getTencentId() {
		return tencentId;
	}

	public String getUserSig() {
		return userSig;
	}
}
