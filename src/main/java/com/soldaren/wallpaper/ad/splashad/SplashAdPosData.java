/*
 * Parses one splash position from a pipe-separated string of source, order, type and position id,
 * and separates native positions (type 2) from the rest.
 */
package com.soldaren.wallpaper.ad.splashad;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.soldaren.common.ad.EAdSource;
import com.soldaren.common.utils.ConvertUtils;
import com.soldaren.wallpaper.ad.AdPosData;

public class SplashAdPosData extends AdPosData {
	private int adType;

	@Keep
	public static SplashAdPosData newInstance(String posData) {
		// Empty input, fewer than four segments or an unknown source code all give null.
		if (TextUtils.isEmpty(posData))
			return null;

		// Needs at least four segments; e.g. "tt|1|2|abc" gives TOUTIAO, order 1, type 2 (native)
		// and position id "abc". Extra segments are ignored.
		String[] segment = posData.split("\\|");
		if (segment.length >= 4) {
			String src = segment[0];

			SplashAdPosData adPosData = new SplashAdPosData();
			if ("tt".equalsIgnoreCase(src)) {
				adPosData.setAdSource(EAdSource.TOUTIAO);
			} else if("bd".equalsIgnoreCase(src)) {
				adPosData.setAdSource(EAdSource.BAIDU);
			} else if("tx".equalsIgnoreCase(src)) {
				adPosData.setAdSource(EAdSource.TENCENT);
			} else {
				return null;
			}
			adPosData.setAdPosId(segment[3]);
			adPosData.setAdOrder(ConvertUtils.convertToInt(segment[1], 0));
			// An unparsable type defaults to 1, which counts as non-native.
			adPosData.setAdType(ConvertUtils.convertToInt(segment[2], 1));

			return adPosData;
		}
		return null;
	}

	public int getAdType() {
		return adType;
	}

	public boolean isNativeAd() {
		return this.adType == 2;
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}
}
