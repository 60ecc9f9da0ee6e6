package com.soldaren.wallpaper.ad.drawad;

import com.soldaren.wallpaper.ad.AdFree;
import com.soldaren.wallpaper.ad.AdManager;
import com.soldaren.wallpaper.ad.AdStrategy;
import com.soldaren.wallpaper.kernel.ServerConfig;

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
        // This id selects the shared DrawAdCache instance and is used in the AdStrategy check.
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
        // Shown only when the server sets drawad_enable to 1 (the default 0 means off), AdStrategy
        // does not hide it, and the user is not ad-free.
        return ServerConfig.getInt("drawad_enable", 0) == 1 &&
                !AdStrategy.shouldHideAd(getAdNameId()) &&
                !AdFree.isFreeAd("native_free_ad");
    }

    @Override
    protected List<DrawAdPosData> getAdPosList() {
        return AdManager.getInstance().getDrawAdPosList();
    }

    @Override
    protected int getAdValidTimes() {
        // Defaults to 0 when the server gives no value.
        return ServerConfig.getInt("drawad_ad_valid_times", 0);
    }
    @Override
    protected int getBufferLen() {
        return ServerConfig.getInt("drawad_buf_len", 3);
    }

    @Override
    protected int getBiddingBufferLen() {
        // Fixed at 1; unlike the other sizes, this is not read from the server.
        return 1;
    }

}
