/*
 * Optional outcome callback for bindImage requests, keyed by URL.
 */
package com.soldaren.common.imageloader;

import androidx.annotation.UiThread;

@UiThread
public abstract class SimpleLoadingListener {

    public abstract void onSuccess(String url);

    public abstract void onFail(String url, String msg);
}
