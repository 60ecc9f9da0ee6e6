package com.soldaren.wallpaper.ui.detail.listener;

/**
 * Callbacks from the original-resource unlock view to the detail controller.
 */
public interface IWpDetailOriginListener {

	boolean isCanClick();

	void onUnLockSuccess();
}
