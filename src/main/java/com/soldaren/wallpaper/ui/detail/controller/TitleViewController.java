/*
 * Drives the detail page's title bar: a back button, title text with an optional position counter,
 * and a share button whose long press serves admins. Page-mode changes set two levels of
 * visibility, the whole bar through setVisible and the title text and share button through
 * setContentVisible. A share click opens a bottom share popup. The chosen medium is then routed by
 * data type, video or wallpaper, and by whether the item has a positive data id or only a local
 * file. initView must run before initListener, because the handlers attach to the views it finds.
 */
package com.soldaren.wallpaper.ui.detail.controller;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.soldaren.common.share.ShareMedia;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.test.AdminUtil;
import com.soldaren.wallpaper.ui.detail.WpDetailController;
import com.soldaren.wallpaper.ui.detail.WpDetailViewMode;
import com.soldaren.wallpaper.ui.detail.listener.IWpDetailViewListener;
import com.soldaren.wallpaper.ui.share.ImShareDialog;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.utils.WallpaperShareUtils;
import com.soldaren.wallpaper.view.popup.ShareBottomPopupWindow;

public class TitleViewController extends BaseViewController {
    private View titleView;

    private TextView titleText;
    private ImageButton backButton;
    private View shareView;

    public TitleViewController(Context context, WpDetailViewMode viewMode, IWpDetailViewListener mViewListener) {
        super(context, viewMode, mViewListener);
    }

