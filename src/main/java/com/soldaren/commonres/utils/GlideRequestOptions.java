/*
 * Lazily builds Glide RequestOptions presets and caches them in static fields, so each getter
 * returns the same instance on every call after the first. The presets cover rounded center-crop
 * images, grayscale images, and images that show a fixed drawable while loading, on error and for
 * a null model.
 */
package com.soldaren.commonres.utils;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.commonres.R;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class GlideRequestOptions {

    private static RequestOptions grayOptions;
    private static RequestOptions transparentOptions;
    private static RequestOptions levelBgOptions;
    private static RequestOptions roundOptions;
    private static RequestOptions circlesBgOptions;

    private GlideRequestOptions() {
    }

    public static RequestOptions getCirclesBgRequestOptions() {
        if (circlesBgOptions == null) {
            // Center-crop runs before rounding, so the corners are cut from the cropped image. The
            // radius is 6 dp with no margin, and the int cast drops any fractional pixel. Disk
            // caching is AUTOMATIC, decoding prefers ARGB_8888, and dontAnimate turns off load
            // animations.
            circlesBgOptions = RequestOptions.noTransformation()
                    .transforms(new CenterCrop(), new RoundedCornersTransformation((int)DensityUtils.dp2px(6), 0))
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .dontAnimate();
        }
        return circlesBgOptions;
    }

    public static RequestOptions getGrayRequestOptions() {
        if (grayOptions == null) {
            // Fully qualified so that the library class is used. The simple name alone would
            // resolve to this package's own GrayscaleTransformation.
            grayOptions = RequestOptions.bitmapTransform(new jp.wasabeef.glide.transformations.GrayscaleTransformation());
        }
        return grayOptions;
    }

    public static RequestOptions getLevelBgRequestOptions() {
        if (levelBgOptions == null) {
            // The same drawable serves as the placeholder, the error image and the fallback for a
            // null model.
            levelBgOptions = new RequestOptions()
                    .error(R.drawable.common_level_bg_color_shape)
                    .fallback(R.drawable.common_level_bg_color_shape)
                    .placeholder(R.drawable.common_level_bg_color_shape);
        }
        return levelBgOptions;
    }

    public static RequestOptions getRoundRequestOptions() {
        if (roundOptions == null) {
            // Same crop and 6 dp corners as the circles preset, but without the cache, format or
            // animation settings.
            roundOptions = RequestOptions.noTransformation()
                    .transforms(new CenterCrop(), new RoundedCornersTransformation((int)DensityUtils.dp2px(6), 0));
        }
        return roundOptions;
    }

    public static RequestOptions getTransparentOptions() {
        if (transparentOptions == null) {
            transparentOptions = new RequestOptions()
                    .error(R.drawable.common_transparent_bg_color_shape)
                    .fallback(R.drawable.common_transparent_bg_color_shape)
                    .placeholder(R.drawable.common_transparent_bg_color_shape);
        }
        return transparentOptions;
    }
}
