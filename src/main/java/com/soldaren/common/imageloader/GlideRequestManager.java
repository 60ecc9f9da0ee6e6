package com.soldaren.common.imageloader;

import com.soldaren.common.okhttp.OkhttpRequestManager;

/**
 * Registration of image download progress listeners by URL; the same registry as
 * {@link OkhttpRequestManager}, which the progress-reporting response bodies read.
 */
public class GlideRequestManager {

    public interface ProgressListener extends OkhttpRequestManager.ProgressListener {
    }

    public static void addListener(String url, ProgressListener listener) {
        OkhttpRequestManager.addListener(url, listener);
    }

    public static void removeListener(String url) {
        OkhttpRequestManager.removeListener(url);
    }
}
