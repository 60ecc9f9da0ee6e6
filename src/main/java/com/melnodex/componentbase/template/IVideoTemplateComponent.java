package com.melnodex.componentbase.template;

import android.app.Application;

import com.melnodex.componentbase.template.config.AppConfig;

/**
 * The 视频模板 module's entry point, created by name from its component's init: it keeps the config
 * (null means the module's defaults) and registers the module's service.
 */
public interface IVideoTemplateComponent {
    void init(Application application, AppConfig config);
}
