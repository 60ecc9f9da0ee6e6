package com.soldaren.wallpaper.ad.bannerad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.soldaren.common.ad.AdLog;
import com.soldaren.common.ad.AdNameIds;
import com.soldaren.common.ad.EAdSource;
import com.soldaren.common.ad.adutil.IADUtils;
import com.soldaren.common.ad.bannerad.IBannerAdListener;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.wallpaper.ad.AdFree;
import com.soldaren.wallpaper.ad.AdStrategy;
import com.soldaren.wallpaper.ad.AdUtilFactory;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.ui.main.MainActivity;

/**
 * "我的"中各列表页面底部的 banner 广告。
 * 开关、广告源分别由配置 mine_bottom_banner_ad_enable、mine_bottom_banner_ad_src 控制；
 * 没有广告时清空并隐藏广告容器。
 */
public class MineBottomBannerAd extends BaseBannerAd {
    private static final String TAG = "MineBottomBannerAd";

    public MineBottomBannerAd(String page) {
        super(page);
    }

    public static EAdSource getAdSource() {
        String adSourceStr = ServerConfig.getString(ServerConfig.MINE_BOTTOM_BANNER_AD_SRC, ServerConfig.mDefaultMineBottomBannerAdSrc);
        EAdSource adSource;
        if (adSourceStr.equalsIgnoreCase("baidu") || adSourceStr.equalsIgnoreCase("bd")) {
            adSource = EAdSource.BAIDU;
        } else if (adSourceStr.equalsIgnoreCase("tt")) {
            adSource = EAdSource.TOUTIAO;
        } else {
            // 默认广点通
            adSource = EAdSource.TENCENT;
        }
        return adSource;
    }

    @Override
    protected IADUtils getBannerAdUtils() {
        return AdUtilFactory.getMineBottomBannerAdUtil(getAdSource());
    }

    @Override
    public int getAdNameId() {
        return AdNameIds.MINE_BOTTOM_BANNER_AD;
    }

    @Override
    public boolean isShowAd() {
        return ServerConfig.getInt(ServerConfig.MINE_BOTTOM_BANNER_AD_ENABLE, 0) == 1
                && !AdStrategy.shouldHideAd(getAdNameId()) && !AdFree.isFreeAd("native_free_ad");
    }

    @Override
    public void preloadBannerAd() {
        if (MainActivity.getInstance() == null || !isShowAd()) {
            return;
        }
        IADUtils adUtils = getBannerAdUtils();
        if (adUtils != null) {
            adUtils.preloadBannerAd(MainActivity.getInstance());
        }
    }

    /**
     * 在容器所在的界面中展示
     */
    public void showBannerAd(ViewGroup adContainer) {
        if (adContainer == null) {
            return;
        }
        showBannerAd(ActivityUtils.getActivityByContext(adContainer.getContext()), adContainer, null);
    }

    @Override
    public void showBannerAd(Activity activity, final ViewGroup adContainer, final IBannerAdListener listener) {
        if (adContainer == null) {
            return;
        }
        IADUtils adUtils = isShowAd() && !ActivityUtils.isDestroy(activity) ? getBannerAdUtils() : null;
        if (adUtils == null) {
            destroyBannerView(adContainer);
            return;
        }
        DDLog.d(TAG, "showBannerAd page = " + mPage);
        adContainer.removeAllViews();
        adContainer.setVisibility(View.VISIBLE);
        adUtils.showBannerAd(activity, adContainer, new IBannerAdListener() {
            @Override
            public void onAdPresent() {
                AdLog.sendShowStatus(getAdNameId(), "展示成功");
                if (listener != null) {
                    listener.onAdPresent();
                }
            }

            @Override
            public void onAdClick() {
                if (listener != null) {
                    listener.onAdClick();
                }
            }

            @Override
            public void onAdDismissed() {
                destroyBannerView(adContainer);
                if (listener != null) {
                    listener.onAdDismissed();
                }
            }

            @Override
            public void onAdFailed(String errMsg) {
                AdLog.sendShowStatus(getAdNameId(), "广告为空");
                destroyBannerView(adContainer);
                if (listener != null) {
                    listener.onAdFailed(errMsg);
                }
            }
        });
    }

    /**
     * 移除并隐藏广告
     */
    public void destroyBannerView(ViewGroup adContainer) {
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.setVisibility(View.GONE);
        }
    }

    public void destroy(ViewGroup adContainer) {
        destroyBannerView(adContainer);
    }
}
