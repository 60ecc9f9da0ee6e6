package com.melnodex.componentbase.chat;

import android.app.Application;

import com.melnodex.componentbase.chat.config.ChatAppConfig;

/**
 * The 聊天 module's entry point, created by name from its component's init: it keeps the config
 * (null means the module's defaults) and registers the module's service.
 */
public interface IChatComponent {
    void init(Application application, ChatAppConfig config);
}
