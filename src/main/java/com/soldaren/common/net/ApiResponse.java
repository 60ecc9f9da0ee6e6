package com.soldaren.common.net;

import androidx.annotation.Nullable;

/**
 * Result of one API call: err is 0 on success (anything else is a failure code, such as -100 for a
 * failed request or the server's own code), prompt is the message to show, data the converted body.
 */
public class ApiResponse<T> {
    private final int err;
    private final String prompt;
    @Nullable
    private T data;

    public ApiResponse(int err, String prompt, @Nullable T data) {
        this.err = err;
        this.prompt = prompt;
        this.data = data;
    }

    public int getErr() {
        return err;
    }

    public String getPrompt() {
        return prompt;
    }

    @Nullable
    public T getData() {
        return data;
    }

    /** Replaces the data, e.g. by a result interceptor that unwraps part of it. */
    public void setData(@Nullable T data) {
        this.data = data;
    }

    /** 请求是否成功（err为0） */
    public boolean isSucceed() {
        return err == 0;
    }

    @Override
    public String toString() {
        return "ApiResponse{err=" + err + ", prompt=" + prompt + ", data=" + data + '}';
    }
}
