/*
 * Reward ad under name id 1012 that is always allowed to show but requires a verified reward, so
 * closing early reports onAdFailed. Its hooks are empty and it uses the video reward position
 * list.
 */
package com.soldaren.wallpaper.ad.rewardad;

import com.soldaren.wallpaper.ad.AdManager;

import java.util.List;

public class BatchSetRewardAd extends BaseRewardAd {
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

	}

	@Override
	protected void adClose() {

	}

	@Override
	protected void adVideoError() {

	}

	@Override
	protected List<RewardAdPosData> getAdPosList() {
		return AdManager.getInstance().getVideoRewardAdPosList();
	}

	@Override
	public boolean isShowAd() {
		return true;
	}
}
