/*
 * A Glide bitmap transformation that renders an image in grayscale. It draws the image onto a
 * pooled bitmap of the same size through a zero-saturation color matrix. Its equals, hashCode and
 * disk cache key treat all instances as one, so Glide can reuse cached results across them.
 */
package com.soldaren.commonres.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.security.MessageDigest;

import jp.wasabeef.glide.transformations.BitmapTransformation;

public class GrayscaleTransformation extends BitmapTransformation {

    private static final int version = 1;
    private static final String transformationKey = "jp.wasabeef.glide.transformations.GrayscaleTransformation." + version;

    @Override
    protected Bitmap transform(@NonNull Context context, @NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The requested outWidth and outHeight are ignored, so the output keeps the source size. A
        // null source config falls back to ARGB_8888.
        Bitmap copy = pool.get(toTransform.getWidth(), toTransform.getHeight(),
                toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(copy);
        ColorMatrix saturation = new ColorMatrix();
        saturation.setSaturation(0.0f);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(saturation));
        canvas.drawBitmap(toTransform, 0.0f, 0.0f, paint);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GrayscaleTransformation;
    }

    @Override
    public int hashCode() {
        // A fixed value, so all instances, which equals treats as equal, share one hash.
        return -1580689316;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Changing version changes these key bytes, so cached results made under the old key are
        // no longer matched.
        messageDigest.update((transformationKey).getBytes(Key.CHARSET));
    }

    @Override public String toString() {
        return "GrayscaleTransformation()";
    }
}
