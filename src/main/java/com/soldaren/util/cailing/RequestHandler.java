package com.soldaren.util.cailing;

import android.os.Handler;
import android.os.Looper;

/**
 * Callback of a carrier request. sendResponseMessage may be called from any thread; onSuccess
 * (a result with the carrier's success code) or onFailure (anything else, also null) then runs
 * on the main thread.
 */
public class RequestHandler {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RequestHandler() {
    }

    public void sendResponseMessage(final RequstResult.BaseResult result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (result != null && result.isSucceed()) {
                    onSuccess(result);
                } else {
                    onFailure(result);
                }
            }
        });
    }

    public void onSuccess(RequstResult.BaseResult result) {
    }

    public void onFailure(RequstResult.BaseResult result) {
    }
}
