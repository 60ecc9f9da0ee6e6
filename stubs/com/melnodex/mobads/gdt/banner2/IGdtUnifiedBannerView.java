// Stand-in for the DuoMob dynamic-dex ad SDK wrapper (GDT ads, not served here): a banner view; loading it reports onNoAD.
package com.melnodex.mobads.gdt.banner2;

import android.view.View;

public interface IGdtUnifiedBannerView {
    void loadAD();

    View getView();

    void destroy();
}
