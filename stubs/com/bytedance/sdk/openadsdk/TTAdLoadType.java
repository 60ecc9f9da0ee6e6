// Stand-in for the Pangle (bytedance) ad SDK (not served here): whether a request loads only the ad or its material too.
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    LOAD
}
