/*
 * Glide target that receives a downloaded File at original size and, while a load runs, registers
 * itself with OkhttpRequestManager as the progress listener for its URL. The registration is made
 * in onLoadStarted and removed in whichever of onResourceReady, onLoadFailed or onLoadCleared ends
 * the load, so a subclass that overrides those must call super to keep it balanced. The download
 * progress callbacks are left to subclasses.
 */
package com.soldaren.common.imageloader;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.util.Util;
import com.soldaren.common.okhttp.OkhttpRequestManager;

import java.io.File;

public abstract class GlideDownTarget implements Target<File>, OkhttpRequestManager.ProgressListener {

    private final int width;
    private final int height;
    /**
     * Glide sets and reads this to track the request attached to the target; nothing else here
     * uses it.
     */
    private Request request;
    protected final String mUrl;

    @Nullable
    @Override
    public Request getRequest() {
        return request;
    }

    @Override
    public final void getSize(@NonNull SizeReadyCallback cb) {
        // Both dimensions come through the constructor chain, which passes SIZE_ORIGINAL, a value
        // this check accepts, so the callback fires at once with the original size.
        if (!Util.isValidDimensions(width, height)) {
            throw new IllegalArgumentException(
                    "Width and height must both be > 0 or Target#SIZE_ORIGINAL, but given"
                            + " width: " + width + " and height: " + height
                            + ", either provide dimensions in the constructor or call override()");
        }

        cb.onSizeReady(width, height);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        OkhttpRequestManager.removeListener(mUrl);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        OkhttpRequestManager.removeListener(mUrl);
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        // Keyed by mUrl, so progress reported for that URL reaches this target until one of the
        // ending callbacks removes it.
        OkhttpRequestManager.addListener(mUrl, this);
    }

    protected GlideDownTarget(String url) {
        this(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL, url);
    }

    @Override
    public void onStart() {
        // Default implementation ignored.
    }

    @Override
    public void onStop() {
        // Default implementation ignored.
    }

    @Override
    public void removeCallback(@NonNull SizeReadyCallback cb) {
        // Do nothing, sizes are loaded synchronously.

    }

    @Override
    public void setRequest(@Nullable Request request) {
        this.request = request;
    }

    private GlideDownTarget(int width, int height, String url) {
        this.width = width;
        this.height = height;
        mUrl = url;
    }

    @Override
    public void onResourceReady(@NonNull File  resource, Transition<? super File > transition) {
        OkhttpRequestManager.removeListener(mUrl);
    }
}
