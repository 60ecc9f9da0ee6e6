/*
 * Reward ad under name id 1015 that is always allowed to show and requires a verified reward
 * before it reports a close. Its hooks are all empty, and it takes positions from AdManager's
 * origin reward list rather than the video list.
 */
package com.soldaren.wallpaper.ad.rewardad;

import com.soldaren.wallpaper.ad.AdManager;

import java.util.List;

/**
 * 原生激励广告
 */
public class OriginalRewardAd extends BaseRewardAd {
	@Override
	public int getAdNameId() {
		return 1015;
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
		return AdManager.getInstance().getOriginRewardAdPosList();
	}

	@Override
	public boolean isShowAd() {
		return true;
	}
}
