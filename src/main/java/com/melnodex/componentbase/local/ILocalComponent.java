package com.melnodex.componentbase.local;

import android.app.Application;

import com.melnodex.componentbase.local.config.AppConfig;

/**
 * The 本地数据 module's entry point, created by name from its component's init: it keeps the config
 * (null means the module's defaults) and registers the module's service.
 */
public interface ILocalComponent {
    void init(Application application, AppConfig config);
}
