package com.soldaren.common.cache;

import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemoryCachesTest {

    /** A bitmap of more bytes than the caches' limit, an eighth of the heap. */
    private static Bitmap overLimit() {
        int side = (int) Math.sqrt(Runtime.getRuntime().maxMemory() / 8 / 4) + 1;
        return Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void cacheMemoryEvictsTheEldestPastItsBytes() {
        CacheMemory cache = CacheMemory.getInstance();
        cache.put("small", Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        cache.put("large", overLimit());
        assertFalse(cache.contains("small"));
    }

    @Test
    public void memoryCacheEvictsTheEldestPastItsBytes() {
        MemoryCache cache = MemoryCache.getInstance();
        cache.put("small", Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        cache.put("large", overLimit());
        assertFalse(cache.contains("small"));
    }
}
