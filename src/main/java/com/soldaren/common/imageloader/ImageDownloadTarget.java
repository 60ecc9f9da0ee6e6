/*
 * A Glide Target for File results that loads at original size and ties a GlideRequestManager
 * listener to the life of each load. The target registers itself under its url when a load starts
 * and unregisters on failure, success or clear. A subclass that overrides those callbacks must
 * call super, or the registration stays in place. The lifecycle and callback-removal hooks are
 * left empty.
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

import java.io.File;

/**
 * 描述：下载图片文件的Target，加载过程中注册进度监听，结束时移除
 */
public abstract class ImageDownloadTarget implements Target<File>,GlideRequestManager.ProgressListener {

    private final int width;

    private final int height;
    private final String url;
    /**
     * Holds the Request that Glide hands in through setRequest and reads back through getRequest.
     */
    private Request request;


    /**
     * Both dimensions are SIZE_ORIGINAL, so getSize reports the original size and its exception
     * branch is not reached through this constructor.
     */
    protected ImageDownloadTarget(String url){
        this(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL, url);
    }

    @Override
    public void setRequest(@Nullable Request request) {
        this.request = request;
    }

    @Nullable
    @Override
    public Request getRequest() {
        return this.request;
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {
        // The listener is keyed by url. Each of the three end callbacks below removes it by that
        // same key.
        GlideRequestManager.addListener(url, this);
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        GlideRequestManager.removeListener(url);
    }

    @Override
    public void onResourceReady(@NonNull File imageFile, Transition<? super File> transition) {
        GlideRequestManager.removeListener(url);
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
        GlideRequestManager.removeListener(url);
    }

    @Override
    public final void getSize(@NonNull SizeReadyCallback cb) {
        // Util.isValidDimensions accepts sizes above zero or SIZE_ORIGINAL. Any other value throws
        // instead of calling back.
        if (Util.isValidDimensions(width, height)) {
            cb.onSizeReady(width, height);
        } else {
            throw new IllegalArgumentException("Width and height must both be > 0 or Target#SIZE_ORIGINAL, but given"
                    + " width: " + width + " and height: " + height + ", either provide dimensions in the constructor"
                    + " or call override()");
        }
    }

    @Override
    public void removeCallback(@NonNull SizeReadyCallback cb) {
        // Do nothing.
    }

    @Override
    public void onStart() {
        // Do nothing.
    }

    @Override
    public void onStop() {
        // Do nothing.
    }

    @Override
    public void onDestroy() {
        // Do nothing.
    }

    private ImageDownloadTarget(int width, int height, String url) {
        this.width = width;
        this.height = height;
        this.url = url;
    }
}
