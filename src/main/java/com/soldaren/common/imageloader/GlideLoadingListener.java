/*
 * Callbacks for a file download started by downImage: start, progress, success with the file,
 * failure with the error drawable, and finish, each given the URL.
 */
package com.soldaren.common.imageloader;

import android.graphics.drawable.Drawable;

import androidx.annotation.UiThread;

import java.io.File;

@UiThread
public abstract class GlideLoadingListener {
    public abstract void onStart(String url);

    public abstract void onSuccess(String url, File file);

    public abstract void onFail(String url, Drawable drawable);

    public abstract void onFinish(String url);

    public abstract void onProgress(String url, int progress);
}
