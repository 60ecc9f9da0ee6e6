// Stand-in for the Baidu ads SDK (not served here): a splash request that never fills; load reports onAdFailed on the main thread.
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class SplashAd {
    private final SplashAdListener listener;

    public SplashAd(Context context, ViewGroup container, SplashAdListener listener, String adPlaceId,
                    boolean canClick, com.baidu.mobad.feeds.RequestParameters requestParameters, int timeoutMs, boolean displayDownloadInfo,
                    boolean popDialogIfDl) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailed("no ad");
                }
            }
        });
    }

    /** Nothing was loaded, so nothing shows. */
    public void show() {
    }
}
