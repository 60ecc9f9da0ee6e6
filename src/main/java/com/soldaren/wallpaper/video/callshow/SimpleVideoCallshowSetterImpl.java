/*
 * Sets a video as the incoming-call screen. It makes sure the video file is on disk, downloading
 * it when missing, then enables the call-show and points it at that file. At most one download is
 * held, and the previous one is paused whenever a new download starts or the setter is released.
 */
package com.soldaren.wallpaper.video.callshow;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.soldaren.callshow.CallShowHelper;
import com.soldaren.callshow.ui.VideoContentView;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.wallpaper.manager.OriginManager;
import com.soldaren.wallpaper.model.VideoData;

/**
 * @description: 通用视频来电设置实现
 */
public class SimpleVideoCallshowSetterImpl extends BaseCallshowSetterImpl<VideoData> {

    /**
     * The last download started, kept so that it can be paused later.
     */
    private BaseDownloadTask downloadTask;

    /**
     * The same path serves as the download target and as the file handed to the video content
     * view.
     */
    private String getPath(VideoData data) {
        return data.path;
    }

    @Override
    public void release() {
        super.release();
        if (downloadTask != null) {
            FileDownloader.getImpl().pause(downloadTask.getId());
        }
    }

    @Override
    protected void showCallshowMenu(@NonNull Activity activity) {
        startPermissionFix(activity);
    }

    @Override
    protected void downCallshowData(VideoData data, @NonNull CallshowSetterListener listener) {
        final String savePath = getPath(data);
        // A file already at the target path counts as complete, so no download starts and no start
        // or progress callbacks occur.
        if (FileUtils.fileExists(savePath)) {
            listener.onDownloadComplete();
            return;
        }
        String url = data.url;
        // Entries flagged original download from the URL that OriginManager gives for their id,
        // instead of from data.url.
        if (data.original) {
            url = OriginManager.getInstance().getOriginUrl(data.getDataid());
        }
        // The previous task is paused before the field is replaced, so only the newest download
        // keeps running.
        if (downloadTask != null) {
            FileDownloader.getImpl().pause(downloadTask.getId());
        }
        // false marks savePath as a file path rather than a directory, and progress callbacks are
        // capped at 300 per download.
        downloadTask = FileDownloader.getImpl().create(
                        url).setPath(savePath, false)
                .setCallbackProgressTimes(300)
                .setMinIntervalUpdateSpeed(400)
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void completed(BaseDownloadTask task) {
                        listener.onDownloadComplete();
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        listener.onDownloadError();
                    }

                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes,
                                           int totalBytes) {
                        listener.onDownloadStart();
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes,
                                            int totalBytes) {
                        // Converts bytes to a percentage: for example, 150 of 600 bytes gives
                        // 25.0.
                        listener.onDownloadProgress((float) (soFarBytes / (totalBytes * 1.0) * 100));
                    }
                });
        downloadTask.start();
    }


    @Override
    protected void settingCallshowResource(@Nullable Context context, VideoData data,
                                           @Nullable CallshowOptions options) {
        // Both setter calls run before their results are combined, so the content view is set even
        // if enabling fails. Without a context the reported result is false.
        boolean success = false;
        if (context != null) {
            boolean enableResult = CallShowHelper.Settings.setEnable(context, true);
            final String path = getPath(data);
            boolean contentViewResult = CallShowHelper.Settings.setContentView(context,
                    VideoContentView.class, path);
            success = enableResult && contentViewResult;
        }
        onSettingCallshowResult(success);
    }

    @Override
    protected String getThumbUrl(VideoData data) {
        return null;
    }
}
