/*
 * Shows an upload button on the detail page for local items and starts the upload flow when it is
 * clicked. Visibility is recomputed from the current item on each setVisible call, and the button
 * can appear only in MODE_NORMAL. A click sends a logged-out user to login. A logged-in user's
 * item path is checked against the recorded upload path and the file system before the upload
 * screen opens for a result.
 */
package com.soldaren.wallpaper.ui.detail.controller;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.data.file.cache.EExternalFileDir;
import com.soldaren.wallpaper.data.file.cache.EStorageDir;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.detail.WpDetailController;
import com.soldaren.wallpaper.ui.detail.WpDetailViewMode;
import com.soldaren.wallpaper.ui.detail.listener.IWpDetailViewListener;
import com.soldaren.wallpaper.ui.upload.UploadEntranceActivity;
import com.soldaren.wallpaper.user.UserLoginActivity;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

public class UploadViewController extends BaseViewController {

    private ImageView uploadView;

    public UploadViewController(Context context, WpDetailViewMode viewMode, IWpDetailViewListener mViewListener) {
        super(context, viewMode, mViewListener);
    }

    private void onUploadClick(View v) {
        upload();
    }

    @Override
    public void initListener() {
        //	上传
        uploadView.setOnClickListener(v -> onUploadClick(v));
    }

    @Override
    public void initView(View root) {
        uploadView = root.findViewById(R.id.upload_iv);
    }

    /**
     * Only items with resId 0 or below qualify. Images are hidden when the lower-cased localPath
     * contains both "soldaren" and "wallpaper". Videos are hidden by the same test unless the path
     * lies inside a user-slide cache directory; for example, a video at
     * /x/soldaren/wallpaper/a.mp4 outside those directories is hidden. Data that is neither image
     * nor video is hidden.
     */
    public boolean isShowUpload() {

        // 不是线上数据ID
        boolean isShow = mViewMode.resId <= 0;
        if (isShow) {
            // 判断路径
            if (isImageData()) {
                String path = ((WallpaperData) mViewMode.mCurData).localPath;
                boolean forbiddenRet = path != null &&
                        path.toLowerCase().contains("soldaren")
                        && path.toLowerCase().contains("wallpaper");

                // 不显示上传按钮
                if (forbiddenRet) {
                    isShow = false;
                }
            } else if (isVideoData()) {
                String path = ((VideoData) mViewMode.mCurData).path;
                // Both cache directories are looked up on every call; a path containing either of
                // them keeps the button visible even when it also passes the name test.
                String externalSlideCacheDir = DirManager.getInstance().getExternalFileDir(EExternalFileDir.USER_SLIDE);
                String internalSlideCacheDir = DirManager.getInstance().getStorageDir(EStorageDir.USER_SLIDE);

                boolean forbiddenRet = path != null &&
                        path.toLowerCase().contains("soldaren")
                        && path.toLowerCase().contains("wallpaper")
                        && !path.contains(internalSlideCacheDir) // 不是缓存地址
                        && !path.contains(externalSlideCacheDir);

                // 不显示上传按钮
                if (forbiddenRet) {
                    isShow = false;
                }
            } else {
                isShow = false;
            }
        }

        return isShow;
    }

    @Override
    public void pageChange(WpDetailController.PageMode mode) {
        setVisible(mode == WpDetailController.PageMode.MODE_NORMAL);
    }

    @Override
    public void updateView() {

    }

    @Override
    public void setVisible(boolean visible) {
        // Because && short-circuits, isShowUpload runs only when visible is true; updateView does
        // nothing, so the button reflects the item current at the last setVisible or pageChange.
        setGone(uploadView, visible && isShowUpload());
    }

    @Override
    public void onDestroy() {
    }

    /**
     * 上传
     */
    public void upload() {
        // Without a current item the click does nothing.
        if (mViewMode.mCurData == null) {
            return;
        }

        if (!WallpaperLoginUtils.getInstance().isLogin()) { // 没有登录，需要登录
            UserLoginActivity.start(mActivity);
        } else { // 已登录，直接显示上传页面
            // An item counts as already uploaded when its local path occurs as a substring of
            // uploadPath; a null on either side skips this check.
            String uploadPath = AppDepend.Ins.provideDataManager().getUploadPath();

            if (isImageData()) {
                String localPath = ((WallpaperData) mViewMode.mCurData).localPath;
                if (uploadPath != null && localPath != null && uploadPath.contains(localPath)) {
                    ToastUtils.showLong("该图片已经上传过");
                    return;
                }

                // A missing file ends the click silently; 3075 is passed as the request code for
                // the upload screen's result.
                if (FileUtils.fileExists(localPath)) {
                    UploadEntranceActivity.startForResult(mActivity, 3075, mViewMode.mCurData, false);
                }
            } else if (isVideoData()) {
                // Videos follow the image rules but read the path field and show a video-specific
                // message.
                String localPath = ((VideoData) mViewMode.mCurData).path;
                if (uploadPath != null && localPath != null && uploadPath.contains(localPath)) {
                    ToastUtils.showLong("该视频已经上传过");
                    return;
                }

                if (FileUtils.fileExists(localPath)) {
                    UploadEntranceActivity.startForResult(mActivity, 3075, mViewMode.mCurData, false);
                }
            }
        }
    }
}
