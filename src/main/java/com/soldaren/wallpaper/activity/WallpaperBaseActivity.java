package com.soldaren.wallpaper.activity;

import androidx.fragment.app.FragmentActivity;

/**
 * Common base of the older wallpaper screens (wallpaper.activity, my, upload, local, game).
 * Each screen sets up its own views; this base only gives them the fragment support they use.
 */
public class WallpaperBaseActivity extends FragmentActivity {
}
