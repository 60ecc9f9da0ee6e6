// Stand-in for LanSoSDK (not served here): callback: an AE export finished.
package com.lansosdk.box;

public interface OnAERenderCompletedListener {
    void onCompleted(String destPath);
}
