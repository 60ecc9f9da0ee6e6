// Stand-in for the DuoMob dynamic-dex ad SDK wrapper (GDT ads, not served here): events of a shown native ad (none is shown here).
package com.melnodex.mobads.gdt.nativ;

import com.melnodex.mobads.gdt.IGdtAdError;

public interface IGdtNativeADEventListener {
    void onADExposed();

    void onADClicked();

    void onADError(IGdtAdError error);

    void onADStatusChanged();
}
