// Stand-in for the maker's Alibaba trade (Taobao Baichuan) wrapper com.soldaren.alibcsdk (not served here): no trade SDK is here, so init and opening a goods page report onFailure on the main thread.
package com.soldaren.alibcsdk;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

public enum DAlibcTradeSDK {
    Ins;

    /** Code for "the trade SDK is not available". */
    private static final int CODE_UNAVAILABLE = -1;

    public void initSDK(Application application, String pid, String adzoneId, String appKey,
                        final DAlibcTradeInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure(CODE_UNAVAILABLE, "trade SDK not available");
                }
            }
        });
    }

    public void openDetailPageFromUrl(Activity activity, String url, final DAlibcTradeCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure(CODE_UNAVAILABLE, "trade SDK not available");
                }
            }
        });
    }
}
