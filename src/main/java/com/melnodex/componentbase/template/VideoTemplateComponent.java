/*
 * Holds one process-wide instance that starts the template module by reflection and hands out its
 * service, falling back to a no-op service when none has been set.
 */
package com.melnodex.componentbase.template;

import android.app.Application;

import androidx.annotation.NonNull;

import com.melnodex.componentbase.template.config.AppConfig;
import com.melnodex.componentbase.template.service.EmptyVideoTemplateService;
import com.melnodex.componentbase.template.service.IVideoTemplateService;

public enum VideoTemplateComponent {
    Ins;

    private static final String TEMPLATE_APP_CLASS_NAME = "com.soldaren.template.App";

    private IVideoTemplateService videoTemplateService;

    public void init(Application application) {
        init(application, null);
    }

    @NonNull
    public IVideoTemplateService service() {
        // Lazily substitutes the empty implementation so callers never get null, even before init
        // or when init fails.
        if (videoTemplateService == null) {
            videoTemplateService = new EmptyVideoTemplateService();
        }
        return videoTemplateService;
    }

    public void setService(IVideoTemplateService videoTemplateService) {
        this.videoTemplateService = videoTemplateService;
    }

    public void init(Application application, AppConfig config) {
        try {
            // Loading by name keeps the module optional at build time; a missing class, failed
            // instantiation or bad cast lands in the catch and only prints a stack trace, and init
            // never sets the service itself.
            Class appClass = Class.forName(TEMPLATE_APP_CLASS_NAME);
            IVideoTemplateComponent component = (IVideoTemplateComponent) appClass.newInstance();
            component.init(application, config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
