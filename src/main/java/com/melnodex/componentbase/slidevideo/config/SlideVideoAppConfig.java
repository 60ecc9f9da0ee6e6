package com.melnodex.componentbase.slidevideo.config;

/**
 * What the host app gives the 照片视频 module: its ISlideVideoConfig. The module has no built-in default,
 * so config() is null until the host sets one.
 */
public class SlideVideoAppConfig {
    private final ISlideVideoConfig config;

    private SlideVideoAppConfig(Builder builder) {
        this.config = builder.config;
    }

    public ISlideVideoConfig config() {
        return config;
    }

    public static class Builder {
        private ISlideVideoConfig config;

        public Builder config(ISlideVideoConfig config) {
            this.config = config;
            return this;
        }

        public SlideVideoAppConfig build() {
            return new SlideVideoAppConfig(this);
        }
    }
}
