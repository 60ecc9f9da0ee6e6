package com.soldaren.template.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.utils.BitmapUtils;
import com.yalantis.ucrop.callback.BitmapCropCallback;
import com.yalantis.ucrop.model.CropData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Redoes a crop the user made on the record page: the picture is decoded at the size it was shown
 * with, the crop area is cut out and written to a cache file.
 */
public class AEBitmapCropUtil {

    /**
     * Works on the disk thread; the callback comes on the main thread.
     */
    public static void cropImage(Context context, CropData data, BitmapCropCallback callback) {
        final Context appContext = context.getApplicationContext();
        AppExecutors.getInstance().diskIO().execute(() -> {
            try {
                Rect area = new Rect();
                File out = crop(appContext, data, area);
                int left = area.left;
                int top = area.top;
                int width = area.width();
                int height = area.height();
                AppExecutors.getInstance().mainThread().execute(() ->
                        callback.onBitmapCropped(Uri.fromFile(out), left, top, width, height));
            } catch (Exception e) {
                AppExecutors.getInstance().mainThread().execute(() -> callback.onCropFailure(e));
            }
        });
    }

    private static File crop(Context context, CropData data, Rect area) throws Exception {
        Bitmap source = BitmapUtils.zoomImg(data.getImageInputPath(), data.getImageSizeX(), data.getImageSizeY());
        if (source == null) {
            throw new IllegalArgumentException("cannot decode " + data.getImageInputPath());
        }
        RectF rect = data.getCropRectInBitmap();
        // The picture may decode at another size than the one shown; the area is scaled to it.
        if (data.getBitmapWidth() > 0 && data.getBitmapHeight() > 0) {
            float sx = source.getWidth() * 1f / data.getBitmapWidth();
            float sy = source.getHeight() * 1f / data.getBitmapHeight();
            rect = new RectF(rect.left * sx, rect.top * sy, rect.right * sx, rect.bottom * sy);
        }
        int left = Math.max(0, Math.round(rect.left));
        int top = Math.max(0, Math.round(rect.top));
        int right = Math.min(source.getWidth(), Math.round(rect.right));
        int bottom = Math.min(source.getHeight(), Math.round(rect.bottom));
        if (right <= left || bottom <= top) {
            throw new IllegalArgumentException("empty crop area");
        }
        area.set(left, top, right, bottom);
        Bitmap cropped = Bitmap.createBitmap(source, left, top, right - left, bottom - top);
        File out = new File(context.getCacheDir(), "ae_crop_" + System.nanoTime() + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 95, os);
        }
        return out;
    }
}
