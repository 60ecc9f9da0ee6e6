package com.soldaren.ui.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.soldaren.ringtone.R;

/**
 * Universal-Image-Loader display options of the ringtone module's pictures.
 */
public final class ImageLoaderOption {
    private static ImageLoaderOption instance;

    private final DisplayImageOptions userHeadPicOptions;
    private final DisplayImageOptions startAdPicOptions;
    private final DisplayImageOptions collectPicOptions;
    private final DisplayImageOptions artistPicOptions;

    private ImageLoaderOption() {
        userHeadPicOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.vip_headpic_small)
                .showImageForEmptyUri(R.drawable.vip_headpic_small)
                .showImageOnFail(R.drawable.vip_headpic_small)
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(1000))
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        startAdPicOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        collectPicOptions = listPicOptions();
        artistPicOptions = listPicOptions();
    }

    private static DisplayImageOptions listPicOptions() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_software_pic)
                .showImageForEmptyUri(R.drawable.default_software_pic)
                .showImageOnFail(R.drawable.default_software_pic)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public static synchronized ImageLoaderOption getInstance() {
        if (instance == null) {
            instance = new ImageLoaderOption();
        }
        return instance;
    }

    public DisplayImageOptions getUserHeadPicOptions() {
        return userHeadPicOptions;
    }

    public DisplayImageOptions getStartAdPicOptions() {
        return startAdPicOptions;
    }

    public DisplayImageOptions getCollectPicOptions() {
        return collectPicOptions;
    }

    public DisplayImageOptions getArtistPicOptions() {
        return artistPicOptions;
    }
}
