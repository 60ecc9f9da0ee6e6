// Stand-in for the DuoMob dynamic-dex ad SDK wrapper (GDT ads, not served here): events of a banner view; here only onNoAD is ever called.
package com.melnodex.mobads.gdt.banner2;

import com.melnodex.mobads.gdt.IGdtAdError;

public interface IGdtUnifiedBannerADListener {
    void onADReceive();

    void onADExposure();

    void onADClosed();

    void onADClicked();

    void onADLeftApplication();

    void onADOpenOverlay();

    void onADCloseOverlay();

    void onNoAD(IGdtAdError error);
}
