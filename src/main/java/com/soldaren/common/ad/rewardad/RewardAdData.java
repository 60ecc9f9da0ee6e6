/*
 * Reward video ad data that can wrap a RewardVideoAD, a TTRewardVideoAd or a KsRewardVideoAd, one
 * per constructor. Availability and bidding win and loss reports are forwarded to the first two
 * when present. The Ks object gets no bidding reporting here and is left protected for subclasses.
 * Subclasses implement showing the ad and removing its listener.
 */
package com.soldaren.common.ad.rewardad;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.soldaren.common.ad.AdData;
import com.soldaren.common.ad.EAdCpmType;
import com.soldaren.common.ad.EAdSource;

public abstract class RewardAdData extends AdData {
	private RewardVideoAD rewardVideoAd = null;
	private TTRewardVideoAd ttRewardVideoAd = null;
	/**
	 * Unlike the other two wrapped objects, this one is protected so that subclasses can use it
	 * directly.
	 */
	protected KsRewardVideoAd mKsRewardVideoAd = null;
	
	public RewardAdData(EAdSource adSource, EAdCpmType cpmType, String sdkCodeId) {
		super(adSource, cpmType, sdkCodeId);
	}
	
	public RewardAdData(EAdSource adSource, EAdCpmType cpmType, String sdkCodeId, RewardVideoAD rewardVideoAD) {
		super(adSource, cpmType, sdkCodeId);
		rewardVideoAd = rewardVideoAD;
	}
	
	public RewardAdData(EAdSource adSource, EAdCpmType cpmType, String sdkCodeId, TTRewardVideoAd ttRewardVideoAd) {
		super(adSource, cpmType, sdkCodeId);
		this.ttRewardVideoAd = ttRewardVideoAd;
	}
	
	public RewardAdData(EAdSource adSource, EAdCpmType cpmType, String sdkCodeId, KsRewardVideoAd ksRewardVideoAd) {
		super(adSource, cpmType, sdkCodeId);
		this.mKsRewardVideoAd = ksRewardVideoAd;
	}
	
	
	/**
	 * 是否在本地缓存了广告，如果可以缓存广告素材，尽量返回 true
	 * 否则，返回 false
	 *
	 * @return true or false
	 */
	@Override
	public boolean isAdAvailable() {
		if (rewardVideoAd != null) {
			// An ad that has already been shown counts as unavailable even if still valid, so a
			// RewardVideoAD is available at most until its first show.
			return !rewardVideoAd.hasShown() && rewardVideoAd.isValid();
		} else {
			return super.isAdAvailable();
		}
	}
	
	@Override
	public void sendLossNotification(int ecpm) {
		if (!isBidding()) {
			return;
		}
		// The loss price is doubled, so 40 is sent as 80; a Ks-backed or plain ad sends nothing.
		if (rewardVideoAd != null) {
			rewardVideoAd.sendLossNotification(ecpm*2, 1, "");
		} else if (ttRewardVideoAd != null) {
			ttRewardVideoAd.loss((double) (ecpm*2), "102", "");
		}
	}
	
	@Override
	public void sendWinNotification() {
		if (!isBidding()) {
			return;
		}
		if (rewardVideoAd != null) {
			rewardVideoAd.sendWinNotification(getECpm());
		} else if (ttRewardVideoAd != null) {
			// Both win and setPrice receive this ad's eCPM converted to double.
			ttRewardVideoAd.win((double) getECpm());
			ttRewardVideoAd.setPrice((double) getECpm());
		}
	}
	
	public abstract void removeListener();
	
	public abstract void showRewardAd(Activity activity, IRewardAdInteractionListener listener);
}
