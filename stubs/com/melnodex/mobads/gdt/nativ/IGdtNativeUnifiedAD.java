// Stand-in for the DuoMob dynamic-dex ad SDK wrapper (GDT ads, not served here): a native ad loader; every load reports onNoAD.
package com.melnodex.mobads.gdt.nativ;

public interface IGdtNativeUnifiedAD {
    void loadData(int count);
}
