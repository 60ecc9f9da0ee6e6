// Stand-in for LanSoSDK (not served here): callback: an export finished, with its output path.
package com.lansosdk.box;

public interface OnLanSongSDKCompletedListener {
    void onLanSongSDKCompleted(String dstVideo);
}
