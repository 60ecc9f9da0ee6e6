package com.soldaren.wallpaper.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.log.DDLog;

import java.io.File;

/**
 * 从图片磁盘缓存（ImageLoader，其次 Glide）中查找已下载的图片
 */
public class ImageCacheUtils {
    private static final String TAG = "ImageCacheUtils";

    /**
     * @return url 对应的缓存文件，没有缓存时返回null
     */
    public static File getCacheFile(String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        File file = ImageLoaderUtils.findInCache(url);
        if (file == null || !file.exists()) {
            file = GlideImageLoader.findInCache(url);
        }
        return (file != null && file.exists()) ? file : null;
    }

    /**
     * 把已缓存的图片解码为 Drawable（如列表中已显示过的缩略图），没有缓存或解码失败时返回null
     */
    public static Drawable loadCacheDrawable(String url) {
        File file = getCacheFile(url);
        if (file == null) {
            return null;
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap == null) {
                return null;
            }
            return new BitmapDrawable(CommonUtils.getAppContext().getResources(), bitmap);
        } catch (OutOfMemoryError | Exception e) {
            DDLog.e(TAG, "loadCacheDrawable: " + e.getMessage());
            return null;
        }
    }
}
