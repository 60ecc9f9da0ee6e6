/*
 * Zoomable image viewer for one wallpaper page: a TouchImageView fills the view, and a small
 * animated progress image sits centered over it. loadImage records the wallpaper id in dataId,
 * shows the progress image and the cached thumbnail, then runs a LoadTask on a shared background
 * pool. The task picks the source: a local path, a downloaded or unlocked original, or the normal
 * URL. The path is posted to the main thread, where Glide binds it and its callbacks hide the
 * progress image and report the id. dataId lets tasks and late answers for an older item quit.
 */
package com.soldaren.wallpaper.ui.detail.view.imageview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.soldaren.common.AppExecutors;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.imageloader.SimpleLoadingListener;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.ui.view.imageview.TouchImageView;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.manager.OriginManager;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.ImageCacheUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 图片查看控件
 */

public class DImageView extends RelativeLayout {
    private final static String TAG = DImageView.class.getSimpleName();
    private final Context context;

    private TouchImageView imageView;
    private ImageView placeholderView;

    /**
     * Id of the wallpaper most recently passed to loadImage; it is 0 before any load.
     */
    private int dataId = 0;
    /**
     * Thumbnail, or the app's loading drawable, shown while the full image loads; Glide also uses
     * it as the placeholder, error and fallback image.
     */
    private Drawable loadingDrawable;

    /**
     * Static, so every DImageView shares one cached thread pool, created by the first instance
     * constructed.
     */
    private static Executor loadExecutor;

