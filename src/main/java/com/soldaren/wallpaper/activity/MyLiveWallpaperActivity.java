/*
 * Hosts the live wallpaper screen: launch starts it with a plain explicit Intent, and onCreate
 * inflates its layout, sets the title bar text and makes the back button finish the activity.
 */
package com.soldaren.wallpaper.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.activity.WallpaperBaseActivity;

/**
 * 我的动态壁纸Activity
 */
public class MyLiveWallpaperActivity extends WallpaperBaseActivity {

    public static void launch(Context context) {
        context.startActivity(new Intent(context, MyLiveWallpaperActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is inflated before the findViewById calls below, which return null if it has
        // not been set.
        setContentView(R.layout.wallpaperdd_activity_mylivewallpaper);

        // title
        TextView titleTV = (TextView) findViewById(R.id.title_name_tv);
        titleTV.setText("动态壁纸");
        View backBtn = findViewById(R.id.title_back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

}
