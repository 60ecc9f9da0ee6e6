/*
 * Application entry point that keeps one static AppConfig and, in init, registers a
 * VideoTemplateService with VideoTemplateComponent. onCreate calls init with a default config.
 * getConfig builds a default lazily if it is read before init runs, and any later init call
 * replaces the stored config.
 */
package com.soldaren.template;

import android.app.Application;

import androidx.annotation.NonNull;

import com.melnodex.componentbase.template.IVideoTemplateComponent;
import com.melnodex.componentbase.template.VideoTemplateComponent;
import com.melnodex.componentbase.template.config.AppConfig;
import com.soldaren.common.BaseApplication;

public class App extends BaseApplication implements IVideoTemplateComponent {

    private static AppConfig config;

    @NonNull
    public static AppConfig getConfig() {
        if (config == null) {
            config = ConfigHolder.createDefaultConfig();
        }
        return config;
    }

    @Override
    public void init(Application app, AppConfig appConfig) {
        config = appConfig;
        VideoTemplateComponent.Ins.setService(new VideoTemplateService());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        init(this, ConfigHolder.createDefaultConfig());
    }

    private static class ConfigHolder {
        static AppConfig createDefaultConfig() {
            return new AppConfig.Builder().build();
        }
    }
}
