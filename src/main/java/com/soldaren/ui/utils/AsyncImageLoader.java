package com.soldaren.ui.utils;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.BitmapFactory;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.soldaren.App;
import com.soldaren.util.DDThreadPool;
import com.soldaren.util.http;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Loads pictures from the net in the background and keeps them (softly) in memory.
 */
public final class AsyncImageLoader {
    /** Gets the loaded picture on the main thread (null when it could not be loaded). */
    public interface ImageCallback {
        void imageLoaded(Drawable imageDrawable, String imageUrl);
    }

    private static final HashMap<String, SoftReference<Drawable>> cache = new HashMap<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AsyncImageLoader() {
    }

    /**
     * The picture when it is already in memory; otherwise null, and callback gets it later.
     */
    public static Drawable loadDrawable(final String imageUrl, final ImageCallback callback) {
        if (imageUrl == null || imageUrl.length() == 0) {
            return null;
        }
        synchronized (cache) {
            SoftReference<Drawable> ref = cache.get(imageUrl);
            Drawable d = ref == null ? null : ref.get();
            if (d != null) {
                return d;
            }
        }
        DDThreadPool.runThread(new Runnable() {
            @Override
            public void run() {
                byte[] data = http.httpGet(imageUrl);
                Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                final Drawable drawable = bitmap == null ? null : new BitmapDrawable(App.getContext().getResources(), bitmap);
                if (drawable != null) {
                    synchronized (cache) {
                        cache.put(imageUrl, new SoftReference<>(drawable));
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.imageLoaded(drawable, imageUrl);
                        }
                    }
                });
            }
        });
        return null;
    }
}
