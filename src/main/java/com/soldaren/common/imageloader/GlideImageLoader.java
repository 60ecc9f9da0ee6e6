/*
 * Static helpers that wrap Glide to bind URLs or resources into ImageViews, download to files,
 * load bitmaps synchronously, look up the disk cache and trim memory. Every URL binding funnels
 * into one bindImage overload, which picks a GIF or a plain drawable request by whether the URL
 * contains ".gif". It attaches a listener that forwards results to an optional
 * SimpleLoadingListener. The listeners share static failure counters across all requests and send
 * one analytics event after repeated failures. Most helpers catch and print exceptions instead of
 * throwing, so failures show only as missing images or null results.
 */
package com.soldaren.common.imageloader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.disklrucache.DiskLruCache;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.cache.SafeKeyGenerator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.EmptySignature;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.utils.NetUtils;
import com.soldaren.common.utils.StringUtils;

import java.io.File;
import java.util.HashMap;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class GlideImageLoader {
    private static final String TAG = "GlideImageLoader";

    /**
     * Forwards GIF load results to the optional listener, and counts failures toward the shared
     * error report when there is no listener.
     */
    private static class GifListener implements RequestListener<GifDrawable> {
        private SimpleLoadingListener listener = null;
        private String url = null;

        public GifListener(String url, SimpleLoadingListener l) {
            this.url = url;
            listener = l;
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
            // The message is empty when Glide supplies no exception.
            if (listener != null) {
                listener.onFail(url, e != null ? e.getMessage() : "");
            }

            // Only loads with no listener, a non-empty URL and an available network are counted,
            // so offline failures and failures the caller handles never move errorCount. Example:
            // the twentieth counted failure since the last success, from either listener, sends
            // one event with the URL and message. errorReported is then true, nothing here sets it
            // back, and later failures are not counted.
            if (!errorReported && !TextUtils.isEmpty(url) && listener == null && NetUtils.isNetworkAvailable(BaseApplication.getContext())) {
                errorCount++;
                if (errorCount >= 20 && !errorReported) {
                    try {
                        errorReported = true;
                        HashMap<String, String> map = new HashMap<>();
                        map.put("url", url);
                        String errorMessage = e != null ? e.getMessage() : "unknow";
                        map.put("message", errorMessage);
                        BaseUmengEvent.logGlideImageLoadErrorAlways(map);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }

            // Returning false lets Glide go on with its own failure handling, such as showing the
            // error drawable.
            return false;
        }

        @Override
        public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
            // A success from either listener restarts the failure count.
            errorCount = 0;
            if (listener != null) {
                listener.onSuccess(url);
            }
            return false;
        }

    }

    /**
     * Same forwarding and failure counting as GifListener, for non-GIF drawable requests.
     */
    private static class DrawableListener implements RequestListener<Drawable> {
        private SimpleLoadingListener listener = null;
        private String url = null;

        public DrawableListener(String url, SimpleLoadingListener l) {
            this.url = url;
            listener = l;
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            if (listener != null) {
                listener.onFail(url, e != null ? e.getMessage() : "");
            }

            if (!errorReported && !TextUtils.isEmpty(url) && listener == null && NetUtils.isNetworkAvailable(BaseApplication.getContext())) {
                errorCount++;
                if (errorCount >= 20 && !errorReported) {
                    try {
                        errorReported = true;
                        HashMap<String, String> map = new HashMap<>();
                        map.put("url", url);
                        String errorMessage = e != null ? e.getMessage() : "unknow";
                        map.put("message", errorMessage);
                        BaseUmengEvent.logGlideImageLoadErrorAlways(map);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }

            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            errorCount = 0;
            if (listener != null) {
                listener.onSuccess(url);
            }
            return false;
        }

    }

    /**
     * Rounded-corner options keyed by corner radius, built on first use and reused after that.
     */
    private final static SparseArray<RequestOptions> optionsCache = new SparseArray<>();
    /**
     * Stored by setPlaceholder and returned by getPlaceHolder; no binding method here applies it.
     */
    static int placeholder = 0;
    /**
     * Directory of Glide's disk cache; findInCache needs it set through setImageCacheDir first.
     */
    static String imageCacheDir;
    /**
     * Shared by both listener types across all requests.
     */
    static int errorCount = 0;
    static boolean errorReported = false;

    private GlideImageLoader() {

    }

    /**
     * Example: the first call with 8 builds a center crop plus radius-8 corners with zero margin
     * and stores it; later calls with 8 return that same instance.
     */
    private static RequestOptions getRoundedOptions(int roundSize) {
        RequestOptions options;
        if (optionsCache.indexOfKey(roundSize) >= 0) {
            options = optionsCache.get(roundSize);
        } else {
            options = RequestOptions.noTransformation()
                    .transforms(new CenterCrop(), new RoundedCornersTransformation(roundSize, 0))
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
            optionsCache.put(roundSize, options);
        }

        return options;
    }

    public static void bindCircleImage(Context context, String url, ImageView view, int placeholderResource) {
        // The same resource serves as placeholder and error image, so a failed load keeps the
        // placeholder look.
        RequestOptions options = RequestOptions.circleCropTransform().placeholder(placeholderResource).error(placeholderResource);
        bindImage(context, url, view, options);
    }

    public static void bindImage(Context context, String url, ImageView view) {
        bindImage(Glide.with(context), url, view, null, null);
    }

    public static void bindImage(Context context, String url, ImageView view, RequestOptions options) {
        bindImage(Glide.with(context), url, view, options, null);
    }


    public static void bindImage(Context context, String url, ImageView view, RequestOptions options, SimpleLoadingListener l) {
        bindImage(Glide.with(context), url, view, options, l);
    }

    public static void bindImage(Fragment fragment, String url, ImageView view) {
        bindImage(Glide.with(fragment), url, view, null, null);
    }

    public static void bindImage(Fragment fragment, String url, ImageView view, RequestOptions options) {
        bindImage(Glide.with(fragment), url, view, options, null);
    }

    /**
     * The rounded overloads pass cached options, so options for each radius are built only once.
     */
    public static void bindImage(Context context, String url, ImageView view, int roundSize) {
        bindImage(context, url, view, getRoundedOptions(roundSize));
    }

    public static void bindImage(Fragment fragment, String url, ImageView view, int roundSize) {
        bindImage(fragment, url, view, getRoundedOptions(roundSize));
    }

    /**
     * Every other URL overload lands here; options and listener may be null.
     */
    @SuppressLint("CheckResult")
    public static void bindImage(RequestManager requestManager, String url, ImageView view, RequestOptions options, SimpleLoadingListener l) {
        try {
            // Only the ".gif" substring selects the GIF path. A GIF at a URL without it loads as
            // an ordinary drawable, and any URL containing it is decoded as a GIF.
            if (StringUtils.contains(url, ".gif")) {
                RequestBuilder<GifDrawable> requestBuilder = requestManager.asGif().load(url);
                if (options != null) {
                    requestBuilder = requestBuilder.apply(options);
                }
                // Each request gets a new listener, which carries the URL for callbacks and error
                // reports.
                requestBuilder.listener(new GifListener(url, l));
                requestBuilder.into(view);
            } else {
                RequestBuilder<Drawable> drawableRequest = requestManager.load(url);
                if (options != null) {
                    drawableRequest = drawableRequest.apply(options);
                }
                drawableRequest.listener(new DrawableListener(url, l));
                // dontAnimate skips the crossfade for plain images; the GIF path has no such call.
                drawableRequest.dontAnimate().into(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds new options on each call instead of using the radius cache, and adds ARGB_8888
     * decoding and no animation.
     */
    public static void bindImage(Context context, int assetId, ImageView view, int roundSize) {
        try {
            RequestOptions options = RequestOptions.noTransformation()
                    .transforms(new CenterCrop(), new RoundedCornersTransformation(roundSize, 0))
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .dontAnimate();

            // The options are applied to this request only; the manager's defaults stay as they are.
            Glide.with(context)
                    .load(assetId)
                    .apply(options)
                    .into(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clear(Context c, View v) {
        try {
            Glide.with(c).clear(v);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearMemory(Context context) {
        try {
            Glide.get(context).clearMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads to a file without decoding; ImageLoaderTarget turns Glide and OkhttpRequestManager
     * callbacks into GlideLoadingListener calls.
     */
    public static void downImage(Context context, String url, GlideLoadingListener listener) {
        try {
            Glide.with(context)
                    .downloadOnly()
                    .load(url)
                    .into(new ImageLoaderTarget(url, listener));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据 url 从缓存中查找对应的 file 文件
     */
    public static File findInCache(String url) {
        File fileFound = null;
        try {
            // Rebuilds the data-cache key from the URL wrapped in GlideUrl plus the empty
            // signature, and SafeKeyGenerator digests it into the entry name. Only entries stored
            // for this exact URL with no signature are found.
            GlideUrl glideUrl = new GlideUrl(url);
            Key dataKey = new SourceSignatureKey(glideUrl, EmptySignature.obtain());
            SafeKeyGenerator safeKeyGenerator = new SafeKeyGenerator();
            // A null imageCacheDir makes this constructor throw, and the outer catch turns that
            // into a null result.
            File cacheDir = new File(imageCacheDir);
            String safeKey = safeKeyGenerator.getSafeKey(dataKey);
            // The cache is opened with app version 1, one value per entry and the given byte
            // limit. The finally block closes it right after the single lookup, even if get
            // throws.
            DiskLruCache diskLruCache = DiskLruCache.open(cacheDir, 1, 1, 262144000L);
            DiskLruCache.Value value;
            try {
                value = diskLruCache.get(safeKey);
            } finally {
                diskLruCache.close();
            }
            if (value != null) {
                // Index 0 is the only value slot, matching the count of one passed to open.
                fileFound = value.getFile(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null means the URL is not cached or an error occurred during the lookup.
        return fileFound;
    }

    public static int getPlaceHolder() {
        return placeholder;
    }

    public static Bitmap loadImageSync(Context context, String url) {
        try {
            FutureTarget<Bitmap> futureTarget = Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .submit();
            // get blocks until Glide finishes the original-size bitmap; failure, interruption or
            // cancellation returns null through the catch.
            Bitmap bitmap = futureTarget.get();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static void setImageCacheDir(String cacheDir) {
        imageCacheDir = cacheDir;
    }

    public static void setPlaceholder(int placeHolder) {
        placeholder = placeHolder;
    }

    public static void trimMemory(Context context, int level) {
        try {
            // level is passed straight to Glide, which frees memory according to it.
            Glide.get(context).trimMemory(level);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
