// Stand-in for LanSoSDK (not served here): callback: export progress (main thread).
package com.lansosdk.box;

public interface OnLanSongSDKProgressListener {
    void onLanSongSDKProgress(long ptsUs, int percent);
}
