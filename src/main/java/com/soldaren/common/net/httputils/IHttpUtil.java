/*
 * Contract for an HTTP client: a cancel method, plus GET and POST calls that each take a Request
 * and return a non-null HttpResponse.
 */
package com.soldaren.common.net.httputils;

import androidx.annotation.NonNull;

import com.soldaren.common.net.Request;

public interface IHttpUtil {

    /**
     * 停止执行HTTP请求。
     */
    void cancel();

    /**
     * 执行HTTP的GET请求
     */
    @NonNull
    HttpResponse doGet(@NonNull Request caller);

    /**
     * 执行HTTP的POST请求
     */
    @NonNull
    HttpResponse doPost(@NonNull Request caller);
}
