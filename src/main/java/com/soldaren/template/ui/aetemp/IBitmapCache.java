package com.soldaren.template.ui.aetemp;

import android.graphics.Bitmap;

/**
 * An ordered store of bitmaps (video frame thumbnails), read back by index.
 */
public interface IBitmapCache {

    /**
     * @return the bitmap at index, or null when it is not (or no longer) held
     */
    Bitmap get(int index);

    /**
     * Appends a bitmap at the next index.
     */
    void add(Bitmap bitmap);

    void clear();

    int size();
}
