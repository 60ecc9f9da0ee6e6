// Stand-in for the Kuaishou ad SDK (not served here): how a full-screen ad video plays; kept, nothing plays.
package com.kwad.sdk.api;

public class KsVideoPlayConfig {
    private final boolean videoSoundEnable;
    private final boolean skipThirtySecond;

    private KsVideoPlayConfig(Builder b) {
        videoSoundEnable = b.videoSoundEnable;
        skipThirtySecond = b.skipThirtySecond;
    }

    public static class Builder {
        private boolean videoSoundEnable = true;
        private boolean skipThirtySecond;

        public Builder videoSoundEnable(boolean enable) {
            videoSoundEnable = enable;
            return this;
        }

        public Builder skipThirtySecond(boolean skip) {
            skipThirtySecond = skip;
            return this;
        }

        public KsVideoPlayConfig build() {
            return new KsVideoPlayConfig(this);
        }
    }
}
