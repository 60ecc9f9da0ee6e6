/*
 * Callbacks a detail title bar uses to report an upload click and a preview request.
 */
package com.soldaren.wallpaper.ui.detail.listener;

public interface IWpDetailTitleListener {
	
	void onUploadClick();
	
	void showPreView();
	
}
