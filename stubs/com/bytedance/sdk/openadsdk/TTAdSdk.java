// Stand-in for the Pangle (bytedance) ad SDK (not served here): init always succeeds (reported on the main thread); its manager's ad requests never fill.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdSdk {
    private static volatile boolean sInitSuccess;
    private static final TTAdManager sManager = new TTAdManager();

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig config, final InitCallback callback) {
        sInitSuccess = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.success();
                }
            }
        });
    }

    /** Older init without a callback: same as above. */
    public static void init(Context context, TTAdConfig config) {
        init(context, config, null);
    }

    public static boolean isInitSuccess() {
        return sInitSuccess;
    }

    public static TTAdManager getAdManager() {
        return sManager;
    }
}
