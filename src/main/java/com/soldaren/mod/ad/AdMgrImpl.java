package com.soldaren.mod.ad;

/**
 * Loads the banner ad list when the module starts (WelcomeActivity creates this), so the banner
 * has its data when shown; frees it at exit.
 */
public class AdMgrImpl implements IAdMgr {
    private BannerAdData bannerAdData;

    @Override
    public void init() {
        bannerAdData = new BannerAdData();
        bannerAdData.initData();
    }

    @Override
    public void release() {
        if (bannerAdData != null) {
            bannerAdData.release();
            bannerAdData = null;
        }
    }
}
