package com.soldaren.youku.ui;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the page's load progress on the loading bar and hides it when done.
 */
class AdWebChromeClient extends WebChromeClient {
    private final YkAdH5Activity activity;

    AdWebChromeClient(YkAdH5Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (activity.loadingProgress == null) {
            return;
        }
        activity.loadingProgress.setProgress(newProgress);
        activity.loadingProgress.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
    }
}
