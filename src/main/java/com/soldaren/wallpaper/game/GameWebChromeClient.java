package com.soldaren.wallpaper.game;

import android.view.View;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * Shows the loading progress of the game page and its title.
 */
public class GameWebChromeClient extends WebChromeClient {
    private final WebGameActivity activity;

    public GameWebChromeClient(WebGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (newProgress < 100) {
            WebGameActivity.getProgressBar(activity).setVisibility(View.VISIBLE);
            WebGameActivity.getProgressBar(activity).setProgress(newProgress);
            WebGameActivity.getLoadingTextView(activity).setVisibility(View.VISIBLE);
        } else {
            WebGameActivity.getProgressBar(activity).setVisibility(View.INVISIBLE);
            WebGameActivity.getLoadingTextView(activity).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (title != null && title.length() > 0) {
            WebGameActivity.getTitleView(activity).setText(title);
        }
    }
}
