package com.melnodex.componentbase.lockscreen.config;

/**
 * What the host app gives the 锁屏 module: its ILockScreenConfig. The module has no built-in default,
 * so config() is null until the host sets one.
 */
public class LockScreenAppConfig {
    private final ILockScreenConfig config;

    private LockScreenAppConfig(Builder builder) {
        this.config = builder.config;
    }

    public ILockScreenConfig config() {
        return config;
    }

    public static class Builder {
        private ILockScreenConfig config;

        public Builder config(ILockScreenConfig config) {
            this.config = config;
            return this;
        }

        public LockScreenAppConfig build() {
            return new LockScreenAppConfig(this);
        }
    }
}
