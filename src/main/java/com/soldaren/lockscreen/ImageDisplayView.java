/*
 * Shows a still image for the lock screen. onCreateView builds a centred, fit-scaled
 * TouchImageView with zoom off, and setPath loads the given path into it through GlideImageLoader.
 * The lifecycle hooks do nothing.
 */
package com.soldaren.lockscreen;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.bumptech.glide.request.RequestOptions;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.view.imageview.TouchImageView;
import com.soldaren.common.utils.StringUtils;

/**
 * 锁屏图片显示区域View
 *
 */

public class ImageDisplayView extends BaseDisplayView {
    private TouchImageView imageView;

    public ImageDisplayView(@NonNull Context context) {
        super(context);
    }

    /**
     * Runs from the BaseDisplayView constructor; imageView has no field initializer, so this
     * assignment survives after the super call returns.
     */
    @Override
    protected View onCreateView(Context context) {
        imageView = new TouchImageView(context);
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        imageView.setZoomEnabled(false);
        imageView.setFitScale(true);
        imageView.setLayoutParams(layoutParams);
        return imageView;
    }

    /**
     * Does nothing before the view exists or for a null or empty path. The same default background
     * serves as placeholder, error image and fallback for a null model.
     */
    @Override
    public void setPath(String path) {
        if (imageView != null && !StringUtils.isEmpty(path)) {
            RequestOptions requestOptions = new RequestOptions().error(R.drawable.lockscreen_image_display_detault_bkg)
                    .fallback(R.drawable.lockscreen_image_display_detault_bkg)
                    .placeholder(R.drawable.lockscreen_image_display_detault_bkg);
            GlideImageLoader.bindImage(getContext(), path, imageView, requestOptions);
        }
    }

    @Override
    protected void onDestroy() {

    }

    @Override
    protected void onPause() {

    }

    @Override
    protected void onStop() {
    }

    @Override
    protected void onResume() {
    }
}
