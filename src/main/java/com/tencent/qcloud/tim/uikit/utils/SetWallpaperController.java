/*
 * Turns a chat image or video message into a wallpaper. The public setWallpaper(V2TIMMessage)
 * filters fast clicks and a destroyed activity, then asks for storage permission before
 * _setWallpaper picks a local file or starts a download behind a shared progress dialog. Each
 * successful path ends in the three-argument setWallpaper, which applies the result only while the
 * activity is alive and this instance's mMsgId still matches the static sMsgId. Because sMsgId is
 * shared by every controller, a newer request from any instance, or a cancel, makes that check
 * fail when an earlier download finishes, so it is not applied.
 */
package com.tencent.qcloud.tim.uikit.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.view.dialog.DDDownloadProgressDlg;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.ClickUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.component.chat.App;
import com.tencent.imsdk.v2.V2TIMDownloadCallback;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMImageElem;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.imsdk.v2.V2TIMVideoElem;
import com.tencent.qcloud.tim.uikit.component.PhotoViewActivity;

import java.util.List;

public class SetWallpaperController {

    private Activity mActivity = null;
    /**
     * Created lazily by showDownDialog and set back to null by closeDownDialog. Progress callbacks
     * check for null because the dialog may already be closed when they arrive.
     */
    DDDownloadProgressDlg mDownloadProgressDlg;
    // 当前设置壁纸的 msgId
    private static String sMsgId;
    /**
     * Id of the message this instance last requested. It is compared with sMsgId before the
     * wallpaper is applied.
     */
    private String mMsgId;

    public SetWallpaperController(Activity activity) {
        mActivity = activity;
    }

    private void _setWallpaper(V2TIMMessage timMessage) {
        if (timMessage == null) {
            return;
        }
        // Both ids are stored before any asynchronous work starts, so a later completion can tell
        // whether it is still the current request. Element types other than image and video stop
        // after this assignment.
        sMsgId = mMsgId = timMessage.getMsgID();
        // 3: image message
        if (timMessage.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE) {
            StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_CHAT_IM_SET_WALLPAPER", "图片");
            V2TIMImageElem imageElem = timMessage.getImageElem();
            List<V2TIMImageElem.V2TIMImage> imageList = imageElem.getImageList();
            // The sender's local file is used both as the wallpaper and as its preview.
            if (FileUtils.fileExists(imageElem.getPath())) {
                setWallpaper(imageElem.getPath(), imageElem.getPath(), false);
            } else {
                V2TIMImageElem.V2TIMImage orig = null;
                V2TIMImageElem.V2TIMImage thumb = null;
                // The loop keeps the last origin entry and the last thumbnail entry, and ignores
                // entries of any other type.
                for (int i = 0; i < imageList.size(); i++) {
                    V2TIMImageElem.V2TIMImage item = imageList.get(i);
                    // 0: original image, 1: thumbnail
                    if (item.getType() == V2TIMImageElem.V2TIM_IMAGE_TYPE_ORIGIN) {
                        orig = item;
                    } else if (item.getType() == V2TIMImageElem.V2TIM_IMAGE_TYPE_THUMB) {
                        thumb = item;
                    }
                }
                // A thumbnail alone is not enough; without an origin entry the request ends with a
                // failure toast.
                if (orig != null) {
                    setImageWallpaper(orig, thumb);
                } else {
                    ToastUtils.showShort("设置失败，找不到原图");
                }
            }
        // 5: video message
        } else if (timMessage.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO) {
            StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_CHAT_IM_SET_WALLPAPER", "视频");
            V2TIMVideoElem videoElem = timMessage.getVideoElem();
            if (FileUtils.fileExists(videoElem.getVideoPath())) {
                // A cached video uses its local snapshot as the preview.
                setWallpaper(videoElem.getVideoPath(), videoElem.getSnapshotPath(), true);
            } else {
                setVideoWallpaper(videoElem);
            }
        }
    }

    private void setImageWallpaper(V2TIMImageElem.V2TIMImage orig, V2TIMImageElem.V2TIMImage thumb) {
        if (orig == null) {
            return;
        }

        // The save path is built from the original image's UUID and type, so a repeat request
        // finds the earlier download through the fileExists check below.
        String path = App.getConfig().config().getSavePath(ImageUtil.generateImagePath(orig.getUUID(),
            orig.getType()), false);
        String thumbPath = path;
        // The thumbnail's URL, when it is non-empty, replaces the local path as the preview;
        // otherwise the original image serves as its own preview.
        if (thumb != null && !TextUtils.isEmpty(thumb.getUrl())) {
            thumbPath = thumb.getUrl();
        }
        if (FileUtils.fileExists(path)) {
            setWallpaper(path, thumbPath, false);
        } else {
            showDownDialog();
            String finalThumbPath = thumbPath;
            V2TIMDownloadCallback downloadCallback = new V2TIMDownloadCallback() {
                @Override
                public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {
                    if (mDownloadProgressDlg != null) {
                        // Float division avoids integer truncation. For example, 512 of 2048 bytes
                        // gives 0.25 * 100 = 25. A total of zero gives infinity or NaN, which the
                        // int cast turns into Integer.MAX_VALUE or 0.
                        int progress = (int) (progressInfo.getCurrentSize() * 1.0f / progressInfo.getTotalSize() * 100);
                        mDownloadProgressDlg.setProgress(progress);
                    }
                }

                @Override
                public void onSuccess() {
                    // The dialog closes first, because the id check in setWallpaper may still drop
                    // the result.
                    closeDownDialog();
                    setWallpaper(path, finalThumbPath, false);
                }

                @Override
                public void onError(int code, String desc) {
                    closeDownDialog();
                    ToastUtils.showShort("下载失败");
                }
            };

            orig.downloadImage(path, downloadCallback);
        }
    }

