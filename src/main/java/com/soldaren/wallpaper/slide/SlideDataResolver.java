/*
 * Runs on its own thread and turns a list of image URLs or local paths into SlideSourceData
 * entries, each with a cached thumbnail. It then makes sure a default music file exists in the
 * slide cache directory. Every stage is reported to a listener by posting to the UI thread, in
 * this order: onStart with the total, onProgress for each usable entry, onLoadMusic only when the
 * music must be copied, onLoadMusicFinish, then onFinish. The cancel flag is checked between
 * stages; once it is set, no further callbacks are posted, but callbacks already posted still run.
 * The listener field is read from the worker thread, so set it before start().
 */
package com.soldaren.wallpaper.slide;

import android.graphics.Bitmap;
import androidx.annotation.NonNull;
import android.util.Patterns;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.BitmapUtil;
import com.soldaren.common.utils.CacheUtil;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.wallpaper.model.SlideSourceData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ImageLoaderUtil;
import com.soldaren.wallpaper.utils.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

class SlideDataResolver extends Thread {
    private static final String TAG = "SlideDataResolver";

    /**
     * Thumbnails are bounded to 200dp on each side, converted to pixels once when the class loads.
     */
    private static final int THUMB_MAX_WIDTH = CommonUtils.dp2px(200.0F);
    private static final int THUMB_MAX_HEIGHT = CommonUtils.dp2px(200.0F);
    private final ArrayList<String> mDataList;
    /**
     * Volatile, so a cancel() called from the UI thread is seen by the running loop.
     */
    private volatile boolean cancel;
    private SlideDataResolveListener mSlideDataResolveListener;

    public SlideDataResolver(@NonNull ArrayList<String> dataList) {
        mDataList = dataList;
        cancel = false;
    }

