package com.soldaren.wallpaper.ad.nativead;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Native ad of a list, as the category list code uses it: the stream-list ad, plus showNativeAd to
 * draw the ad of a list position into its container.
 */
public abstract class AbsNativeAd extends ListNativeAd {

    public AbsNativeAd(String page) {
        super(page);
    }

    /**
     * 在列表 position 处的广告容器中显示广告；没有可用广告时容器显示空布局
     */
    public void showNativeAd(Activity activity, ViewGroup adContainer, int position) {
        convert(activity, adContainer, position);
    }
}
