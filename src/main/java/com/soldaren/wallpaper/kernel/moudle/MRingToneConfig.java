/*
 * Answers the ringtone component's questions about login state, storage and server switches, and
 * carries out its phone flows. The four Cailing switches read server config keys and fall back to
 * true through convertToBoolean's default. phoneLoginOrBind picks one of three paths, depending on
 * whether the cached user already has a phone and whether anyone is logged in, and reports through
 * the given callback, which may be null. sendSmsCode only forwards whether the verification-code
 * request succeeded or failed.
 */
package com.soldaren.wallpaper.kernel.moudle;

import android.app.Activity;

import com.melnodex.componentbase.ringtone.config.IDDListFragmentConfig;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.utils.ConvertUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.data.file.cache.EExternalCacheDir;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.MarketInstallUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

/**
 * 铃声模块回调实现类
 */

public class MRingToneConfig implements IDDListFragmentConfig {
	@Override
	public String getLoginPhone() {
		return WallpaperLoginUtils.getInstance().getUserPhone();
	}

	@Override
	public String getRingHomePath() {
		return DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.RINGTONE);
	}

	@Override
	public void installRingToneApp() {
		//没安装铃声多多的话，显示安装下载页
		if (!CommonUtils.isAppInstalled("com.soldaren.ringtone")) {
			UmengEvent.logRingToneInstallAdClick("setring");
			MarketInstallUtils.setInstallSrc("com.soldaren.ringtone", MarketInstallUtils.Install_SRC.setring);
			if (!MarketInstallUtils.marketAndDownloadInstall("com.soldaren.ringtone", null, "铃声多多")) {
				ToastUtils.showShort("请到应用市场进行下载");
			}
		}
	}

	@Override
	public boolean isLogin() {
		return WallpaperLoginUtils.getInstance().isLogin();
	}

	@Override
	public boolean isShowCMCailing() {
		return ConvertUtils.convertToBoolean(ServerConfig.getInstance().getConfig("ringtone_cailing_cm_enable"), true);
	}

	@Override
	public boolean isShowCTCailing() {
		return ConvertUtils.convertToBoolean(ServerConfig.getInstance().getConfig("ringtone_cailing_ct_enable"), true);
	}

	@Override
	public boolean isShowCUCailing() {
		return ConvertUtils.convertToBoolean(ServerConfig.getInstance().getConfig("ringtone_cailing_cu_enable"), true);
	}

	@Override
	public boolean isShowCailing() {
		return ConvertUtils.convertToBoolean(ServerConfig.getInstance().getConfig("ringtone_cailing_enable"), true);
	}

	@Override
	public void phoneLoginOrBind(Activity activity, final String phone, final OnPhoneLoginOrBindListener callback) {
		//如果之前没有绑定手机，则进行手机登录或者绑定

		if (StringUtils.isEmpty(WallpaperLoginUtils.getInstance().getUserPhone())) {
			// A logged-in user without a phone only needs the phone reported to the server. On
			// success the cached user phone is updated before the callback runs, and the return
			// ends the method here.
			if (WallpaperLoginUtils.getInstance().isLogin()) {
				//已登录的用户，只调用绑定接口，更新缓存的用户手机号
				AppDepend.Ins.provideDataManager().reportPhone(phone).enqueue(new HttpCallback<byte[]>() {

					@Override
					public void onSuccess(ApiResponse<byte[]> response) {
						WallpaperLoginUtils.getInstance().updateUserPhone(phone);
						if (callback != null) {
							callback.onSuccess(phone);
						}
					}

					@Override
					public void onFail(String msg, int errorCode) {
						if (callback != null) {
							callback.onFailed();
						}
					}
				});
				return;
			} else {
				//没有登录的，调用手机号登录
				WallpaperLoginUtils.getInstance().phoneLogin(null, phone, new WallpaperLoginUtils.OnLoginListener() {
					@Override
					protected void onLoginSuccess() {
						if (callback != null) {
							callback.onSuccess(phone);
						}
					}

					@Override
					protected void onLoginFailed(String msg) {
						super.onLoginFailed(msg);
						if (callback != null) {
							callback.onFailed();
						}
					}
				});
			}
		} else {
			if (callback != null) {
				callback.onSuccess(phone);
			}
		}
	}

	@Override
	public void sendSmsCode(String phone, String type, final OnSendSmsCodeListener callback) {
		//获取验证码
		AppDepend.Ins.provideDataManager().getVerifyCode(phone, type).enqueue(new HttpCallback<byte[]>() {

			@Override
			public void onFail(String msg, int errorCode) {
				if (callback != null) {
					callback.onFailed();
				}
			}

			@Override
			public void onSuccess(ApiResponse<byte[]> response) {
				if (callback != null) {
					callback.onSuccess();
				}
			}
		});
	}
}
