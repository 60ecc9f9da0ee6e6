package com.soldaren.common.utils;

import android.graphics.Bitmap;

/**
 * Older name of {@link BitmapUtils}, kept for the callers that use it.
 */
public class BitmapUtil {

    public static Bitmap zoom(Bitmap bitmap, float scaleX, float scaleY) {
        return BitmapUtils.zoom(bitmap, scaleX, scaleY);
    }

    public static Bitmap zoom(String filePath, int maxWidth, int maxHeight, Bitmap.Config config, Bitmap inBitmap) {
        return BitmapUtils.zoom(filePath, maxWidth, maxHeight, config, inBitmap);
    }

    /** Decodes the file sampled down to fit maxWidth x maxHeight (see BitmapUtils.zoom). */
    public static Bitmap decodeSampledBitmap(String filePath, int maxWidth, int maxHeight, Bitmap.Config config, Bitmap inBitmap) {
        return BitmapUtils.zoom(filePath, maxWidth, maxHeight, config, inBitmap);
    }
}
