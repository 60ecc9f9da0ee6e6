package com.melnodex.componentbase.chat.service;

/**
 * Result of signing in to the chat service.
 */
public interface ILoginCallBack {
    void onSuccess(Object data);

    void onError(String module, int errCode, String errMsg);
}
