package com.soldaren.common.net;

/**
 * Result of an enqueued call, delivered on the main thread: onSuccess when err is 0, otherwise
 * onFail with the prompt and the error code.
 */
public interface HttpCallback<T> {
    void onSuccess(ApiResponse<T> response);

    void onFail(String errMsg, int errCode);
}
