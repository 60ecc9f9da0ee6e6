// Stand-in for LanSoSDK (not served here): callback: a draw pad finished recording.
package com.lansosdk.box;

public interface onDrawPadCompletedListener {
    void onCompleted(DrawPad drawPad);
}
