package com.soldaren.wallpaper.ui.detail.listener;

/**
 * Callbacks from the detail controller to the activity that holds the pager.
 */
public interface IWpDetailControllerListener {

	boolean isPageScrolling();

	void reloadCurrentPage();

	void setPagerScroll(boolean enable);
}