    /**
     * Keeps the enclosing RecyclerView from taking a gesture that belongs to the image. While two
     * or more fingers are down, or the zoomed image can still scroll both left and right, DOWN and
     * MOVE tell the nearest RecyclerView ancestor not to intercept, and UP or CANCEL allow it
     * again. At an edge the image cannot scroll one way, so a one-finger swipe there reaches the
     * list.
     */
    @SuppressLint("ClickableViewAccessibility")
    private final OnTouchListener touchListener = new OnTouchListener() {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getPointerCount() >= 2 ||
                    (imageView.canScrollHorizontally(1) && imageView.canScrollHorizontally(-1))) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        ViewParent parent = imageView.getParent();
                        // The loop walks up the parents to the first RecyclerView, since the image
                        // may sit inside several layouts within the page.
                        while (parent != null) {
                            if (parent instanceof RecyclerView) {
                                parent.requestDisallowInterceptTouchEvent(true);
                                break;
                            }
                            parent = parent.getParent();
                        }
                        return false;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        parent = imageView.getParent();
                        while (parent != null) {
                            if (parent instanceof RecyclerView) {
                                parent.requestDisallowInterceptTouchEvent(false);
                                break;
                            }
                            parent = parent.getParent();
                        }
                        break;
                }
                return false;
            }
            // Returning false in every case lets TouchImageView still handle the event itself.
            return false;
        }
    };


    public DImageView(@NonNull Context context) {
        this(context, null);
    }

    public DImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }


    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        imageView = new TouchImageView(context);
        imageView.setFitScale(true);
        LayoutParams lps = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lps.addRule(CENTER_IN_PARENT);
        imageView.setBackgroundColor(Color.TRANSPARENT);
        imageView.setOnTouchListener(touchListener);
        addView(imageView, lps);

        placeholderView = new ImageView(context);
        int sz = (int)DensityUtils.dp2px(25f);
        LayoutParams lp = new LayoutParams(sz, sz);
        lp.addRule(CENTER_IN_PARENT);
        placeholderView.setImageResource(R.drawable.wallpaperdd_progress_animlist2);
        addView(placeholderView, lp);

        if (loadExecutor == null) {
            loadExecutor = Executors.newCachedThreadPool();
        }
    }

    private void loadImageInternal(String path, int id, OnImageLoadListener listener) {
        try {
            if (loadingDrawable == null){
                loadingDrawable = App.getLoadingDetailDrawable();
            }
            // RESOURCE caching stores the decoded, transformed image on disk, and fitCenter scales
            // it to fit inside the view.
            RequestOptions options = new RequestOptions()
                    .error(loadingDrawable)
                    .fallback(loadingDrawable)
                    .placeholder(loadingDrawable)
                    .diskCacheStrategy (DiskCacheStrategy.RESOURCE)
                    .fitCenter();

            // Both callbacks hide the progress image and pass the requested id to the listener, so
            // the caller can tell which page finished.
            GlideImageLoader.bindImage(context, path, imageView, options, new SimpleLoadingListener() {

                @Override
                public void onFail(String url, String failMessage) {
                    DDLog.d(TAG, "loadImage fail id:" + id + " msg: " + failMessage);
                    hideLoading();
                    if (listener != null) {
                        listener.onFail(id);
                    }
                }

                @Override
                public void onSuccess(String url) {
                    DDLog.d(TAG, "loadImage success id:" + id);
                    hideLoading();
                    if (listener != null) {
                        listener.onSuccess(id);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dispatchLoad(int id, String path, OnImageLoadListener listener) {
        if (path != null && context != null && imageView != null) {
            // The view is bound on the main thread, while LoadTask runs on the pool, so the load
            // is posted there; a null path skips loading, and neither listener callback fires.
            AppExecutors.getInstance().mainThread().execute(() -> loadImageInternal(path, id, listener));
        }
    }

    private void showLoading() {
        if (placeholderView != null) {
            placeholderView.setVisibility(VISIBLE);
            Drawable drawable = placeholderView.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable)drawable).start();
            }
        }
    }

    private void hideLoading() {
        if (placeholderView != null) {
            placeholderView.setVisibility(INVISIBLE);
            Drawable drawable = placeholderView.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable)drawable).stop();
            }
        }
    }

    public void loadImage(WallpaperData data, boolean isAutoDownOrigin, OnImageLoadListener listener) {
        if (data == null) {
            return;
        }
        showLoading();

        DDLog.d(TAG, "loadImage id: " + data.getDataid());
        // dataId is updated before the task is queued, so a task still pending for an earlier item
        // sees the mismatch and exits; for example, loadImage(5) followed by loadImage(7) makes
        // task 5 return at its first check.
        dataId = data.getDataid();
        // The thumbnail is looked up in the image cache by thumblink and may be null.
        loadingDrawable = ImageCacheUtils.loadCacheDrawable(data.thumblink);

        // Without automatic originals, the thumbnail (or the generic drawable) goes on screen at
        // once; otherwise it appears only as Glide's placeholder once the load starts.
        if(!isAutoDownOrigin){
            if (loadingDrawable == null){
                loadingDrawable = App.getLoadingDetailDrawable();
            }

            imageView.setImageDrawable(loadingDrawable);
        }

        loadExecutor.execute(new LoadTask(data, listener));
    }

    public void resetZoom() {
        if (imageView != null) {
            imageView.resetZoom();
        }
    }

    public void setFitScale(boolean yes) {
        if (imageView != null) {
            imageView.setFitScale(yes);
        }
    }

    public void setOnSingleClickListener(@Nullable OnClickListener clickListener) {
        if (imageView != null && clickListener != null) {
            // onSingleTapConfirmed fires only after the double-tap window passes without a second
            // tap, so a double tap never counts as a click; onClick receives null instead of a
            // view, and a null listener leaves any earlier one in place.
            imageView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                @Override public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (clickListener != null){
                        clickListener.onClick(null);
                    }
                    return false;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    return false;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return false;
                }
            });
        }
    }
    /**
     * Callbacks from the Glide load, each receiving the id that was passed to the load.
     */
    public interface OnImageLoadListener {
        void onFail(int id);

        void onSuccess(int id);
    }

    /**
     * Background job that picks where the image comes from; it holds the data and listener of one
     * loadImage call.
     */
    private class LoadTask implements Runnable {
        private WallpaperData data = null;
        private OnImageLoadListener listener = null;

        public LoadTask(WallpaperData data, OnImageLoadListener listener) {
            this.data = data;
            this.listener = listener;
        }

        private void notifyOriginUrl(int id, String originUrl) {
            // The original URL can arrive after the view has moved to another item, so it is
            // loaded only while dataId still matches.
            if (dataId == id) {
                DDLog.d(TAG, "loadImage origin url: " + originUrl);
                dispatchLoad(id, originUrl, listener);
            }
        }

        @Override
        public void run() {
            // Work is skipped when a newer loadImage has replaced this item before the pool ran
            // the task.
            if (data == null || data.getDataid() != dataId) {
                return;
            }

            if (data.getDataid() < 0) {
                // 本地数据，直接加载本地路径
                DDLog.d(TAG, "loadImage localPath: " + data.localPath);
                dispatchLoad(data.getDataid(), data.localPath, listener);
            } else if (data.original && (OriginManager.getInstance().isUnLocked(data.getDataid()) || (data.suid > 0 && data.suid == WallpaperLoginUtils.getInstance().getUserId()))) {
                // 原图已经解锁(权限或者用户自己)
                String localPath = data.localPath;
                // The unlock test accepts OriginManager's record or a positive suid equal to the
                // logged-in user id; the file check runs here, off the main thread, because it
                // reads the disk.
                if (FileUtils.fileExists(localPath)) {
                    // 本地已经有下载的高清图，直接加载本地路径
                    DDLog.d(TAG, "loadImage origin localPath: " + localPath);
                    dispatchLoad(data.getDataid(), localPath, listener);
                    return;
                }

                // With no local copy, OriginManager looks up the original URL and answers through
                // notifyOriginUrl, which may come later and is checked against dataId again.
                OriginManager.getInstance().checkOriginalUrl(data, true, (id, originUrl) -> notifyOriginUrl(id, originUrl));
            } else {
                // 其它情况
                DDLog.d(TAG, "loadImage url: " + data.url);
                // Ids of 0 or above that are not original, or not unlocked, load data.url
                // directly.
                dispatchLoad(data.getDataid(), data.url, listener);
            }
        }
    }

}
