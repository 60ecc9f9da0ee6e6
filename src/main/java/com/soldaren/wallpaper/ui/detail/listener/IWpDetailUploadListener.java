/*
 * Lets a detail screen ask whether its upload button should be shown.
 */
package com.soldaren.wallpaper.ui.detail.listener;

public interface IWpDetailUploadListener {
	
	/**
	 * 上传按钮是否显示
	 */
	boolean isShowUpload();
	
}
