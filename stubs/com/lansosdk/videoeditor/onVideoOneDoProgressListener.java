// Stand-in for LanSoSDK (not served here): VideoOneDo callback: processing progress (0 to 1).
package com.lansosdk.videoeditor;

public interface onVideoOneDoProgressListener {
    void onProgress(VideoOneDo v, float percent);
}