    private void setVideoWallpaper(V2TIMVideoElem videoElem) {
        if (videoElem == null) {
            return;
        }

        // The dialog is shown even for a cached video, because fetching the snapshot is also
        // asynchronous.
        showDownDialog();

        String path = App.getConfig().config().getSavePath(TUIKitConstants.VIDEO_DOWNLOAD_DIR + videoElem.getVideoUUID(),
            true);

        if (FileUtils.fileExists(path)) {
            V2TIMValueCallback<String> callback = new V2TIMValueCallback<String>() {
                @Override
                public void onSuccess(String videoSnapshotPath) {
                    closeDownDialog();
                    setWallpaper(path, videoSnapshotPath, true);
                }

                @Override
                public void onError(int code, String desc) {
                    closeDownDialog();
                }
            };
            // Whatever string the SDK returns is passed on as the snapshot argument. A failure
            // here only closes the dialog and shows no toast.
            videoElem.getSnapshotUrl(callback);

        } else {
            // An uncached video chains three callbacks: fetch the URL, download the video to path,
            // then fetch the snapshot. The dialog closes on the first error or at the end.
            videoElem.getVideoUrl(new V2TIMValueCallback<String>() {
                @Override
                public void onSuccess(String videoUrl) {
                    V2TIMDownloadCallback videoCallback = new V2TIMDownloadCallback() {
                        @Override
                        public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {
                            if (mDownloadProgressDlg != null) {
                                int progress = (int) (progressInfo.getCurrentSize() * 1.0f / progressInfo.getTotalSize() * 100);
                                mDownloadProgressDlg.setProgress(progress);
                            }
                        }

                        @Override
                        public void onSuccess() {
                            V2TIMValueCallback<String> callback = new V2TIMValueCallback<String>() {
                                @Override
                                public void onSuccess(String snapshotPath) {
                                    closeDownDialog();
                                    setWallpaper(path, snapshotPath, true);
                                }

                                @Override
                                public void onError(int code, String desc) {
                                    closeDownDialog();
                                    ToastUtils.showShort("获取封面失败");
                                }
                            };
                            videoElem.getSnapshotUrl(callback);
                        }

                        @Override
                        public void onError(int code, String desc) {
                            closeDownDialog();
                            // The SDK error code is appended to the toast text.
                            ToastUtils.showShort("下载失败" + code);
                        }
                    };
                    videoElem.downloadVideo(path, videoCallback);
                }

                @Override
                public void onError(int code, String desc) {
                    closeDownDialog();
                    ToastUtils.showShort("下载失败" + code);
                }
            });
        }
    }

    private void cancelDownload(View view) {
        // Clearing the shared id makes the final check fail for any download that finishes later,
        // on every controller.
        sMsgId = null;
        closeDownDialog();
    }

    final void closeDownDialog() {
        // When the activity is destroyed, nothing is done and the dialog reference is kept.
        if (!ActivityUtils.isDestroy(mActivity) && mDownloadProgressDlg != null) {
            if (mDownloadProgressDlg.isShowing()) {
                mDownloadProgressDlg.cancel();
            }
            mDownloadProgressDlg = null;
        }
    }

    private void showDownDialog() {
        if (ActivityUtils.isDestroy(mActivity)) {
            return;
        }
        // An existing dialog is reused; it is only reset to 0 and shown again if hidden.
        if (mDownloadProgressDlg == null) {
            mDownloadProgressDlg = new DDDownloadProgressDlg(mActivity);
            // Back presses and outside touches do not close it, so the Cancel button is the only
            // way to abort from the dialog.
            mDownloadProgressDlg.setCancelable(false);
            mDownloadProgressDlg.setCanceledOnTouchOutside(false);
            mDownloadProgressDlg.setMax(100);
            mDownloadProgressDlg.setMessage("正在下载壁纸...");
            mDownloadProgressDlg.setCancelButton("取消", (view) -> {
                cancelDownload(view);
            });
        }
        mDownloadProgressDlg.setProgress(0);
        if (!mDownloadProgressDlg.isShowing()) {
            mDownloadProgressDlg.show();
        }
    }

    public void setWallpaper(V2TIMMessage timMessage) {
        // Repeated taps inside the fast-click window are ignored before any permission prompt
        // appears.
        if (ClickUtils.isFastClick()) {
            return;
        }

        if (ActivityUtils.isDestroy(mActivity)) {
            return;
        }

        PhotoViewActivity.checkStoragePermission(mActivity, new Runnable() {
            @Override
            public void run() {
                // Runs only from the permission callback. Whether it runs without the permission
                // depends on checkStoragePermission.
                _setWallpaper(timMessage);
            }
        });
    }

    /**
     * When isVideo is false, videoPath holds the image path.
     */
    final void setWallpaper(String videoPath, String snapshotPath, boolean isVideo) {
        if (ActivityUtils.isDestroy(mActivity)) {
            return;
        }

        // A mismatch means a newer request or a cancel has replaced sMsgId since this download
        // began, so the stale result is dropped.
        if (!StringUtils.equalsIgnoreCase(mMsgId, sMsgId)) {
            return;
        }

        App.getConfig().config().setWallpaper(mActivity, videoPath, snapshotPath, isVideo);
    }
}
