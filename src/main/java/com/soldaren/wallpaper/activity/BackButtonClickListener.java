package com.soldaren.wallpaper.activity;

import android.app.Activity;
import android.view.View;

/**
 * A back button that closes its screen.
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
