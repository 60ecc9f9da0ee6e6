/*
 * Abstract base for draw-style ad data: subclasses supply the ad's video view and decide whether
 * that video's playback may be interrupted.
 */
package com.soldaren.common.ad.drawad;

import android.view.View;

import com.soldaren.common.ad.AdData;
import com.soldaren.common.ad.EAdCpmType;
import com.soldaren.common.ad.EAdSource;

public abstract class DrawAdData extends AdData {
	public abstract View getAdVideoView();
	
	public abstract void setCanInterruptVideoPlay(boolean canInterruptVideoPlay);
	
	public DrawAdData(EAdSource adSource, EAdCpmType cpmType, String sdkCodeId) {
		super(adSource, cpmType, sdkCodeId);
	}
}
