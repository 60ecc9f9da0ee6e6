/*
 * Opens the upload screen: onCreate sets the layout, the title text and a back button that
 * finishes the activity, then puts a MyUploadFragment into the content container. The fragment
 * gets its list id through its argument Bundle.
 */
package com.soldaren.wallpaper.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.upload.MyUploadFragment;
import com.soldaren.wallpaper.utils.WallpaperBaseActivity;

public class MyUploadActivity extends WallpaperBaseActivity {

    public static void launch(Context context) {
        context.startActivity(new Intent(context, MyUploadActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wallpaperdd_activity_myupload);

        // title
        TextView titleTV = (TextView) findViewById(R.id.title_name_tv);
        titleTV.setText("我的上传");
        View backBtn = findViewById(R.id.title_back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        MyUploadFragment fragment;
        Bundle bundle = new Bundle();
        // MyUploadFragment reads the list id from the "list_id" argument; the fixed value is
        // passed through unchanged.
        bundle.putInt("list_id", 999999994);
        fragment = (MyUploadFragment)
                Fragment.instantiate(context, MyUploadFragment.class.getName(), bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_fragment, fragment);
        // replace puts this fragment in place of any fragment in the container on every onCreate,
        // including recreation. commitAllowingStateLoss commits without throwing even after the
        // state has been saved, and in that case the change can be lost on restore.
        transaction.commitAllowingStateLoss();
    }
}
