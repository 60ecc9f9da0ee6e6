/*
 * Base for splash ads: every subclass reports ad name id 1001 and shares one lazily built size,
 * and each subclass shows the ad into an activity with a listener.
 */
package com.soldaren.wallpaper.ad.splashad;

import android.app.Activity;
import android.view.ViewGroup;

import com.soldaren.common.ad.AdSize;
import com.soldaren.common.ad.splashad.ISplashAdInteractionListener;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.wallpaper.ad.AbsAd;

public abstract class BaseSplashAd extends AbsAd {
	protected AdSize mAdSize;

    @Override
    public int getAdNameId() {
        return 1001;
    }

	@Override
    public AdSize getAdSize() {
		if (mAdSize == null) {
			// Built on first call and cached, so later screen changes are ignored. A 1080x2340
			// screen gives 1080x1825, because 2340*0.78=1825.2 is truncated.
			mAdSize = new AdSize(ScreenUtils.getScreenWidth(), (int) (ScreenUtils.getScreenHeight() * 0.78));
		}
		return mAdSize;
	}

	public abstract void showSplashAd(Activity activity, ViewGroup bottomArea, ISplashAdInteractionListener listener);
}
