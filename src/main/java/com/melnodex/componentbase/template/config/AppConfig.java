package com.melnodex.componentbase.template.config;

/**
 * What the host app gives the video template module: its IVideoTemplateConfig
 * (DefaultVideoTemplateConfig when none is set).
 */
public class AppConfig {
    private final IVideoTemplateConfig config;

    private AppConfig(Builder builder) {
        this.config = builder.config != null ? builder.config : new DefaultVideoTemplateConfig();
    }

    public IVideoTemplateConfig config() {
        return config;
    }

    public static class Builder {
        private IVideoTemplateConfig config;

        public Builder config(IVideoTemplateConfig config) {
            this.config = config;
            return this;
        }

        public AppConfig build() {
            return new AppConfig(this);
        }
    }
}
