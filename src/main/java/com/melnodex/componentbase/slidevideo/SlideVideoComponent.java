/*
 * Shared holder for the slide video feature. Until setService provides a real service, service()
 * lazily creates and keeps an empty one. init creates a class named by a fixed string through
 * reflection, casts it to ISlideVideoComponent and passes it the application and config, which is
 * null when the one-argument overload is used.
 */
package com.melnodex.componentbase.slidevideo;

import android.app.Application;

import androidx.annotation.NonNull;

import com.melnodex.componentbase.slidevideo.config.SlideVideoAppConfig;
import com.melnodex.componentbase.slidevideo.service.EmptySlideVideoService;
import com.melnodex.componentbase.slidevideo.service.ISlideVideoService;

public enum SlideVideoComponent {
    Ins;

    private static final String appClassName = "com.soldaren.slidevideo.App";
    private ISlideVideoService slideVideoService;

    SlideVideoComponent() {

    }

    public void init(Application app) {
        init(app, null);
    }

    @NonNull
    public ISlideVideoService service() {
        if (slideVideoService == null) {
            slideVideoService = new EmptySlideVideoService();
        }

        return slideVideoService;
    }

    public void setService(ISlideVideoService slideVideoService) {
        this.slideVideoService = slideVideoService;
    }

    public void init(Application app, SlideVideoAppConfig config) {
        try {
            Class subAppCls = Class.forName(appClassName);

            // A missing class, an inaccessible constructor or a failed cast ends in the catch
            // below, which prints the stack trace and lets init return normally, so the empty
            // service stays in place.
            ISlideVideoComponent subApp = (ISlideVideoComponent)subAppCls.newInstance();
            subApp.init(app, config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
