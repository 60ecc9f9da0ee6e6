package com.melnodex.componentbase.template.config;

import android.content.Intent;
import android.net.Uri;

/**
 * The host's picture picker popup (album or camera, with optional crop). The owning fragment
 * forwards its onActivityResult so the popup gets the picked picture.
 */
public interface ISelectPicPopupWindow {

    void setNeedCrop(boolean needCrop);

    /**
     * true to pick from the app's own album screen rather than the system gallery.
     */
    void setUseOwnerAlubm(boolean ownerAlbum);

    /**
     * Crop aspect ratio x:y.
     */
    void setAspect(int x, int y);

    /**
     * Crop output size in pixels.
     */
    void setOutput(int x, int y);

    void setOnSelectListener(OnSelectListener listener);

    void show();

    void dismiss();

    boolean isShowing();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    interface OnSelectListener {
        void onSelectFinish(Uri uri, String path);

        void onSelectFailed(int errorCode);
    }
}
