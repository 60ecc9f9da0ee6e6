package com.soldaren.common.net;

/**
 * A request ready to run once, either on the calling thread (execute) or in the background with
 * the result posted to a callback (enqueue).
 */
public interface Call<T> {
    void enqueue(HttpCallback<T> callback);

    ApiResponse<T> execute();

    void cancel();

    boolean isCanceled();
}
