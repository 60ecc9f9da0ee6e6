package com.melnodex.componentbase.chat.config;

/**
 * What the host app gives the chat module: its IChatConfig (DefaultChatConfig when none is set).
 */
public class ChatAppConfig {
    private final IChatConfig config;

    private ChatAppConfig(Builder builder) {
        this.config = builder.config != null ? builder.config : new DefaultChatConfig();
    }

    public IChatConfig config() {
        return config;
    }

    public static class Builder {
        private IChatConfig config;

        public Builder config(IChatConfig config) {
            this.config = config;
            return this;
        }

        public ChatAppConfig build() {
            return new ChatAppConfig(this);
        }
    }
}
