/*
 * Download target that relays each load and progress event for its URL to an optional
 * GlideLoadingListener, and does nothing when the listener is null.
 */
package com.soldaren.common.imageloader;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.request.transition.Transition;

import java.io.File;

public class ImageLoaderTarget extends GlideDownTarget {

    private GlideLoadingListener listener = null;

    protected ImageLoaderTarget(String url, GlideLoadingListener listener) {
        super(url);
        this.listener = listener;
    }

    @Override
    public void onDownloadFinish() {
        if (listener != null) {
            listener.onFinish(mUrl);
        }
    }

    @Override
    public void onDownloadStart() {
        if (listener != null) {
            listener.onStart(mUrl);
        }
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        // super runs first, so the progress listener is unregistered before the caller hears of
        // the failure.
        super.onLoadFailed(errorDrawable);
        if (listener != null) {
            listener.onFail(mUrl, errorDrawable);
        }
    }

    @Override
    public void onProgress(int progress) {
        if (listener != null) {
            listener.onProgress(mUrl, progress);
        }
    }

    @Override
    public void onResourceReady(@NonNull File resource, Transition<? super File> transition) {
        // As in onLoadFailed, super unregisters from OkhttpRequestManager before the success
        // callback runs.
        super.onResourceReady(resource, transition);

        if (listener != null) {
            listener.onSuccess(mUrl, resource);
        }
    }
}
