/*
 * Drives the share and download buttons at the bottom of the wallpaper detail screen for the item
 * held in the shared view mode (mCurData, mListId, resId). initView must run before initListener,
 * because the listeners are attached to the views that initView finds. Share opens a media picker.
 * It then shares the item either by its server id and URL or from a local file. Download logs an
 * analytics event and resolves the original URL. It then either copies an existing file into
 * system media or starts a download through the set-wallpaper controller. Admin-only long presses
 * add the item to a list or a topic.
 */
package com.soldaren.wallpaper.ui.detail.controller;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.soldaren.common.share.ShareMedia;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.manager.OriginManager;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.test.AdminUtil;
import com.soldaren.wallpaper.ui.detail.WpDetailViewMode;
import com.soldaren.wallpaper.ui.detail.listener.IWpDetailViewListener;
import com.soldaren.wallpaper.ui.detail.view.WpDetailBtnView;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.MediaSyncUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.utils.WallpaperShareUtils;
import com.soldaren.wallpaper.video.wallpaper.SetWallpaperController;
import com.soldaren.wallpaper.view.dialog.AddTopicDataDialog;
import com.soldaren.wallpaper.view.popup.ShareBottomPopupWindow;

public class WpDetailBottomViewController extends WpDetailBaseViewController {

	private WpDetailBtnView shareView; // 分享按钮
	private WpDetailBtnView downView; // 下载按钮

	public WpDetailBottomViewController(Context context, WpDetailViewMode viewMode, IWpDetailViewListener viewListener) {
		super(context, viewMode, viewListener);
	}

	@Override
	public void initListener() {
		// Images pass their own category to sharePic, while videos pass 0; sharePic forwards
		// category only in its image branch.
		shareView.setOnClickListener(v -> {
			if (isImageData()) {
				sharePic(((WallpaperData) mViewMode.mCurData).category, mViewMode.mListId);
			} else if (isVideoData()) {
				sharePic(0, mViewMode.mListId);
			}
		});
		// Both long-click listeners return true only when they act, so a long press from a
		// non-admin is not consumed.
		shareView.setOnLongClickListener(new AdminAddToListLongClickListener());
		downView.setOnClickListener(new DownloadClickListener());
		downView.setOnLongClickListener(new AddTopicLongClickListener());
	}

