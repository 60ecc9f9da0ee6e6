// Stand-in for LanSoSDK (not served here): how a draw pad refreshes.
package com.lansosdk.box;

public enum DrawPadUpdateMode {
    AUTO_FLUSH
}
