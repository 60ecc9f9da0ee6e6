package com.soldaren.ui.adwall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

/**
 * Holder of the offer-wall ad (墙面广告). No ad SDK serves it here, so it never fills: it stays
 * empty and lets every key through.
 */
public class WallAdView extends FrameLayout {
    public WallAdView(Context context) {
        super(context);
    }

    public WallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * True when the wall handled the key (e.g. back inside a shown ad); with no ad, never.
     */
    public boolean onKeydown(int keyCode, KeyEvent event) {
        return false;
    }

    public void destroy() {
        removeAllViews();
    }
}
