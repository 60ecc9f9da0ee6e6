/*
 * Shows the game sign-in layout as a screen and reports each time it is resumed or paused to the
 * statistics helper under a fixed page name.
 */
package com.soldaren.wallpaper.game;

import android.os.Bundle;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.activity.WallpaperBaseActivity;
import com.soldaren.wallpaper.utils.statistics.EventStatistics;

public class GameSignInActivity extends WallpaperBaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallpaperdd_game_signin_activity_layout);
	}

	@Override
    protected void onResume() {
        super.onResume();
        // This page name must match the one passed to onPageEnd in onPause so that each start call
        // pairs with its end call.
        EventStatistics.onPageStart("GameSignInActivity");
        EventStatistics.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventStatistics.onPageEnd("GameSignInActivity");
        EventStatistics.onPause(this);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
