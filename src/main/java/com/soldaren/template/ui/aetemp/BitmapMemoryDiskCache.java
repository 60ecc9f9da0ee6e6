package com.soldaren.template.ui.aetemp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmaps kept in a memory LRU and also written to a cache folder as PNG, so one dropped from
 * memory is read back from disk. clear deletes the folder.
 */
public class BitmapMemoryDiskCache implements IBitmapCache {
    private static final String TAG = "BitmapMemoryDiskCache";

    private final BitmapLruCache memoryCache = new BitmapLruCache();
    private final File dir;
    private int count;

    public BitmapMemoryDiskCache() {
        File root = BaseApplication.getContext().getCacheDir();
        dir = new File(root, "frame_cache_" + System.nanoTime());
    }

    private File fileOf(int index) {
        return new File(dir, index + ".png");
    }

    @Override
    public synchronized Bitmap get(int index) {
        if (index < 0 || index >= count) {
            return null;
        }
        Bitmap bitmap = memoryCache.get(index);
        if (bitmap != null) {
            return bitmap;
        }
        File file = fileOf(index);
        if (file.exists()) {
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        return null;
    }

    @Override
    public synchronized void add(Bitmap bitmap) {
        int index = count;
        memoryCache.add(bitmap);
        count++;
        if (bitmap == null) {
            return;
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        try (OutputStream out = new FileOutputStream(fileOf(index))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            DDLog.e(TAG, "add: " + e.getMessage());
        }
    }

    @Override
    public synchronized void clear() {
        memoryCache.clear();
        count = 0;
        FileUtils.deleteFile(dir);
    }

    @Override
    public synchronized int size() {
        return count;
    }
}
