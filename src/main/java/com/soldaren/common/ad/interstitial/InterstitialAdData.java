/*
 * Interstitial ad data that can wrap a UnifiedInterstitialAD or a TTClientBidding, depending on
 * which constructor was used. Availability checks and bidding win and loss reports go to whichever
 * wrapped object is set. When neither is set, availability falls back to AdData and nothing is
 * reported. Subclasses implement showing the ad.
 */
package com.soldaren.common.ad.interstitial;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTClientBidding;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.soldaren.common.ad.AdData;
import com.soldaren.common.ad.EAdCpmType;
import com.soldaren.common.ad.EAdSource;

public abstract class InterstitialAdData extends AdData {
	/**
	 * At most one of these two fields is set, and only by its matching constructor; the plain
	 * constructor leaves both null.
	 */
	private TTClientBidding ttBidding = null;
	private UnifiedInterstitialAD unifiedInterstitialAd = null;
	
	public InterstitialAdData(EAdSource adSource, EAdCpmType cpmType, String sdkCodeId) {
		super(adSource, cpmType, sdkCodeId);
	}
	
	public InterstitialAdData(EAdSource adSource, EAdCpmType cpmType, String sdkCodeId, TTClientBidding bidding) {
		super(adSource, cpmType, sdkCodeId);
		ttBidding = bidding;
	}
	
	public InterstitialAdData(EAdSource adSource, EAdCpmType cpmType, String sdkCodeId, UnifiedInterstitialAD unifiedInterstitialAD) {
		super(adSource, cpmType, sdkCodeId);
		unifiedInterstitialAd = unifiedInterstitialAD;
	}
	
	/**
	 * 是否在本地缓存了广告，如果可以缓存广告素材，尽量返回 true
	 * 否则，返回 false
	 *
	 * @return true or false
	 */
	@Override
	public boolean isAdAvailable() {
		// When the unified SDK object is present, its own validity decides; otherwise the base
		// class decides availability.
		if (unifiedInterstitialAd != null) {
			return unifiedInterstitialAd.isValid();
		} else {
			return super.isAdAvailable();
		}
	}
	
	@Override
	public void sendLossNotification(int ecpm) {
		// Only bidding ads report results, and if neither SDK object is set nothing is sent.
		if (!isBidding()) {
			return;
		}
		if (unifiedInterstitialAd != null) {
			// The loss price sent is twice the argument, so an ecpm of 50 is reported as 100.
			unifiedInterstitialAd.sendLossNotification(ecpm*2, 1, "");
		} else if (ttBidding != null){
			ttBidding.loss((double) (ecpm*2), "102", "");
		}
	}
	
	@Override
	public void sendWinNotification() {
		if (!isBidding()) {
			return;
		}
		if (unifiedInterstitialAd != null) {
			unifiedInterstitialAd.sendWinNotification(getECpm());
		} else if (ttBidding != null) {
			// The winning price is this ad's own eCPM, passed both to win and to setPrice.
			ttBidding.win((double) getECpm());
			ttBidding.setPrice((double) getECpm());
		}
	}
	
	public abstract void showInterstitialAd(Activity activity, InterstitialAdInteractionListener listener);
}
