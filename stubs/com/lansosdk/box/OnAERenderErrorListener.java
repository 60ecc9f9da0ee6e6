// Stand-in for LanSoSDK (not served here): callback: an AE export failed.
package com.lansosdk.box;

public interface OnAERenderErrorListener {
    void onError(String errMsg);
}
