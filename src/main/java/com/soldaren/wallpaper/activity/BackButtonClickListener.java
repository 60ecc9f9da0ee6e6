package com.soldaren.wallpaper.activity;

import android.app.Activity;
import android.view.View;

/**
 * Back button of the search result screen: closes the screen.
 */
public class BackButtonClickListener implements View.OnClickListener {
    private final Activity activity;

    public BackButtonClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
