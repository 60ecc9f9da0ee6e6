// Stand-in for LanSoSDK (not served here): callback: export progress (worker thread).
package com.lansosdk.box;

public interface OnLanSongSDKThreadProgressListener {
    void onLanSongSDKProgress(long ptsUs, int percent);
}
