/*
 * Callbacks for a splash ad: shown, clicked, failed with a message, and dismissed after showing.
 */
package com.soldaren.common.ad.splashad;

public interface WallpaperSplashAdListener {
    /**
     * 开屏展示成功
     */
    void onAdPresent();

    /**
     * 开屏展示点击
     */
    void onAdClick();

    /**
     * 开屏展示失败
     */
    void onAdFailed(String errorMessage);
    /**
     * 开屏广告成功展示后，消失回调
     */
    void onAdDismissed();

}
