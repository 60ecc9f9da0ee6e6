// Stand-in for the DuoMob dynamic-dex ad SDK wrapper (GDT ads, not served here): a splash ad; fetching it reports onNoAD.
package com.melnodex.mobads.gdt.splash;

import android.view.ViewGroup;

public interface IGdtSplashAd {
    void fetchAndShowIn(ViewGroup container);
}
