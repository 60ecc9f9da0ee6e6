package com.soldaren.youku;

import android.app.Application;

import androidx.annotation.NonNull;

import com.melnodex.componentbase.youkuvideo.YoukuVideoComponent;
import com.melnodex.componentbase.youkuvideo.config.IYoukuVideoConfig;
import com.soldaren.common.BaseApplication;

/**
 * Entry of the Youku video module. The host calls init with its config; that sets up the module's
 * dependencies and registers its service with YoukuVideoComponent. Run on its own, the module
 * starts with no host config (no ads).
 */
public class App extends BaseApplication {

    private static Config config;

    /**
     * Never null: before init, a config without a host is returned.
     */
    @NonNull
    public static Config getConfig() {
        if (config == null) {
            config = new Config(null);
        }
        return config;
    }

    /**
     * Each call replaces the config and the service registered with YoukuVideoComponent.
     */
    public void init(Application app, IYoukuVideoConfig hostConfig) {
        config = new Config(hostConfig);
        AppDepend.Ins.init(app);
        YoukuVideoComponent.Ins.setService(new YoukuVideoService());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        init(this, null);
    }

    /**
     * The module's settings, taken from the host's IYoukuVideoConfig.
     */
    public static class Config {
        private final AdConfig adConfig;

        Config(IYoukuVideoConfig hostConfig) {
            this.adConfig = new AdConfig(hostConfig);
        }

        public AdConfig getAdConfig() {
            return adConfig;
        }
    }

    /**
     * Whether the feed may show Youku ads: only when the host allows them.
     */
    public static class AdConfig {
        private final IYoukuVideoConfig hostConfig;

        AdConfig(IYoukuVideoConfig hostConfig) {
            this.hostConfig = hostConfig;
        }

        public boolean isAdEnabled() {
            return hostConfig != null && hostConfig.isShowYoukuVideoAd();
        }
    }
}
