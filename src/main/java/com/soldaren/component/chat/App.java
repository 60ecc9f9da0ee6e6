/*
 * Application class for the chat component that holds the process-wide ChatAppConfig and registers
 * ChatService with ChatComponent. onCreate runs init with a default config, and init can be called
 * again to replace that config.
 */
package com.soldaren.component.chat;

import android.app.Application;

import androidx.annotation.NonNull;

import com.melnodex.componentbase.chat.ChatComponent;
import com.melnodex.componentbase.chat.IChatComponent;
import com.melnodex.componentbase.chat.config.ChatAppConfig;
import com.soldaren.common.BaseApplication;

public class App extends BaseApplication implements IChatComponent {

    private static ChatAppConfig config;

    @NonNull
    public static ChatAppConfig getConfig() {
        // Builds a default config on first access, so callers always get a non-null config even if
        // init has not run yet.
        if (config == null) {
            config = ConfigHolder.createDefaultConfig();
        }
        return config;
    }

    @Override
    public void init(Application application, ChatAppConfig config) {
        // Overwrites the static config, so every later getConfig call sees the config passed here.
        App.config = config;

        ChatComponent.Ins.setService(new ChatService());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        init(this, ConfigHolder.createDefaultConfig());
    }

    private static class ConfigHolder {
        static ChatAppConfig createDefaultConfig() {
            return new ChatAppConfig.Builder().build();
        }
    }
}
