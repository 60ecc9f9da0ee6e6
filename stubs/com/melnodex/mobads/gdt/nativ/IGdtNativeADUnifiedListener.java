// Stand-in for the DuoMob dynamic-dex ad SDK wrapper (GDT ads, not served here): result of a native ad load; here always onNoAD.
package com.melnodex.mobads.gdt.nativ;

import com.melnodex.mobads.gdt.IGdtAdError;

import java.util.List;

public interface IGdtNativeADUnifiedListener {
    void onADLoaded(List<IGdtNativeUnifiedADData> ads);

    void onNoAD(IGdtAdError error);
}
