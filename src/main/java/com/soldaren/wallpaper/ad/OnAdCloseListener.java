/*
 * Callback invoked with the position code of an ad that was closed.
 */
package com.soldaren.wallpaper.ad;

public interface OnAdCloseListener {
	/**
	 * 关闭广告
	 */
	void onClose(int posCode);
}
