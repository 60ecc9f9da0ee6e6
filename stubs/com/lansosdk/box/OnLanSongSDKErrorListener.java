// Stand-in for LanSoSDK (not served here): callback: an export failed.
package com.lansosdk.box;

public interface OnLanSongSDKErrorListener {
    void onLanSongSDKError(int errorCode);
}