    /**
     * Each notify helper checks for a listener on the worker thread, then runs the callback later
     * on the UI thread.
     */
    private void notifyFinish() {
        if (mSlideDataResolveListener == null) {
            return;
        }
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSlideDataResolveListener.onFinish();
            }
        });
    }

    private void notifyLoadMusic() {
        if (mSlideDataResolveListener == null) {
            return;
        }
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSlideDataResolveListener.onLoadMusic();
            }
        });
    }

    private void notifyLoadMusicFinish(final String path) {
        if (mSlideDataResolveListener == null) {
            return;
        }
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSlideDataResolveListener.onLoadMusicFinish(path);
            }
        });
    }

    /**
     * curProgress is the 1-based index in the source list, not a count of delivered items.
     * Example: with 5 entries where the second cannot be resolved, progress arrives as 1, 3, 4 and
     * 5 of 5.
     */
    private void notifyProgress(final SlideSourceData slideSourceData,
                                final int pictureCount, final int curProgress) {
        if (mSlideDataResolveListener == null) {
            return;
        }
        CommonUtils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mSlideDataResolveListener.onProgress(slideSourceData, pictureCount, curProgress);
            }
        });
    }

    private void notifyStart(final int pictureCount) {
        if (mSlideDataResolveListener == null) {
            return;
        }
        CommonUtils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mSlideDataResolveListener.onStart(pictureCount);
            }
        });
    }

    public void cancel() {
        cancel = true;
    }

    @Override
    public void run() {
        // Thread.run() only runs a Runnable passed to the Thread constructor; none is passed here,
        // so this call does nothing.
        super.run();

        if (cancel) {
            return;
        }

        notifyStart(mDataList.size());
        for (int i = 0; i < mDataList.size(); i++) {
            if (cancel) {
                return;
            }
            String uri = mDataList.get(i);
            String thumbPath;
            String realPath;
            boolean existThumb;
            Bitmap bitmap;
            // Null or empty entries are skipped without any progress callback.
            if (!StringUtils.isEmpty(uri)) {
                bitmap = null;
                // A web URL is resolved to the image loader's disk cache file. If no cached file
                // exists, the image is downloaded synchronously and the cache is looked up again.
                // The entry is skipped if the download fails or still leaves no file.
                if (Patterns.WEB_URL.matcher(uri).matches()) {
                    // 获取本地图片文件
                    File localFile = ImageLoaderUtil.getDiskCacheFile(uri);
                    if (localFile == null) {
                        // 去网络请求图片
                        bitmap = ImageLoaderUtil.loadImageSync(uri);
                        if (bitmap != null) {
                            localFile = ImageLoaderUtil.getDiskCacheFile(uri);
                            if (localFile == null) {
                                continue;
                            }
                        } else {
                            continue;
                        }
                    }
                    realPath = localFile.getAbsolutePath();
                } else {
                    // A plain path is used as is, but only if the file exists.
                    if (!FileUtil.fileExists(uri)) {
                        continue;
                    } else {
                        realPath = uri;
                    }
                }

                if (cancel) {
                    return;
                }

                // The thumbnail name is derived from the original URI, not the resolved path, so
                // the same URI finds its existing thumbnail on later runs and skips regeneration.
                String thumbName = "thumb_" + CacheUtil.toCacheFileName(uri, false);
                thumbPath = SlidePreviewActivity.SLIDE_CACHE_DIR + thumbName;
                if (!FileUtil.fileExists(thumbPath)) {
                    // 生成 thumb
                    if (bitmap == null) {
                        // The full image is loaded only to check that it decodes; if this load
                        // fails, the entry is skipped entirely.
                        bitmap = ImageLoaderUtil.loadImageSync(realPath);
                    }

                    if (bitmap != null) {
                        // The thumbnail is decoded again from realPath at reduced size in RGB_565,
                        // which uses 2 bytes per pixel and no alpha, replacing the full bitmap.
                        bitmap = BitmapUtil.decodeSampledBitmap(realPath, THUMB_MAX_WIDTH, THUMB_MAX_HEIGHT, Bitmap.Config.RGB_565, null);
                        if (bitmap != null) {
                            // Saved at quality 100. If decoding or saving fails, the entry is
                            // still reported, with existThumb false.
                            if (FileUtil.saveBitmap(bitmap, SlidePreviewActivity.SLIDE_CACHE_DIR, thumbName, 100)) {
                                existThumb = true;
                            } else {
                                existThumb = false;
                            }
                        } else {
                            existThumb = false;
                        }
                    } else {
                        continue;
                    }
                } else {
                    existThumb = true;
                }

                if (cancel) {
                    return;
                }

                SlideSourceData slideSourceData = new SlideSourceData();
                slideSourceData.setPath(realPath);
                // Without a thumbnail, the full image path stands in as the thumb path.
                slideSourceData.setThumbPath(existThumb ? thumbPath : realPath);
                notifyProgress(slideSourceData, mDataList.size(), i + 1);
            }
        }

        if (cancel) {
            return;
        }

        // The default music is copied from the app assets on first use and reused from the cache
        // directory afterwards.
        String musicPath = SlidePreviewActivity.SLIDE_CACHE_DIR
                + "default.mp3";
        // 默认音乐
        if (!FileUtil.fileExists(musicPath)) {
            notifyLoadMusic();
            try {
                // The cache directory is created before writing, because the file copy needs it to
                // exist.
                FileUtil.createDirectory(SlidePreviewActivity.SLIDE_CACHE_DIR);
                InputStream is = CommonUtils.getAppContext().getAssets()
                        .open("default.mp3");
                if (is != null) {
                    // If the write returns false or any exception is thrown, onLoadMusic has
                    // already fired but onLoadMusicFinish never does; onFinish is still sent
                    // unless cancelled.
                    if (FileUtil.writeStreamToFile(is, new File(musicPath))) {
                        notifyLoadMusicFinish(musicPath);
                    }
                }
            } catch (Exception e) {
                DDLog.e(TAG, "loadData run：拷贝music失败");
            }
        } else {
            notifyLoadMusicFinish(musicPath);
        }

        if (cancel) {
            return;
        }

        notifyFinish();
    }

    public void setSlideDataResolveListener(SlideDataResolveListener slideDataResolveListener) {
        mSlideDataResolveListener = slideDataResolveListener;
    }

    /**
     * Callbacks for the resolver's stages; every method is invoked on the UI thread.
     */
    interface SlideDataResolveListener {
        void onStart(int pictureCount);

        void onProgress(SlideSourceData slideSourceData,
                        int pictureCount, int curProgress);

        void onLoadMusic();

        void onLoadMusicFinish(String musicPath);

        void onFinish();
    }

}