    /**
     * Only records the preview statistics event.
     */
    protected View.OnClickListener onClickPreviewListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UmengEvent.logWallpaperDetailShowPreview();
        }
    };

    /**
     * Image data shares with the item's own category, video data passes category 0, and any other
     * data type does nothing.
     */
    private class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (ActivityUtils.isDestroy(mActivity)) {
                return;
            }

            if (isImageData()) {
                sharePic(((WallpaperData) mViewMode.mCurData).category, mViewMode.mListId);
            } else if (isVideoData()) {
                sharePic(0, mViewMode.mListId);
            }
        }
    }

    /**
     * For admins it hands the current item to AdminUtil and returns true to consume the long
     * press; for others it returns false, leaving the press unconsumed.
     */
    private class AdminLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            if (WallpaperLoginUtils.getInstance().isAdmin()) {
                AdminUtil.dataAddToList(mActivity, mViewMode.mCurData);
                return true;
            }
            return false;
        }
    }

    /**
     * Finishes the activity unless it is already destroyed.
     */
    private void closePage(View v) {
        if (!ActivityUtils.isDestroy(mActivity)) {
            mActivity.finish();
        }
    }

    @Override
    public void initListener() {
        backButton.setOnClickListener(v -> closePage(v));

        // 分享
        shareView.setOnClickListener(new ShareClickListener());
        // 壁纸管理员
        shareView.setOnLongClickListener(new AdminLongClickListener());
    }

    @Override
    public void initView(View root) {
        titleView = root.findViewById(R.id.title_view);
        titleText = root.findViewById(R.id.title_tv);
        backButton = root.findViewById(R.id.back_ib);
        shareView = root.findViewById(R.id.share_iv);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void pageChange(WpDetailController.PageMode mode) {
        // The title text and share button show only in MODE_NORMAL, but the bar itself also shows
        // in MODE_AD and MODE_UNLOCK, so those two modes show the bar without title or share.
        setContentVisible(mode == WpDetailController.PageMode.MODE_NORMAL);

        boolean visible = mode == WpDetailController.PageMode.MODE_AD ||
                mode == WpDetailController.PageMode.MODE_NORMAL ||
                mode == WpDetailController.PageMode.MODE_UNLOCK;
        setVisible(visible);
    }

    @Override
    public void updateView() {
        // Without a view mode and a current item, the previous title text stays as it was.
        if (mViewMode == null || mViewMode.mCurData == null) {
            return;
        }
        if (titleText != null) {
            String name = mViewMode.mCurData.getName();
            // The counter is added only when a list is present and the list id runs from 800000000
            // through 899999999; mPosition is zero-based, so position 2 in a list of 10 gives
            // "Name(3/10)".
            if (mViewMode.mList != null && // 显示当前位置，如(1/10)
                    mViewMode.mListId > 800000000 && mViewMode.mListId <= 899999999) {
                name += "(" + (mViewMode.mPosition + 1) + "/" + mViewMode.mList.getListSize() + ")";
            }

            titleText.setText(name);
        }
    }

    /**
     * Only switches between VISIBLE and GONE, so a view currently INVISIBLE is left alone in both
     * directions; null views are skipped.
     */
    public void setContentVisible(boolean visible) {
        if (!visible) {
            if (titleText != null && titleText.getVisibility() == View.VISIBLE) {
                titleText.setVisibility(View.GONE);
            }
            if (shareView != null && shareView.getVisibility() == View.VISIBLE) {
                shareView.setVisibility(View.GONE);
            }
        } else {
            if (titleText != null && titleText.getVisibility() == View.GONE) {
                titleText.setVisibility(View.VISIBLE);
            }
            if (shareView != null && shareView.getVisibility() == View.GONE) {
                shareView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setVisible(boolean visible) {
        // Toggles just the outer titleView; the title text and share button keep the state set by
        // setContentVisible.
        setVisible(titleView, visible);
    }

    /**
     * 分享图片
     */
    protected void sharePic(int category, int listId) {
        // The IM option appears only for items with a positive data id, the same items for which
        // the branches below ever open the IM dialog.
        ShareBottomPopupWindow.Builder builder = new ShareBottomPopupWindow.Builder(mActivity);
        if (mViewMode.mCurData.getDataid() > 0) {
            builder.showImShare();
        }
        builder.setOnMediaSelectListener(new ShareBottomPopupWindow.OnMediaSelectListener() {
            @Override
            public void onMediaSelect(ShareBottomPopupWindow popupWindow, ShareMedia shareFromID) {
                // 判断是否正常在展示页面
                if (ActivityUtils.isDestroy(mActivity) || mViewMode == null || mViewMode.mCurData == null) {
                    // Checked again at selection time, because the page or the current item may
                    // have changed since the popup opened; the popup is left open when this fails.
                    ToastUtils.showShort("分享失败");
                    return;
                }

                popupWindow.dismiss();

                // A positive data id is shared online, by the IM dialog or a link share; otherwise
                // the local file is shared, but only if it exists on disk.
                if (mViewMode.mCurData instanceof VideoData) {
                    VideoData curData = ((VideoData) mViewMode.mCurData);
                    if (curData.getDataid() > 0) { // 分享线上的视频
                        if (shareFromID == ShareMedia.IM) {
                            ImShareDialog.show(mActivity, mViewMode.mCurData);
                        } else {
                            WallpaperShareUtils.shareVideo(mActivity, curData.thumb_url, curData.getName(),
                                    curData.getDataid(), curData.suid, shareFromID);
                        }
                    } else {// 分享本地文件
                        // 判断文件是否存在
                        if (!FileUtils.fileExists(curData.path)) {
                            ToastUtils.showShort("分享失败，文件不存在");
                            return;
                        }

                        WallpaperShareUtils.shareLocalVideo(mActivity, curData.path, mActivity.getResources().getString(R.string.wallpaperdd_text_share_video_message));
                    }
                } else if (mViewMode.mCurData instanceof WallpaperData) { // 壁纸信息页中的分享
                    WallpaperData curData = (WallpaperData) mViewMode.mCurData;
                    // Wallpaper items use the category and list id passed to sharePic, which the
                    // video branch does not use; a local image whose file is missing prompts a
                    // download instead.
                    if (curData.getDataid() > 0){
                        if (shareFromID == ShareMedia.IM) {
                            ImShareDialog.show(mActivity, mViewMode.mCurData);
                        } else {
                            WallpaperShareUtils.sharePic(mActivity, curData.thumblink, curData.getName(), curData.getDataid(), category,
                                    listId, curData.suid, shareFromID);
                        }
                    } else {
                        // 判断文件是否存在
                        if (!FileUtils.fileExists(curData.localPath)) {
                            ToastUtils.showShort("请先下载该图片");
                            return;
                        }

                        WallpaperShareUtils.shareLocalImage(mActivity, curData.localPath, mActivity.getResources().getString(R.string.wallpaperdd_text_share_image_message));
                    }
                }
            }
        }).show();
    }
}
