/*
 * Hosts the user album screen: start launches it from any Context, and onCreate sets the layout,
 * the title text and a back icon that finishes the activity.
 */
package com.soldaren.wallpaper.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.activity.WallpaperBaseActivity;

public class UserAlbumActivity extends WallpaperBaseActivity {
    /**
     * Builds an explicit Intent with no extras, so callers pass nothing but a Context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, UserAlbumActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_useralbum);
        ((TextView) findViewById(R.id.title_name_tv)).setText("");
        findViewById(R.id.title_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
