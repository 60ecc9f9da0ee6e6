package com.soldaren.wallpaper.video.callshow;

/**
 * Progress of setting a call show: the options menu, the special-permission fix, the download
 * of the video and the result.
 */
public interface CallshowSetterListener {
    void onStartSetting();

    void onConfigMenuShowed();

    void onStartPermissionFix();

    void onStartPermissionFixResult(boolean success);

    void onDownloadStart();

    /** @param progress 0 to 100 */
    void onDownloadProgress(float progress);

    void onDownloadComplete();

    void onDownloadError();

    void onSettingSuccess();

    void onSettingFail();
}
