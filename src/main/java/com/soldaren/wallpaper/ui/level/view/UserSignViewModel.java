/*
 * Holds the user's SignInfo, read from the logged-in user data at creation, and sends the sign-in
 * request, publishing the result through signLiveData. UserSignDialog reads and changes signInfo
 * directly, so both share one object.
 */
package com.soldaren.wallpaper.ui.level.view;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.base.BaseViewModel;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.level.LogTaskData;
import com.soldaren.wallpaper.model.level.SignInfo;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

public class UserSignViewModel extends BaseViewModel {

	/**
	 * Package-private so UserSignDialog can update it after a sign-in; null when there is no user
	 * or no sign info.
	 */
	SignInfo                    signInfo;
	private MutableLiveData<LogTaskData> signLiveData;

	public UserSignViewModel(@NonNull Application application) {
		super(application);
		UserData userData = WallpaperLoginUtils.getInstance().getUserData();
		if (userData != null) {
			signInfo = userData.getSignInfo();
			if (signInfo != null) {
				signInfo.updateDate();
			}
		}
	}

	public MutableLiveData<LogTaskData> getSignLiveData() {
		// Created lazily on first call and reused, so the dialog and the callback share one
		// instance.
		if (signLiveData == null) {
			signLiveData = new MutableLiveData<>();
		}
		return signLiveData;
	}

	public boolean isTodaySigned() {
		// Missing info counts as not signed, so the button still allows a request.
		if (signInfo == null || !signInfo.isTodaySigned()) {
			return false;
		}
		return true;
	}

	public void signIn() {
		// A loading dialog stays up until either callback dismisses it.
		showDialog();
		AppDepend.Ins.provideDataManager()
				.sign()
				.enqueue(new HttpCallback<LogTaskData>() {
					@Override
					public void onSuccess(ApiResponse<LogTaskData> response) {
						StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_USER_SIGN_IN_SUCCESS", "sign_dialog");
						// The posted data may be null; the dialog treats only a non-null value as
						// success.
						getSignLiveData().setValue(response.getData());
						dismissDialog();
					}

					@Override
					public void onFail(String errMsg, int errCode) {
						// Nothing is posted to signLiveData here, so the dialog's state stays as
						// it was.
						toast(errMsg, "签到失败");
						dismissDialog();
					}
				});
	}
}
