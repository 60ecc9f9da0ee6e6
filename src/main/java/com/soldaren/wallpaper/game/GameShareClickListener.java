package com.soldaren.wallpaper.game;

import android.view.View;

import com.tencent.smtt.sdk.WebView;

/**
 * The share button of the game title bar: shares the game itself (no score, rank or title).
 */
public class GameShareClickListener implements View.OnClickListener {
    private final WebGameActivity activity;

    public GameShareClickListener(WebGameActivity activity, WebView webView) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onJsCallShare("", 0, 0, "");
    }
}
