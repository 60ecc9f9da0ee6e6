package com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.qcloud.tim.uikit.R;

/**
 * 聊天中的图片加载
 */
public class GlideEngine {

    /**
     * A round avatar; a missing url shows the default avatar.
     */
    public static void loadCirclesImage(ImageView imageView, String url) {
        if (imageView == null) {
            return;
        }
        Glide.with(imageView.getContext())
                .load(url)
                .apply(RequestOptions.circleCropTransform()
                        .placeholder(R.drawable.common_icon_default_avatar_circle)
                        .error(R.drawable.common_icon_default_avatar_circle))
                .into(imageView);
    }

    /**
     * The whole image, fitted into the view.
     */
    public static void loadFullImage(ImageView imageView, String url) {
        if (imageView == null) {
            return;
        }
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }
}
