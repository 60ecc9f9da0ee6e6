/*
 * Plays one chat video full screen and lets the user save a copy of it. initView takes the first
 * existing local file among the intent's Uri path, the SDK download path and the save path. With
 * no local file it streams the SDK video URL through MediaCacheServer's proxy. The thumbnail comes
 * from the intent image or the SDK snapshot URL. Saving runs through storage permission and
 * prepareDownload: a local file is copied, otherwise the SDK downloads to mDownPath first. The
 * copy runs on the disk executor and posts its UI updates to the main thread. The player is
 * registered with VideoPlayerManger, which receives this activity's pause, resume, back and
 * destroy events.
 */
package com.tencent.qcloud.tim.uikit.component;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.soldaren.common.AppExecutors;
import com.soldaren.common.MediaCacheServer;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.component.chat.App;
import com.soldaren.videoplayer.ZVideoView;
import com.soldaren.videoplayer.controller.StandardVideoController;
import com.soldaren.videoplayer.manage.VideoPlayerManger;
import com.tencent.imsdk.v2.V2TIMDownloadCallback;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.imsdk.v2.V2TIMVideoElem;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.utils.FileUtil;
import com.tencent.qcloud.tim.uikit.utils.TUIKitConstants;
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog;

import java.io.File;

/**
 * 视频查看Activity
 */
public class VideoViewActivity extends Activity {
    private static final String TAG = VideoViewActivity.class.getSimpleName();

    /**
     * Static input read by initView, prepareDownload and the snapshot/URL lookups, and cleared in
     * onDestroy.
     */
    public static V2TIMVideoElem mVideoElem;

    /**
     * The SDK download directory plus the video UUID; stays null when mVideoElem was null, and
     * onDownClick treats that as "nothing to save".
     */
    private String mDownPath;
    private StandardVideoController mVideoController;
    private ZVideoView mVideoView;
    private ImageView mDownOriginalIv;
    /**
     * First existing local copy found by initView; stays null when none exists, in which case the
     * video is streamed.
     */
    private String mPlayPath;
    /**
     * Public location the user's copy goes to; prepareDownload recomputes it from mDownPath just
     * before copying.
     */
    private String mSavePath;
    private ProgressDialog mLoginDialog;

    /**
     * Runs on the diskIO executor, so the toast and icon change are posted to the main thread.
     */
    private void copyToSavePath(String oldFilePath) {
        boolean isSuccess = FileUtils.fileCopy(new File(oldFilePath), new File(mSavePath));
        if (isSuccess) {
            //扫描
            App.getConfig().config().sysMediaScanFile(mSavePath, true);
            AppExecutors.getInstance().mainThread().execute(() -> {
                ToastUtils.showLong("已保存到" + mSavePath);
                if (mDownOriginalIv != null) {
                    mDownOriginalIv.setImageResource(R.drawable.chat_icon_downed);
                }
            });
        }
        // Posted whether or not the copy succeeded; on failure the dialog just closes with no
        // message.
        AppExecutors.getInstance().mainThread().execute(this::closeLoginDialog);
    }

    /**
     * 下载按钮
     *
     * @param view 点击view
     */
    private void onDownClick(View view) {
        if (mDownPath == null) {
            return;
        }
        // The file was already saved, so only the path is reported and nothing is copied or
        // downloaded.
        if (FileUtils.fileExists(mSavePath)) {
            ToastUtils.showLong("已保存到" + mSavePath);
            return;
        }
        PhotoViewActivity.checkStoragePermission(this, () -> prepareDownload());
    }

    private void copyDownFile(String oldFilePath) {
        AppExecutors.getInstance().diskIO().execute(() -> copyToSavePath(oldFilePath));
    }

    /**
     * Prefers copying the file already being played. For example, a video opened from the intent
     * Uri is copied straight from that path with no download. Otherwise it downloads into
     * mDownPath unless that file is already there.
     */
    private void prepareDownload() {
        mSavePath = App.getConfig().config().getSavePath(mDownPath, true);
        showLoginDialog(this);
        if (FileUtils.fileExists(mPlayPath)) {
            copyDownFile(mPlayPath);
            return;
        }
        File file = new File(mDownPath);
        if (!file.exists()) {
            mVideoElem.downloadVideo(mDownPath, new V2TIMDownloadCallback() {
                @Override
                public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {
                    TUIKitLog.i("downloadVideo progress current:", progressInfo.getCurrentSize() + ", total:" + progressInfo.getTotalSize());
                    // The dialog may already have been closed and nulled, so progress updates are
                    // dropped then.
                    if (null != mLoginDialog) {
                        // For example, 3,000,000 of 12,000,000 bytes gives 0.25 × 100 = 25, shown
                        // as "已下载25%".
                        int progress = (int) ((progressInfo.getCurrentSize() * 1.0f / progressInfo.getTotalSize()) * 100);
                        mLoginDialog.setMessage("已下载" + progress + "%，请稍候...");
                    }
                }

                @Override
                public void onError(int code, String desc) {
                    closeLoginDialog();
                    ToastUtils.showShort("下载失败");
                }

                @Override
                public void onSuccess() {
                    // file.getPath() is mDownPath, so the freshly downloaded file becomes the copy
                    // source.
                    copyDownFile(file.getPath());
                }
            });
        } else {
            copyDownFile(file.getPath());
        }
    }

