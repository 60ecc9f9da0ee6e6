/*
 * Registers the slide-video module as a component at application start and keeps its configuration
 * in a static field that other classes read through getConfig. onCreate installs a default config,
 * and init, which the component interface also exposes, replaces it and registers a
 * SlideVideoService.
 */
package com.soldaren.slidevideo;

import android.app.Application;

import androidx.annotation.NonNull;

import com.melnodex.componentbase.slidevideo.ISlideVideoComponent;
import com.melnodex.componentbase.slidevideo.SlideVideoComponent;
import com.melnodex.componentbase.slidevideo.config.SlideVideoAppConfig;
import com.soldaren.common.BaseApplication;

public class App extends BaseApplication implements ISlideVideoComponent {

  private static SlideVideoAppConfig config;

  @NonNull
  public static SlideVideoAppConfig getConfig() {
    // Builds a default config lazily when init has not run yet, so callers never get null.
    if (config == null) {
      config = DefaultConfigFactory.createDefaultConfig();
    }
    return config;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    init(this, DefaultConfigFactory.createDefaultConfig());
  }

  @Override
  public void init(Application application, SlideVideoAppConfig appConfig) {
    App.config = appConfig;

    // 通过Service以组件化的方式暴露出去
    SlideVideoComponent.Ins.setService(new SlideVideoService());
  }

  private static class DefaultConfigFactory {

    static SlideVideoAppConfig createDefaultConfig() {
      return new SlideVideoAppConfig.Builder().build();
    }
  }
}
