// Stand-in for LanSoSDK (not served here): VideoOneDo callback: processing failed.
package com.lansosdk.videoeditor;

public interface onVideoOneDoErrorListener {
    void oError(VideoOneDo v, int what);
}
