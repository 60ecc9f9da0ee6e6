// Stand-in for the Kuaishou ad SDK (not served here): one image of a native ad (none loads here).
package com.kwad.sdk.api;

public interface KsImage {
    int getWidth();

    int getHeight();

    String getImageUrl();

    boolean isValid();
}
