/*
 * Contract for the delegate that does a wallpaper's real work: lifecycle callbacks forwarded from
 * the host engine, plus requests to redraw, switch sound and switch keeping the media's aspect
 * ratio.
 */
package com.soldaren.wallpaper.video.service;

import android.view.SurfaceHolder;

/**
 * WallpaperEngine
 */

public interface ILiveWallpaperEngine {

    void onCreate(SurfaceHolder surfaceHolder, LiveWallpaperService.WallpaperEngine engine);

    void onVisibilityChanged(boolean visible);

    void onSurfaceCreated(SurfaceHolder holder);

    void onSurfaceDestroyed(SurfaceHolder holder);

    void onDestroy();

    void changeLiveWallpaper(SurfaceHolder holder);

    void changeVoiceState();

    /**
     * 切换保持视频比例
     */
    void changeVideoRatio();
}
