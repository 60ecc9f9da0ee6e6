// Stand-in for LanSoSDK (not served here): callback: a draw pad failed.
package com.lansosdk.box;

public interface onDrawPadErrorListener {
    void onError(DrawPad drawPad, int what);
}
