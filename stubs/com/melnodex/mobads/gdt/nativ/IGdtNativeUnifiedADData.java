// Stand-in for the DuoMob dynamic-dex ad SDK wrapper (GDT ads, not served here): one loaded native ad (none loads here).
package com.melnodex.mobads.gdt.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.List;

public interface IGdtNativeUnifiedADData {
    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImgUrl();

    int getAdPatternType();

    void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams, List<View> clickViews);

    void setNativeAdEventListener(IGdtNativeADEventListener listener);
}
