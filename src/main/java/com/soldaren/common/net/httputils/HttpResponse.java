/*
 * Immutable result pair: a status code and optional body bytes, both fixed by the constructor.
 */
package com.soldaren.common.net.httputils;

import androidx.annotation.Nullable;

/**
 * 封装一个通用的HTTP返回信息
 */
public class HttpResponse {
    public final int code;//返回码
    @Nullable
    public final byte[] bytes;

    public HttpResponse(int code, @Nullable byte[] bytes) {
        this.code = code;
        this.bytes = bytes;
    }
}
