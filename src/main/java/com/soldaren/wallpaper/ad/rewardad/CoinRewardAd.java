/*
 * Reward ad that requires verification and, once the reward is verified, logs it through
 * logCoinRewardAd. It shows the returned task data in a coin dialog on the RewardVideoClose
 * helper. A video error before the reward arrives shows the skip button and an error dialog.
 */
package com.soldaren.wallpaper.ad.rewardad;

import android.text.TextUtils;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.ad.AdManager;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.level.LogTaskData;

import java.util.List;

public class CoinRewardAd extends BaseRewardAd {
	@Override
	public int getAdNameId() {
		return 1012;
	}

	@Override
	protected boolean isCheckVerify() {
		return true;
	}

	@Override
	protected void adShow() {

	}

	@Override
	protected void adRewardVerify() {
		requestCoinReward();
	}

	@Override
	protected void adClose() {

	}

	@Override
	protected void adVideoError() {
		// Only an error before verification shows the error dialog; once the reward is verified,
		// the error is ignored here.
		if (!isRewardVerify) {
			mRewardVideoClose.handleSkipButton();
			mRewardVideoClose.showVideoErrorDialog();
		}
	}

	@Override
	protected List<RewardAdPosData> getAdPosList() {
		return AdManager.getInstance().getVideoRewardAdPosList();
	}

	@Override
	public boolean isShowAd() {
		return true;
	}

	private void requestCoinReward() {
		AppDepend.Ins.provideDataManager().logCoinRewardAd().enqueue(new HttpCallback<LogTaskData>() {
			@Override
			public void onSuccess(ApiResponse<LogTaskData> response) {
				// Returns without a dialog when the reward activity is gone, the response has no
				// data or the helper is null.
				if (RewardVideoClose.getRewardAdActivity() == null || response.getData() == null) {
					return;
				}
				if (mRewardVideoClose == null) {
					return;
				}
				try {
					mRewardVideoClose.showCoinRewardDialog(response.getData());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(String msg, int statusCode) {
				// Status 10002 gets its own toast. Any other failure shows the server message, or
				// a generic text when that message is empty.
				if (statusCode == 10002) {
					ToastUtils.showShort("广告加载频繁");
				} else {
					if (!TextUtils.isEmpty(msg)) {
						ToastUtils.showShort(msg);
					} else {
						ToastUtils.showShort("请求失败");
					}
				}
			}
		});
	}
}
