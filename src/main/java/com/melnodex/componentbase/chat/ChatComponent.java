/*
 * Keeps one chat service for the whole app and starts the chat module from a class named only by a
 * string, so this code has no compile-time link to it. service() returns an EmptyChatService until
 * setService supplies another one.
 */
package com.melnodex.componentbase.chat;

import android.app.Application;

import androidx.annotation.NonNull;

import com.melnodex.componentbase.chat.config.ChatAppConfig;
import com.melnodex.componentbase.chat.service.EmptyChatService;
import com.melnodex.componentbase.chat.service.IChatService;

public enum ChatComponent {
    Ins;
    private static final String appClassName = "com.soldaren.component.chat.App";

    private IChatService mChatService;

    public void init(Application application) {
        init(application, null);
    }

    @NonNull
    public IChatService service() {
        // Created on the first call and kept, so callers never get null from service().
        if (mChatService == null) {
            mChatService = new EmptyChatService();
        }
        return mChatService;
    }

    public void setService(IChatService service) {
        this.mChatService = service;
    }

    public void init(Application application, ChatAppConfig config) {
        try {
            Class<?> cls = Class.forName(appClassName);
            IChatComponent app = (IChatComponent) cls.newInstance();
            app.init(application, config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
