/*
 * Call-show content pane that shows an image whose source string arrives through setUiConfig.
 * Glide loads it into a centred, full-width TouchImageView with zoom switched off. The error,
 * fallback and placeholder states all use the same default background drawable.
 */
package com.soldaren.callshow.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;

import com.bumptech.glide.request.RequestOptions;
import com.soldaren.callshow.R;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.view.imageview.TouchImageView;
import com.soldaren.common.utils.StringUtils;

public class ImageContentView extends BaseCallShowLayout {
    private TouchImageView imageView;

    public ImageContentView(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull Context context) {
        // Runs from the base constructor, so imageView is set before any setUiConfig call.
        imageView = new TouchImageView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        imageView.setZoomEnabled(false);
        imageView.setFitScale(true);
        imageView.setLayoutParams(params);
        return imageView;
    }

    @Override
    public void setUiConfig(String config) {
        // An empty config is ignored and the current image stays.
        if (imageView != null && !StringUtils.isEmpty(config)) {
            GlideImageLoader.bindImage(getContext(), config, imageView, new RequestOptions()
                    .error(R.drawable.callshow_image_preview_detault_bkg)
                    .fallback(R.drawable.callshow_image_preview_detault_bkg)
                    .placeholder(R.drawable.callshow_image_preview_detault_bkg));
        }
    }
}
