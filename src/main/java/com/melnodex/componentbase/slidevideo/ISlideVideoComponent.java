package com.melnodex.componentbase.slidevideo;

import android.app.Application;

import com.melnodex.componentbase.slidevideo.config.SlideVideoAppConfig;

/**
 * The 照片视频 module's entry point, created by name from its component's init: it keeps the config
 * (null means the module's defaults) and registers the module's service.
 */
public interface ISlideVideoComponent {
    void init(Application application, SlideVideoAppConfig config);
}
