/*
 * Draws a still image as the wallpaper for a host engine. Each draw reads the saved image path and
 * decodes the image scaled to the screen size. It can then crop the image to the canvas aspect
 * ratio, stretches it over the whole canvas, and frees the bitmap, so no image is kept between
 * draws. Surface creation and ratio changes both start a draw. Visibility callbacks use a static
 * timestamp, shared by preview and real instances, to decide when hiding the wallpaper should ask
 * for the next auto-change image.
 */
package com.soldaren.wallpaper.video.service;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.BitmapUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.CurrentLiveWallpaperParamsData;
import com.soldaren.wallpaper.video.LiveWallpaperModule;
import com.soldaren.wallpaper.video.autochange.AutoChangeWallpaperHelper;
import com.soldaren.wallpaper.video.autochange.AutoChangeWallpaperService;

/**
 * 图片壁纸：无声音、特色：静态图片 可缩放
 *
 */

public class ImageWallpaperEngineImpl implements ILiveWallpaperEngine {

    private static final String TAG = "ImageWallpaperEngineImpl";
    /**
     * Holds the decoded image only during one changeLiveWallpaper call; recycleBitmap clears it at
     * the end of each call and on destroy.
     */
    private Bitmap currentBitmap;
    //最近一次预览壁纸的时间戳，单位为毫秒
    private static long previewTime = 0;
    private Paint strokePaint;
    /**
     * Host engine, set in onCreate and cleared in onDestroy; changeVideoRatio and
     * onVisibilityChanged do nothing while it is null.
     */
    private LiveWallpaperService.WallpaperEngine wallpaperEngine;
    private AutoChangeWallpaperService autoChangeService;

