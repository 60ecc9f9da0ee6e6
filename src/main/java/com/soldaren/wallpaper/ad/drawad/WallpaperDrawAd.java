/*
 * Concrete draw ad slot with name id 1008. Its switch, interval, start position, valid times and
 * buffer length come from ServerConfig with local defaults, and its positions come from
 * AdManager's draw ad list. Two helpers expose that list by source for the older detail page.
 */
package com.soldaren.wallpaper.ad.drawad;

import com.soldaren.common.ad.EAdSource;
import com.soldaren.common.ad.adutil.IADUtils;
import com.soldaren.wallpaper.ad.AdFree;
import com.soldaren.wallpaper.ad.AdManager;
import com.soldaren.wallpaper.ad.AdStrategy;
import com.soldaren.wallpaper.ad.AdUtilFactory;
import com.soldaren.wallpaper.kernel.ServerConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：滑屏广告
 *
 */
public class WallpaperDrawAd extends BaseDrawAd {

    public WallpaperDrawAd(String page) {
        super(page);
    }

    @Override
    public int getAdNameId() {
        return 1008;
    }

    @Override
    public int getAdInterval() {
        return ServerConfig.getInt("drawad_interval", 6);
    }

    @Override
    public int getAdStartPos() {
        return ServerConfig.getInt("drawad_startpos", 3);
    }

    @Override
    public boolean isShowAd() {
        // Shown only when drawad_enable is exactly 1, which with the default of 0 means off unless
        // configured, the strategy does not hide id 1008, and native_free_ad is not active.
        return ServerConfig.getInt("drawad_enable", 0) == 1 &&
                !AdStrategy.shouldHideAd(getAdNameId()) &&
                !AdFree.isFreeAd("native_free_ad");
    }

    @Override
    protected List<DrawAdPosData> getAdPosList() {
        return AdManager.getInstance().getDrawAdPosList();
    }

    /**
     * 旧版详情页使用：滑屏广告位配置中出现的广告源（只含能取得广告工具的）
     */
    public List<EAdSource> getAdSource() {
        // Sources keep their first-seen config order with no duplicates, and a source whose
        // wrapper cannot be built is left out.
        List<EAdSource> sources = new ArrayList<>();
        List<DrawAdPosData> posList = getAdPosList();
        if (posList != null) {
            for (DrawAdPosData posData : posList) {
                EAdSource source = posData.getAdSource();
                if (source != null && !sources.contains(source) && getADUtil(source) != null) {
                    sources.add(source);
                }
            }
        }
        return sources;
    }

    /**
     * 旧版详情页使用：该广告源第一个滑屏广告位的广告工具，没有时返回 null
     */
    public IADUtils getADUtil(EAdSource source) {
        List<DrawAdPosData> posList = getAdPosList();
        if (posList != null) {
            for (DrawAdPosData posData : posList) {
                // Only the first position of a matching source is used; later positions from the
                // same source are ignored.
                if (posData.getAdSource() == source) {
                    return AdUtilFactory.getDrawAdUtil(source, posData.getAdCpmType(),
                            posData.getAdPosId(), getAdNameId());
                }
            }
        }
        return null;
    }

    @Override
    protected int getAdValidTimes() {
        return ServerConfig.getInt("drawad_ad_valid_times", 0);
    }
    @Override
    protected int getBufferLen() {
        return ServerConfig.getInt("drawad_buf_len", 3);
    }

    @Override
    protected int getBiddingBufferLen() {
        // The bidding buffer is fixed at one ad and is not read from ServerConfig.
        return 1;
    }

}
