/*
 * A background thread that turns image sources, either web URLs or local paths, into
 * SlideSourceData entries with a full image path and a thumbnail path. It then makes sure a
 * default music file exists in the slide cache directory. Each stage reports to the listener on
 * the main thread: onStart with the source count, onProgress for each usable source, then
 * onLoadMusic and onLoadMusicFinish for the music, then onFinish. cancel sets a volatile flag that
 * run checks between steps, so work stops at the next check and no later callbacks are sent. The
 * listener is read on the worker thread, so it should be set before start.
 */
package com.soldaren.slidevideo.slide;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.annotation.NonNull;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.BitmapUtils;
import com.soldaren.common.utils.CacheUtils;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.slidevideo.App;
import com.soldaren.slidevideo.Utils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import com.soldaren.wallpaper.model.SlideSourceData;

public class SlideDataResolver extends Thread {

    private static final String TAG = SlideDataResolver.class.getSimpleName();
    /**
     * Thumbnail bounds are 200 dp square, converted to pixels once when the class loads.
     */
    private static final int THUMB_WIDTH = (int)DensityUtils.dp2px(200f);
    private static final int THUMB_HEIGHT = (int)DensityUtils.dp2px(200f);

    private final ArrayList<String> sources;
    private volatile boolean cancelled;
    private SlideDataResolveListener listener;

    public SlideDataResolver(@NonNull ArrayList<String> sources) {
        this.sources = sources;
        cancelled = false;
    }

    private void notifyFinish() {
        if (listener == null) {
            return;
        }

        // The listener is checked again inside the runnable because it may be cleared before the
        // posted task runs.
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFinish();
                }
            }
        });
    }

    private void notifyLoadMusic() {
        if (listener == null) {
            return;
        }

        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLoadMusic();
                }
            }
        });
    }

    private void notifyLoadMusicFinish(final String musicPath) {
        if (listener == null) {
            return;
        }

        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLoadMusicFinish(musicPath);
                }
            }
        });
    }

    private void notifyProgress(final SlideSourceData data, final int total, final int current) {
        if (listener == null) {
            return;
        }

        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onProgress(data, total, current);
                }
            }
        });
    }

    private void notifyStart(final int total) {
        if (listener == null) {
            return;
        }

        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart(total);
                }
            }
        });
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        super.run();

        if (cancelled) {
            return;
        }

        // The total counts every source, including ones skipped later. So current in onProgress
        // can jump, and it may never reach total.
        notifyStart(sources.size());

        for (int i=0; i<sources.size(); i++) {
            if (cancelled) {
                return;
            }

            String sourcePath = sources.get(i);
            if (TextUtils.isEmpty(sourcePath)) {
                continue;
            }

            String fullPath;
            Bitmap bitmap = null;
            // A URL resolves to the image loader's cache file. If the image is not cached yet, a
            // synchronous load fills the cache and the lookup is repeated; a source that still has
            // no cached file is skipped.
            if (Patterns.WEB_URL.matcher(sourcePath).matches()) {
                File file = App.getConfig().config().findImageInCache(sourcePath);
                if (file == null) {
                    bitmap = App.getConfig().config().loadImageSync(sourcePath);
                    if (bitmap == null) {
                        continue;
                    }

                    file = App.getConfig().config().findImageInCache(sourcePath);
                    if (file == null) {
                        continue;
                    }
                }
                fullPath = file.getAbsolutePath();
            } else {
                // A local path that does not exist is skipped without any progress callback.
                if (!FileUtils.fileExists(sourcePath)) {
                    continue;
                }
                fullPath = sourcePath;
            }

            if (cancelled) {
                return;
            }
            // The thumbnail name comes from the source string, so the same source reuses the
            // thumbnail already on disk in later runs.
            final String thumbFileName = "thumb_" + CacheUtils.generateCacheKey(sourcePath, false);
            final String dir = SlidePreviewActivity.SLIDE_CACHE_DIR;
            String thumbPath = dir + thumbFileName;

            if (!FileUtils.fileExists(thumbPath)) {
                // The bitmap only checks that the image decodes, and a failed decode skips the
                // source. The thumbnail itself is decoded again from fullPath by BitmapUtils.zoom.
                if (bitmap == null) {
                    bitmap = App.getConfig().config().loadImageSync(fullPath);
                }

                if (bitmap == null) {
                    continue;
                }

                Bitmap zoomBitmap = BitmapUtils.zoom(fullPath, THUMB_WIDTH, THUMB_HEIGHT, Bitmap.Config.RGB_565, null);
                if (zoomBitmap != null) {
                    // If scaling or saving fails, the full image path stands in as the thumbnail
                    // path.
                    if (!FileUtils.saveBitmap(zoomBitmap, dir, thumbFileName, 100)) {
                        thumbPath = fullPath;
                    }
                } else {
                    thumbPath = fullPath;
                }
            }

            if (cancelled) {
                return;
            }

            // 通知进度回调
            final SlideSourceData newSourceData = new SlideSourceData();
            newSourceData.setPath(fullPath);
            newSourceData.setThumbPath(thumbPath);

            notifyProgress(newSourceData, sources.size(), i + 1);
        }

        if (cancelled) {
            return;
        }

        // 音频数据处理
        final String dir = SlidePreviewActivity.SLIDE_CACHE_DIR;
        // The bundled default.mp3 asset is copied into the cache directory once; later runs find
        // the file and report it straight away.
        String musicPath = dir + "default.mp3";
        if (!FileUtils.fileExists(musicPath)) {
            notifyLoadMusic();
            // 不存在，则拷贝一份
            try {
                FileUtils.createDirectory(dir);
                InputStream is = BaseApplication.getApplication().getAssets().open("default.mp3");
                if (is != null) {
                    // A failed copy or an exception sends onLoadMusic with no onLoadMusicFinish,
                    // but the run still goes on to onFinish.
                    if (FileUtils.fileCopy(is, new File(musicPath))) {
                        notifyLoadMusicFinish(musicPath);
                    }
                }
            } catch (Exception e) {
                DDLog.e(TAG, "loadData run：拷贝music失败");
            }
        } else {
            notifyLoadMusicFinish(musicPath);
        }

        if (cancelled) {
            return;
        }

        notifyFinish();
    }

    public void setSlideDataResolveListener(SlideDataResolveListener listener) {
        this.listener = listener;
    }

    public interface SlideDataResolveListener {
        void onProgress(SlideSourceData data, int total, int current);
        void onFinish();
        void onStart(int total);
        void onLoadMusic();
        void onLoadMusicFinish(String musicPath);
    }
}
