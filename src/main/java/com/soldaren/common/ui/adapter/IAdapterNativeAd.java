package com.soldaren.common.ui.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.soldaren.common.ad.EAdStyle;

/**
 * Native ads mixed into a list adapter: which adapter positions are ads, how many ads come before
 * a position, and drawing an ad into its container. columnCnt is the list's span count.
 */
public interface IAdapterNativeAd {
    /** How the ads are laid out in the list (a full row or a grid block). */
    EAdStyle getAdStyle();

    /** Draws the ad for the adapter position into the container; false if there was none to draw. */
    boolean convert(Activity activity, ViewGroup adContainer, int position);

    /** Number of ads before the given adapter position. */
    int frontAdNum(int position, int columnCnt);

    /** Number of ads before the given list (data) position. */
    int frontAdNumForListPos(int position, int columnCnt);

    /** Number of ads to show among itemCount list items. */
    int getAdCount(int itemCount, int columnCnt);

    /** True if the adapter position holds an ad. */
    boolean isAdPos(int position, int columnCnt);

    void onResume();

    void onDestroy();
}
