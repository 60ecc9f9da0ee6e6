// Stand-in for LanSoSDK (not served here): callback: draw pad recording progress.
package com.lansosdk.box;

public interface onDrawPadProgressListener {
    void onProgress(DrawPad drawPad, long currentTimeUs);
}
