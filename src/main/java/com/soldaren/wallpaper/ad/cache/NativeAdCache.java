/*
 * Supplies native ads to the shared BaseAdCache logic, with one cache per ad name id kept in a
 * static map. It picks the native-ad utility for each position and loads that position's request
 * count of ads through it.
 */
package com.soldaren.wallpaper.ad.cache;

import com.soldaren.common.ad.adutil.IADUtils;
import com.soldaren.common.ad.nativead.INativeAdLoadListener;
import com.soldaren.common.ad.nativead.NativeAdData;
import com.soldaren.wallpaper.ad.AdUtilFactory;
import com.soldaren.wallpaper.ad.nativead.NativeAdPosData;

import java.util.HashMap;

public class NativeAdCache extends BaseAdCache<NativeAdPosData, NativeAdData> {
    private static final HashMap<Integer, NativeAdCache> instances = new HashMap<>();

    private NativeAdCache(int adNameId) {
        super(adNameId);
    }

    /**
     * Created on the first request for an id, and the same instance is returned afterwards, so the
     * once-only setConfigData rule applies per id.
     */
    public static NativeAdCache getInstance(int adnameId) {
        if (instances.get(adnameId) == null) {
            instances.put(adnameId, new NativeAdCache(adnameId));
        }

        return instances.get(adnameId);
    }

    @Override
    protected IADUtils getAdUtil(NativeAdPosData posData) {
        // Unlike the draw cache, this also passes the max fail count and silence time set through
        // setConfigData.
        return AdUtilFactory.getNativeAdUtil(
                posData.getAdSource(),
                posData.getAdCpmType(),
                posData.getAdPosId(),
                mAdNameId,
                mMaxFailCount,
                mSilenceTime);
    }

    @Override
    protected void adUtilLoadAd(IADUtils adUtils, NativeAdPosData posData, INativeAdLoadListener<NativeAdData> loadListener) {
        adUtils.loadNativeAd(posData.getRequestCount(), loadListener);
    }
}
