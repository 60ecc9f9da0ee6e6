// Stand-in for the DuoMob dynamic-dex ad SDK wrapper (GDT ads, not served here): the error a request reports; every request reports "no ad".
package com.melnodex.mobads.gdt;

public interface IGdtAdError {
    int getErrorCode();

    String getErrorMsg();
}
