/*
 * Hosts one UploadFragment in the content container below a title bar whose back icon closes the
 * activity.
 */
package com.soldaren.wallpaper.upload;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.activity.WallpaperBaseActivity;

public class UploadActivity extends WallpaperBaseActivity {
    public static void start(Context context) {
        // Uses a plain intent with no extras, so the screen always opens the same way.
        Intent intent = new Intent(context, UploadActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_upload);

        Fragment fragment = new Fragment();
        fragment = UploadFragment.newInstance();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The fragment is added only on first creation, because after recreation the
        // FragmentManager restores the earlier fragment and adding it again would stack a second
        // copy.
        if (savedInstanceState == null) {
            ft.replace(R.id.content_fl, fragment);
            // Does not throw when the activity state has already been saved.
            ft.commitAllowingStateLoss();
        }

        TextView titleTextView = (TextView)findViewById(R.id.title_name_tv);
        titleTextView.setText("上传");

        // 标题点击
        findViewById(R.id.title_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
