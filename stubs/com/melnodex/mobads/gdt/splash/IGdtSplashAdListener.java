// Stand-in for the DuoMob dynamic-dex ad SDK wrapper (GDT ads, not served here): events of a splash ad; here only onNoAD is ever called.
package com.melnodex.mobads.gdt.splash;

import com.melnodex.mobads.gdt.IGdtAdError;

public interface IGdtSplashAdListener {
    void onADPresent();

    void onADClicked();

    void onADExposure();

    void onADTick(long millisUntilFinished);

    void onADDismissed();

    void onNoAD(IGdtAdError error);
}
