package com.melnodex.componentbase.ringtone.config;

/**
 * What the host app gives the 铃声 module: its IDDListFragmentConfig. The module has no built-in default,
 * so config() is null until the host sets one.
 */
public class RingtoneAppConfig {
    private final IDDListFragmentConfig config;

    private RingtoneAppConfig(Builder builder) {
        this.config = builder.config;
    }

    public IDDListFragmentConfig config() {
        return config;
    }

    public static class Builder {
        private IDDListFragmentConfig config;

        public Builder config(IDDListFragmentConfig config) {
            this.config = config;
            return this;
        }

        public RingtoneAppConfig build() {
            return new RingtoneAppConfig(this);
        }
    }
}
