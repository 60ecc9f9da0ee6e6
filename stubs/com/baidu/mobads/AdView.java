// Stand-in for the Baidu ads SDK (not served here): an empty banner view; its request never fills, so the listener set on it gets onAdFailed on the main thread.
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {
    private AdViewListener listener;

    public AdView(Context context, String adPlaceId) {
        super(context);
    }

    public void setListener(AdViewListener listener) {
        this.listener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (AdView.this.listener != null) {
                    AdView.this.listener.onAdFailed("no ad");
                }
            }
        });
    }
}