    private void initListener() {
        mDownOriginalIv.setOnClickListener(view -> {
            onDownClick(view);
        });
    }

    private void initView() {
        mVideoView = findViewById(R.id.video_play_view);
        mDownOriginalIv = findViewById(R.id.down_original);
        String imagePath = getIntent().getStringExtra("camera_image_path");
        Uri videoPath = getIntent().getParcelableExtra("camera_video_path");
        // Both paths depend on the element, so without one only the intent's Uri path can supply a
        // local file.
        if (mVideoElem != null) {
            mDownPath = TUIKitConstants.VIDEO_DOWNLOAD_DIR + mVideoElem.getVideoUUID();
            mSavePath = App.getConfig().config().getSavePath(mDownPath, true);
        }
        String originPath = FileUtil.getPathFromUri(videoPath);
        // The order sets priority: the original local file, then the SDK download, then the saved
        // copy.
        if (FileUtils.fileExists(originPath)) {
            mPlayPath = originPath;
        } else if (FileUtils.fileExists(mDownPath)) {
            mPlayPath = mDownPath;
        } else if (FileUtils.fileExists(mSavePath)) {
            mPlayPath = mSavePath;
        }
        mVideoController = new StandardVideoController(this);
        // The controller's back action closes the activity.
        mVideoController.setOnVideoBackListener(this::finish);
        mVideoController.setFullBtnVisible(false);
        mVideoController.setCenterPauseBtnVisible(false);
        mVideoController.setBottomPauseBtnVisible(true);
        mVideoView.setController(mVideoController);
        // A thumbnail passed in the intent wins; the snapshot URL is fetched only when none is
        // given.
        if (!StringUtils.isEmpty(imagePath)) {
            Glide.with(this).load(imagePath).into(mVideoController.getThumbImage());
        } else if (mVideoElem != null) {
            mVideoElem.getSnapshotUrl(new V2TIMValueCallback<String>() {
                @Override
                public void onSuccess(String imgUrl) {
                    // onDestroy nulls the controller, so a snapshot URL that arrives after
                    // destruction is ignored.
                    if (mVideoController != null) {
                        Glide.with(VideoViewActivity.this).load(imgUrl).into(mVideoController.getThumbImage());
                    }
                }

                @Override
                public void onError(int code, String desc) {

                }
            });
        }
        // Local files play directly; remote videos go through the cache proxy URL so playback can
        // use MediaCacheServer.
        if (FileUtils.fileExists(mPlayPath)) {
            playVideo(mPlayPath);
        } else if (mVideoElem != null) {
            mVideoElem.getVideoUrl(new V2TIMValueCallback<String>() {
                @Override
                public void onSuccess(String videoUrl) {
                    playVideo(MediaCacheServer.getProxyUrl(videoUrl));
                }

                @Override
                public void onError(int code, String desc) {

                }
            });
        }
        // The icon reflects only whether the saved copy exists, not the download directory.
        if (FileUtils.fileExists(mSavePath)) {
            mDownOriginalIv.setImageResource(R.drawable.chat_icon_downed);
        } else {
            mDownOriginalIv.setImageResource(R.drawable.chat_icon_down);
        }
    }

    /**
     * Can be reached from an async URL callback, so it returns early once the activity is
     * destroyed.
     */
    private void playVideo(String playPath) {
        if (ActivityUtils.isDestroy(this)) {
            return;
        }
        mVideoView.setVideoPath(playPath);
        mVideoView.start();
        // Registering the view lets the manager handle pause, resume, back and release for it.
        VideoPlayerManger.getInstance().setVideoPlayer(mVideoView);
    }

    public void closeLoginDialog() {
        if (ActivityUtils.isDestroy(this)) {
            return;
        }
        if (mLoginDialog != null && mLoginDialog.isShowing()) {
            ProgressDialog dialog = mLoginDialog;
            mLoginDialog = null;
            dialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // The player manager gets the back press first, and the activity closes only if it does
        // not consume it.
        if (VideoPlayerManger.getInstance().onBackPressed()) return;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TUIKitLog.i(TAG, "onCreate start");
        // 不显示标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // 设置为全屏模式
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_view);
        initView();
        initListener();
    }

    @Override
    protected void onDestroy() {
        // The player is released before super.onDestroy, and the controller and static element are
        // cleared after it.
        VideoPlayerManger.getInstance().releaseVideoPlayer();
        super.onDestroy();
        mVideoController = null;
        mVideoElem = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        VideoPlayerManger.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        VideoPlayerManger.getInstance().onResume();
    }

    /**
     * Same lifecycle as in PhotoViewActivity. A new dialog starts with the generic message, which
     * download progress then overwrites.
     */
    public void showLoginDialog(Activity activity) {
        if (ActivityUtils.isDestroy(activity)) {
            return;
        }

        if (mLoginDialog == null) {
            mLoginDialog = new ProgressDialog(activity);
            mLoginDialog.setCancelable(false);
            mLoginDialog.setIndeterminate(false);
            mLoginDialog.setTitle("");
            mLoginDialog.setMessage("下载中，请稍候...");
        }

        if (!mLoginDialog.isShowing()) {
            mLoginDialog.show();
        }
    }
}