    private Rect calculateDrawRect(Canvas canvas, Bitmap bitmap) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();
        float ratioHeightWidth = bitmapHeight * 1.0f / bitmapWidth;
        float ratioCanvasHeightWidth = canvasHeight * 1.0f / canvasWidth;
        Rect toRect = new Rect();
        if (ratioHeightWidth > ratioCanvasHeightWidth) {
            // 高填充
            int left = (int) (canvasWidth - canvasHeight / ratioHeightWidth) / 2;
            toRect.left = left;
            toRect.top = 0;
            toRect.right = canvasWidth - left;
            toRect.bottom = canvasHeight;
        } else {
            // 宽填充
            int top = (int) (canvasHeight - ratioHeightWidth * canvasWidth) / 2;
            toRect.left = 0;
            toRect.top = top;
            toRect.right = canvasWidth;
            toRect.bottom = canvasHeight - top;
        }
        return toRect;
    }

    /**
     * 调整图片比例，令图片尺寸完全填充屏幕
     */
    private Bitmap cropToScreenAspect(Canvas canvas, Bitmap bitmap) {
        int hBitmap;
        int wBitmap;
        int x = 0;
        int y = 0;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int screenW = canvas.getWidth();
        int screenH = canvas.getHeight();
        // A zero size on either side would make the ratios below divide by zero, so the bitmap is
        // returned uncropped.
        if(screenH == 0 || screenW == 0 || h == 0 || w == 0) {
            return bitmap;
        }

        float picAspectRatio = h * 1.0f / w;
        float screenAspectRatio = screenH * 1.0f / screenW;
        DDLog.d(TAG, "picWidth == " + w + " picHeight == " + h + " screenWidth == " + screenW + " screenHeight == " + screenH);
        DDLog.d(TAG, "picAspect == " + picAspectRatio + " screenAspect == " + screenAspectRatio);

        // Worked case: a 1000x3000 image (ratio 3.0) on a 1080x1920 screen (ratio 1.778) takes
        // this branch, giving zoomH 1777.8, hBitmap 1777 and y (int)1222.2 / 2 = 611, so a
        // 1000x1777 strip is cut from the vertical middle.
        if (picAspectRatio > screenAspectRatio) {   // 以屏幕宽为基准来缩放图片
            float zoomH = w * screenAspectRatio;
            hBitmap = (int) zoomH;
            // The cast applies to the difference before the integer division by 2, so the offset
            // is truncated twice.
            y = (int) (h - zoomH) / 2;
            wBitmap = w;
            x = 0;
        } else {    // 以屏幕高为基准来缩放图片
            // Worked case: a 2000x1000 image (ratio 0.5) on the same screen gives zoomW 562.5,
            // wBitmap 562 and x (int)1437.5 / 2 = 718, cutting a 562x1000 strip from the
            // horizontal middle.
            float zoomW = h / screenAspectRatio;
            wBitmap = (int) zoomW;
            x = (int) (w - zoomW) / 2;
            hBitmap = h;
            y = 0;
        }

        // createBitmap may return the source itself when the region covers it whole, and any
        // failure also falls back to the source, so callers must compare before recycling.
        try {
            return Bitmap.createBitmap(bitmap, x, y, wBitmap, hBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;

    }

    private void initPaint() {
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(5);
    }

    private void recycleBitmap() {
        try {
            if (currentBitmap != null) {
                if (!currentBitmap.isRecycled()) {
                    currentBitmap.recycle();
                }
                currentBitmap = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void changeLiveWallpaper(SurfaceHolder holder) {
        // When the saved path points to no file, nothing is drawn and the surface keeps whatever
        // it showed before.
        String path = LiveWallpaperModule.readSimpleLiveWallpaperParams().getString("key_params_path");
        boolean exists = FileUtils.fileExists(path);
        if (!exists) {
            UmengEvent.logLiveWallpaperServiceException("image path not exits");
            return;
        }
        UmengEvent.logWallpaperServiceEngineSetWallpaper(1, "start");

        // A null or recycled decode result skips drawing and only logs the event.
        currentBitmap = BitmapUtils.zoom(path, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            Canvas canvas = null;
            try {
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    boolean keepVideoRatio = CurrentLiveWallpaperParamsData.getInstance().isKeepVideoRatio();
                    DDLog.d(TAG, "isKeepVideoRatio == " + keepVideoRatio);
                    // Cropping first lets the stretch over the full canvas below keep the image's
                    // proportions; without it the image is stretched to fill and may distort.
                    if (keepVideoRatio) {
                        Bitmap bitmap = cropToScreenAspect(canvas, currentBitmap);
                        // The old bitmap is recycled only when the crop gave a distinct, usable
                        // bitmap, because the crop can hand back the same object.
                        if (bitmap != currentBitmap && bitmap != null && !bitmap.isRecycled()) {
                            // 把先前的bitmap释放掉
                            currentBitmap.recycle();
                            currentBitmap = bitmap;
                        }
                    }
                    Rect drawRect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
                    // Black background beneath the bitmap, visible through any transparent pixels.
                    canvas.drawRGB(0, 0, 0);
                    canvas.drawBitmap(currentBitmap, null, drawRect, strokePaint);
                    UmengEvent.logWallpaperServiceEngineSetWallpaper(1, "success");
                } else {
                    UmengEvent.logWallpaperServiceEngineSetWallpaper(1, "error canvas is null");
                }
            } catch (Exception e) {
                e.printStackTrace();
                UmengEvent.logLiveWallpaperServiceException("绘制图片错误：" + e.getMessage());
                UmengEvent.logWallpaperServiceEngineSetWallpaper(1, "exception");
            } finally {
                // Unlocking in finally posts the frame and releases the canvas lock even when
                // drawing throws; a failure while unlocking is only printed.
                if (canvas != null) {
                    try {
                        holder.unlockCanvasAndPost(canvas);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            UmengEvent.logWallpaperServiceEngineSetWallpaper(1, "error canvas bitmap is null");
        }

        // The frame is already posted by now, so the bitmap is released after every attempt,
        // successful or not.
        recycleBitmap();
    }

    @Override
    public void changeVoiceState() {
        // ignore
    }

    @Override
    public void changeVideoRatio() {
        // Redraws on the host's current surface, so changeLiveWallpaper reads the keep-ratio
        // setting again.
        if(wallpaperEngine != null && wallpaperEngine.getSurfaceHolder() != null) {
            changeLiveWallpaper(wallpaperEngine.getSurfaceHolder());
        }
    }

    @Override
    public void onCreate(SurfaceHolder surfaceHolder, LiveWallpaperService.WallpaperEngine engine) {
        wallpaperEngine = engine;
        initPaint();
        // Records image as the current media type in the shared params singleton.
        CurrentLiveWallpaperParamsData.getInstance().setCurrentMediaType(LiveWallpaperModule.MEDIA_TYPE_IMAGE);
        autoChangeService = new AutoChangeWallpaperService();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (wallpaperEngine == null) {
            return;
        }
        boolean preview = wallpaperEngine.isPreview();

        // previewTime is static, so the non-preview instance sees preview events. Non-preview
        // events within 5000 ms of the last preview event are ignored; a preview at t=10000 and a
        // hide at t=13000 give 3000 < 5000, so no auto-change happens.
        if (preview) {
            previewTime = System.currentTimeMillis();
            DDLog.d(TAG, "previewTime == " + previewTime);
        } else {
            long currentTime = System.currentTimeMillis();
            DDLog.d(TAG, "System.currentTimeMillis() - previewTime == " + (currentTime - previewTime));
            if (currentTime - previewTime < 5 * 1000) {
                return;
            }
        }
        DDLog.d(TAG, "onVisibilityChanged visible == " + visible + " isPreview == " + preview);
        // Only a hidden, non-preview wallpaper with the image show-type rule on asks for the next
        // wallpaper.
        if (!preview && !visible && AutoChangeWallpaperHelper.isImageChangeForShowType()) {    // 图片壁纸看一次就换

            AutoChangeWallpaperHelper.autoChangeOneWallpaper();
        }
    }

    @Override
    public void onSurfaceCreated(SurfaceHolder holder) {
        changeLiveWallpaper(holder);
    }

    @Override
    public void onSurfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void onDestroy() {
        // Frees the bitmap, drops the host reference and shuts down the auto-change service
        // created in onCreate.
        recycleBitmap();
        if (wallpaperEngine != null) {
            wallpaperEngine = null;
        }
        if (autoChangeService != null) {
            autoChangeService.onDestroy();
            autoChangeService = null;
        }
    }
}
