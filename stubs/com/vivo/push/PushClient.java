// Stand-in for the vivo push SDK (not served here): push is not supported here; turning it on reports a failure state and there is no reg id.
package com.vivo.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PushClient {
    /** State for "push not supported on this device". */
    private static final int STATE_NOT_SUPPORTED = 101;

    private static final PushClient sInstance = new PushClient();

    private PushClient() {
    }

    public static PushClient getInstance(Context context) {
        return sInstance;
    }

    public void initialize() {
    }

    public boolean isSupport() {
        return false;
    }

    public void turnOnPush(final IPushActionListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStateChanged(STATE_NOT_SUPPORTED);
                }
            }
        });
    }

    public String getRegId() {
        return null;
    }
}
