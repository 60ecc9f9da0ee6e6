package alnezo;

import android.content.Context;

class NetworkChecker {

    private NetworkChecker() {
    }

    /** Same codes as NetworkUtil.getNetworkType. */
    static byte getNetworkType(Context context) {
        return (byte) NetworkUtil.getNetworkType(context);
    }
}
