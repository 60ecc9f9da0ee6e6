// Stand-in for the Kuaishou ad SDK (not served here): SDK settings; kept, nothing reads them.
package com.kwad.sdk.api;

public class SdkConfig {
    private final String appId;
    private final String appName;

    private SdkConfig(Builder b) {
        appId = b.appId;
        appName = b.appName;
    }

    public static class Builder {
        private String appId;
        private String appName;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder showNotification(boolean show) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder customController(KsCustomController controller) {
            return this;
        }

        public SdkConfig build() {
            return new SdkConfig(this);
        }
    }
}
