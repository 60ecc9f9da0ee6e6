/*
 * Provides a minimal call-show content layer: a single ImageView showing the app icon, stretched
 * to fill the parent in both directions. It adds no configuration handling of its own.
 */
package com.soldaren.callshow.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.soldaren.callshow.R;

public class TestContentView extends BaseCallShowLayout {

    public TestContentView(@NonNull Context context) {
        super(context);
    }

    @Override
    @NonNull
    protected View onCreateView(@NonNull Context context) {
        ImageView iconView = new ImageView(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
        iconView.setLayoutParams(lp);
        iconView.setImageResource(R.drawable.callshow_app_icon);

        return iconView;
    }
}
