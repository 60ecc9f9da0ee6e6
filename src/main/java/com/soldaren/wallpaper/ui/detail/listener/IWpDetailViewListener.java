package com.soldaren.wallpaper.ui.detail.listener;

import com.soldaren.wallpaper.ui.detail.WpDetailController;
import com.soldaren.wallpaper.video.wallpaper.SetWallpaperController;

/**
 * What the detail page's view controllers read from the WpDetailController that holds them.
 */
public interface IWpDetailViewListener {

	SetWallpaperController getSetWallpaperController();

	boolean isVideoData();

	boolean isImageData();

	boolean isShowOtherView();

	boolean isOriginal();

	WpDetailController.PageMode getCurPageMode();

	int getResId();

	int getUserId();
}
