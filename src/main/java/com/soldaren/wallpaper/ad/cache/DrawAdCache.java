/*
 * Supplies draw ads to the shared BaseAdCache logic, with one cache per ad name id kept in a
 * static map. It picks the draw-ad utility for each position and loads that position's request
 * count of ads through it.
 */
package com.soldaren.wallpaper.ad.cache;

import com.soldaren.common.ad.adutil.IADUtils;
import com.soldaren.common.ad.drawad.DrawAdData;
import com.soldaren.common.ad.nativead.INativeAdLoadListener;
import com.soldaren.wallpaper.ad.AdUtilFactory;
import com.soldaren.wallpaper.ad.drawad.DrawAdPosData;

import java.util.HashMap;

public class DrawAdCache extends BaseAdCache<DrawAdPosData, DrawAdData> {
    private static final HashMap<Integer, DrawAdCache> instances = new HashMap<>();

    private DrawAdCache(int adNameId) {
        super(adNameId);
    }

    /**
     * Created on the first request for an id, and the same instance is returned afterwards, so the
     * once-only setConfigData rule applies per id.
     */
    public static DrawAdCache getInstance(int adNameId) {
        if (instances.get(adNameId) == null) {
            instances.put(adNameId, new DrawAdCache(adNameId));
        }

        return instances.get(adNameId);
    }

    @Override
    protected IADUtils getAdUtil(DrawAdPosData posData) {
        // The utility is chosen from the position's source, cpm type and position id plus this
        // cache's ad name id.
        return AdUtilFactory.getDrawAdUtil(
                posData.getAdSource(),
                posData.getAdCpmType(),
                posData.getAdPosId(),
                mAdNameId);
    }

    @Override
    protected void adUtilLoadAd(IADUtils adUtils, DrawAdPosData posData, INativeAdLoadListener<DrawAdData> loadListener) {
        adUtils.loadDrawAd(posData.getRequestCount(), loadListener);
    }
}
