package com.soldaren.wallpaper.game;

import android.view.View;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Keeps the game's links inside the game view and hides the loading state when a page is done.
 */
public class GameWebViewClient extends WebViewClient {
    private final WebGameActivity activity;

    public GameWebViewClient(WebGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        WebGameActivity.getProgressBar(activity).setVisibility(View.INVISIBLE);
        WebGameActivity.getLoadingTextView(activity).setVisibility(View.INVISIBLE);
    }
}