	@Override
	public void initView(View rootView) {
		shareView = rootView.findViewById(R.id.share_view);
		downView = rootView.findViewById(R.id.down_view);
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			// Each button is animated only when its visibility actually changes, so repeated calls
			// do not replay the slide animation.
			if (shareView != null && shareView.getVisibility() != View.VISIBLE) {
				shareView.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
				shareView.setVisibility(View.VISIBLE);
			}
			if (downView != null && downView.getVisibility() != View.VISIBLE) {
				// The download button is brought back only for items with a positive resource id,
				// the same rule refreshDownloadView uses.
				if (getResId() > 0) {
					downView.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
					downView.setVisibility(View.VISIBLE);
				}
			}
		} else {
			if (shareView != null && shareView.getVisibility() == View.VISIBLE) {
				shareView.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
				// Hiding uses INVISIBLE rather than GONE, so the buttons keep their space in the
				// layout.
				shareView.setVisibility(View.INVISIBLE);
			}
			if (downView != null && downView.getVisibility() == View.VISIBLE) {
				downView.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
				downView.setVisibility(View.INVISIBLE);
			}
		}
	}

	protected void sharePic(int category, int listID) {
		new ShareBottomPopupWindow.Builder(mActivity).setOnMediaSelectListener((popupWindow, shareMedia) -> {
			// This check runs when a medium is picked, not when the popup opens, because the
			// activity or the current item may change while the popup is shown.
			if (ActivityUtils.isDestroy(mActivity) || mViewMode == null || mViewMode.mCurData == null) {
				ToastUtils.showShort("分享失败。");
				return;
			}

			BaseData data = mViewMode.mCurData;
			if (data instanceof VideoData) {
				VideoData videoData = (VideoData) data;
				// A positive data id means the item is shared by its URL and id; otherwise only a
				// local file can be shared, and it must exist on disk.
				if (videoData.getDataid() > 0) {
					WallpaperShareUtils.shareVideo(mActivity, videoData.thumb_url, videoData.getName(), videoData.getDataid(), videoData.suid, shareMedia);
				} else {
					if (!FileUtils.fileExists(videoData.path)) {
						ToastUtils.showShort("分享失败，文件不存在");
						return;
					}
					WallpaperShareUtils.shareLocalVideo(mActivity, videoData.path, mActivity.getResources().getString(R.string.wallpaperdd_text_share_video_message));
				}
			} else if (data instanceof WallpaperData) {
				WallpaperData wallpaperData = (WallpaperData) data;
				if (wallpaperData.getDataid() > 0) {
					// category and listID are used only here; the video branch ignores them.
					WallpaperShareUtils.sharePic(mActivity, wallpaperData.url, wallpaperData.getName(), wallpaperData.getDataid(), category,
											listID, wallpaperData.suid, shareMedia);
				} else {
					if (!FileUtils.fileExists(wallpaperData.localPath)) {
						ToastUtils.showShort("请先下载该图片");
						return;
					}
					WallpaperShareUtils.shareLocalImage(mActivity, wallpaperData.localPath, mActivity.getResources().getString(R.string.wallpaperdd_text_share_image_message));
				}
			}
		}).show();
	}

	@Override
	public void updateView() {
		refreshDownloadView();
	}

	/**
	 * 刷新下载按钮的显示
	 */
	void refreshDownloadView() {
		// There is nothing to refresh until initView has found the button and an item is set.
		if(mViewMode.mCurData == null || downView == null) {
			return;
		}

		// For example, an item with resId 0 hides the button with GONE even when other views are
		// shown.
		if (getResId() > 0 && isShowOtherView()) {
			downView.setVisibility(View.VISIBLE);
		} else {
			downView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {

	}

	/**
	 * Both login and the admin flag are required; on false the long press falls through to normal
	 * handling.
	 */
	private class AdminAddToListLongClickListener implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			if (WallpaperLoginUtils.getInstance().isLogin() && WallpaperLoginUtils.getInstance().isAdmin()) {
				AdminUtil.dataAddToList(mActivity, mViewMode.mCurData);
				return true;
			}
			return false;
		}
	}

	private class AddTopicLongClickListener implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			// Unlike the share long press, only the admin flag is checked here, not login.
			if (!WallpaperLoginUtils.getInstance().isAdmin()) {
				return false;
			}
			BaseData baseData = mViewMode.mCurData;
			if (baseData != null) {
				new AddTopicDataDialog(mActivity, baseData).show();
				return true;
			}
			return false;
		}
	}

	private class DownloadClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			final SetWallpaperController setWallpaperController = getSetWallpaperController();
			// Clicks are ignored unless the button is VISIBLE and a set-wallpaper controller
			// exists.
			if (downView == null || downView.getVisibility() != View.VISIBLE || setWallpaperController == null)  {
				return;
			}

			int resId = getResId();
			int uid = getUserId();
			// The download is logged before the URL check and the download itself; items that are
			// neither video nor image stop here without logging.
			if (isVideoData()) {
				UmengEvent.logLiveWallpaperDownload();
				AppDepend.Ins.provideDataManager().logVideoWPDown(resId, 1001, uid, false).enqueue(null);
			} else if (isImageData()) {
				UmengEvent.logStaticWallpaperDownload();
				AppDepend.Ins.provideDataManager().logRealDownload(resId, uid, false).enqueue(null);
			} else {
				return;
			}

			// The callback can arrive after the user has moved to another item, so it is dropped
			// when the activity is gone or the id passed back differs from the current
			// mViewMode.resId.
			OriginManager.getInstance().checkOriginalUrl(mViewMode.mCurData, false, (resId1, url) -> {
				if (CommonUtils.isDestroy(mActivity) || mViewMode == null || mViewMode.resId != resId1) {
					return;
				}

				// listId is read inside the callback, so it reflects the list shown when the URL
				// check completes.
				final int listId = mViewMode.mListId;
				if (isVideoData()) {
					VideoData videoData = (VideoData) mViewMode.mCurData;
					// Items are added to the collect list except when viewed from this one fixed
					// list id; images compare against a different fixed id below.
					if (listId != 999999993) {
						addCollectList(videoData);
					}
					// An existing download is not fetched again; instead the file is copied into
					// system media storage and the user is told where to find it.
					if (setWallpaperController.hasDownload(videoData)) {
						ToastUtils.showLong("视频已经下载，可以到我的视频桌面中查看");
						MediaSyncUtils.copyDownFile2StorageSysMedia(videoData.url, videoData.path, true, 11);
					} else {
						setWallpaperController.downloadMedia(mActivity, videoData);
					}
				} else if (isImageData()) {
					WallpaperData wallpaperData = (WallpaperData) mViewMode.mCurData;
					if (listId != 999999999) {
						addCollectList(wallpaperData);
					}
					if (setWallpaperController.hasDownload(wallpaperData)) {
						ToastUtils.showLong("图片已经下载，可以到我的图片中查看");
						MediaSyncUtils.copyDownFile2StorageSysMedia(wallpaperData.url, wallpaperData.localPath, false, 12);
					} else {
						setWallpaperController.downloadMedia(mActivity, wallpaperData);
					}
				}
			});
		}
	}
}
