// Stand-in for LanSoSDK (not served here): callback: AE export progress.
package com.lansosdk.box;

public interface OnAERenderProgressListener {
    void onProgress(long totalFrames, int currentFrame);
}
