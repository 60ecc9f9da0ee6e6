/*
 * Stand-in for the Qihoo-360 block SDK: the region whose configuration items QHSDKContext applies.
 */
package com.qihoo.blockdroid.sdk.i;

public enum CoveredRegion {
    CN, I18N
}
