package com.soldaren.common.imageloader;

import android.content.Context;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

/**
 * Short names for showing a network image in an ImageView (through GlideImageLoader).
 */
public class ImageLoader {

    public static void loadImage(Context context, String url, ImageView view) {
        GlideImageLoader.bindImage(context, url, view);
    }

    public static void displayImage(Fragment fragment, String url, ImageView view) {
        GlideImageLoader.bindImage(fragment, url, view);
    }

    public static void displayImage(Context context, String url, ImageView view) {
        GlideImageLoader.bindImage(context, url, view);
    }
}
