package com.soldaren.common.share;

/**
 * Progress of one share.
 */
public interface ShareListener {
    void onStart(ShareMedia media);

    /** The share went through. */
    void onResult(ShareMedia media);

    void onError(ShareMedia media, ShareException exception);

    void onCancel(ShareMedia media);
}
