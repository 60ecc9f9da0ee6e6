/*
 * Shows the bottom upload popup and sends each of its options to its own flow: plain upload,
 * picture-to-video slides, or a video template. At most one popup is held; upload dismisses any
 * showing one before building a new one, and the dismiss listener clears the field. The data
 * passed to setCirclesData goes to the upload entrance screen and stays null if the setter is
 * never called.
 */
package com.soldaren.wallpaper.controller.main;

import android.app.Activity;

import com.melnodex.componentbase.slidevideo.SlideVideoComponent;
import com.melnodex.componentbase.template.VideoTemplateComponent;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.ui.SlideProxyActivity;
import com.soldaren.wallpaper.ui.upload.UploadEntranceActivity;
import com.soldaren.wallpaper.user.UserLoginActivity;
import com.soldaren.wallpaper.utils.SlideLanSongUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.view.dialog.SelectDialog;
import com.soldaren.wallpaper.view.popup.UploadBottomPopupWindow;

public class MainUploadController {
	/**
	 * These labels are both shown in the choice dialog and matched against the chosen text, so
	 * index 0 means original content and index 1 means post.
	 */
	private final String[] uploadOptions = {"上传原创内容", "上传帖子"};
	private UploadBottomPopupWindow uploadPopup = null;
	private CirclesData circlesData = null;

	public MainUploadController() {
	}

	public void destroy() {
		if (uploadPopup != null && uploadPopup.isShowing()) {
			uploadPopup.dismiss();
		}
		uploadPopup = null;
	}

	public void setCirclesData(CirclesData circlesData) {
		this.circlesData = circlesData;
	}

	public void upload(Activity activity) {
		if (uploadPopup != null && uploadPopup.isShowing()) {
			uploadPopup.dismiss();
		}

		// Whether the template option is offered comes from the video template service at build
		// time.
		uploadPopup = new UploadBottomPopupWindow.Builder(activity)
				.showAETemp(VideoTemplateComponent.Ins.service().showAETemp())
				.setOnUploadClickListener(window -> onUploadClicked(activity, window))
				.setOnSlideClickListener(window -> onSlideClicked(activity, window))
				.setOnAETempClickListener(window -> {
					UmengEvent.logMainClick("底部上传-DIY小视频");
					UmengEvent.logAETempMainBottomClick();

					VideoTemplateComponent.Ins.service().startAETempActivity(activity);
					// Every option dismisses the popup after starting its flow, which also runs
					// clearPopup.
					window.dismiss();
				})
				.setOnDismissListener(this::clearPopup)
				.build();
		uploadPopup.show();
	}



	/**
	 * Clearing the field on dismiss keeps upload and destroy from acting on a popup that is
	 * already gone.
	 */
	private void clearPopup() {
		uploadPopup = null;
	}

	private void onUploadClicked(Activity activity, UploadBottomPopupWindow window){
		UmengEvent.logMainClick("底部上传-上传");
		UmengEvent.logSlideRetention("底部上传-上传");
		startUploadFlow(activity);
		window.dismiss();
	}

	private void onSlideClicked(Activity activity, UploadBottomPopupWindow window){
		UmengEvent.logMainClick("底部上传-图片生成视频");
		UmengEvent.logSlideRetention("底部上传-图片生成视频");

		// onReady may arrive after the popup is gone, so the recording check happens at that
		// moment, not at the tap; the popup is dismissed without waiting for it.
		SlideLanSongUtils.Ins.checkAETempReady(activity, new SlideLanSongUtils.AETempReadyListener() {

			@Override
			public void onDismissListener() {
				super.onDismissListener();
				UmengEvent.logSlideRetention("底部上传-图片生成视频-下载so对话框关闭");
			}

			@Override
			public void onReady(boolean isReady) {
				if (SlideVideoComponent.Ins.service().isRecording()) {
					UmengEvent.logSlideRetention("底部上传-图片生成视频-正在录制其它视频");
					ToastUtils.showShort("正在录制其它视频");
					return;
				}

				if (isReady) {
					UmengEvent.logSlideRetention("底部上传-图片生成视频-下载so进入选择页面");
				} else {
					UmengEvent.logSlideRetention("底部上传-图片生成视频-直接进入选择页面");
				}
				SlideProxyActivity.start(activity);
			}
		});

		window.dismiss();
	}


	/**
	 * 检查登录状态，原创作者可选择上传原创内容或帖子
	 */
	private void startUploadFlow(Activity activity) {
		// 点击上传
		StatisticsHelper.onEvent(activity, "UPLOAD_CLICK_UPLOAD");
		// Logged-out users only see the login screen and must tap upload again afterwards.
		if (!WallpaperLoginUtils.getInstance().isLogin()) {// 未登录，跳转到登录界面
			StatisticsHelper.onEvent(activity, "UPLOAD_CLICK_UPLOAD_UNLOGIN");
			UserLoginActivity.start(activity);
		} else {
			StatisticsHelper.onEvent(activity, "UPLOAD_CLICK_UPLOAD_LOGIN");
			if (WallpaperLoginUtils.getInstance().isOriginAuthor()) {// 原创作者先选择上传类型
				SelectDialog selectDialog = new SelectDialog(activity, uploadOptions, new SelectDialog.OnSelectListener() {
					@Override
					public void onSelected(SelectDialog dialog, String select) {
						// Empty or unmatched choices start nothing; the first option passes one
						// more true flag than the second.
						if (StringUtils.isEmpty(select)) {
							return;
						}

						if (select.equals(uploadOptions[0])) {
							UploadEntranceActivity.start(activity, null, circlesData, true, true);
						} else if (select.equals(uploadOptions[1])) {
							UploadEntranceActivity.start(activity, null, circlesData, true);
						}
					}
				});
				selectDialog.show();
			} else {
				UploadEntranceActivity.start(activity, null, circlesData, true);
			}
		}
	}
}
