// Stand-in for the Pangle (bytedance) ad SDK (not served here): one image of a native ad (none loads here).
package com.bytedance.sdk.openadsdk;

public interface TTImage {
    int getWidth();

    int getHeight();

    String getImageUrl();

    boolean isValid();
}
