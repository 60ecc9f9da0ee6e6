package com.soldaren.wallpaper.ad.bannerad;

import android.app.Activity;
import android.view.ViewGroup;

import com.soldaren.common.ad.adutil.IADUtils;
import com.soldaren.common.ad.bannerad.IBannerAdListener;

/**
 * banner 广告的基类
 */
public abstract class BaseBannerAd {
    /**
     * 展示广告的页面名称，用于日志
     */
    protected String mPage;

    public BaseBannerAd(String page) {
        mPage = page;
    }

    /**
     * @return 当前 banner 广告使用的广告SDK封装，没有时返回null
     */
    protected abstract IADUtils getBannerAdUtils();

    /**
     * @return 广告名称id，见 AdNameIds
     */
    public abstract int getAdNameId();

    /**
     * @return 当前是否展示 banner 广告
     */
    public abstract boolean isShowAd();

    /**
     * 预加载 banner 广告
     */
    public abstract void preloadBannerAd();

    /**
     * 在 adContainer 中展示 banner 广告
     */
    public abstract void showBannerAd(Activity activity, ViewGroup adContainer, IBannerAdListener listener);
}
