package com.soldaren.wallpaper.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.soldaren.wallpaper.autochange.WallpaperMelnodexService;
import com.soldaren.wallpaper.kernel.Logger;

/**
 * This activity has no UI. It starts WallpaperMelnodexService with "change_wallpaper_now" set to 1,
 * then finishes immediately.
 */
public class DummyActivity extends Activity {
    private static final String TAG = DummyActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, "DummyActivity onCreate.");
        Intent serviceIntent = new Intent();
        serviceIntent.setClass(this, WallpaperMelnodexService.class);
        serviceIntent.putExtra("change_wallpaper_now", 1);

        Logger.debug(TAG, "startService in DummyActivity");
        startService(serviceIntent);
        finish();
    }
}
