/*
 * Shows the album screen: launch opens it from any Context, and onCreate inflates its layout, sets
 * the title bar text and makes the title bar's back button finish the activity.
 */
package com.soldaren.wallpaper.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.activity.WallpaperBaseActivity;

public class MyAlbumActivity extends WallpaperBaseActivity {
    /**
     * Builds an explicit Intent for this class; from a non-Activity Context Android needs
     * FLAG_ACTIVITY_NEW_TASK, which is not added here.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, MyAlbumActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wallpaperdd_activity_myalbum);

        // title
        TextView titleTV = (TextView) findViewById(R.id.title_name_tv);
        titleTV.setText("我的套图");
        View backBtn = findViewById(R.id.title_back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
