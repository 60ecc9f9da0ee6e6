// Stand-in for LanSoSDK (not served here): VideoOneDo callback: processing finished, with the output path.
package com.lansosdk.videoeditor;

public interface onVideoOneDoCompletedListener {
    void onCompleted(VideoOneDo v, String dstVideo);
}
