/*
 * Callback for a native ad load, receiving either the loaded ads or an error message.
 */
package com.soldaren.common.ad.nativead;

import com.soldaren.common.ad.AdData;

import java.util.List;

public interface INativeAdLoadListener<T extends AdData> {
	void onAdLoaded(List<T> ads);
	
	void onAdFailed(String errorMsg);
}
