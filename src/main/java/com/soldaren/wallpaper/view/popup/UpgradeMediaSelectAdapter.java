/*
 * Adapter for UpgradePopupWindow. When a share target is tapped and a listener is set, it reports
 * the target and then slides the grid out, and the window is dismissed when the slide ends. When
 * no listener is set, a tap does nothing.
 */
package com.soldaren.wallpaper.view.popup;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.share.ShareMedia;

import java.util.List;

class UpgradeMediaSelectAdapter extends UpgradePopupWindow.UpgradeMediaAdapter {
	final UpgradePopupWindow popupWindow;
	final RecyclerView recyclerView;
	final View contentView;

	UpgradeMediaSelectAdapter(UpgradePopupWindow popupWindow, Activity activity, List<ShareMedia> media, RecyclerView recyclerView, View contentView) {
		// UpgradeMediaAdapter is an inner class of UpgradePopupWindow, so its constructor must be
		// called on an enclosing instance, here the given window.
		popupWindow.super(activity, media);
		this.popupWindow = popupWindow;
		this.recyclerView = recyclerView;
		this.contentView = contentView;
	}

	@Override
	protected void onMediaClick(ShareMedia media) {
		if (popupWindow.builder.mediaSelectListener != null) {
			popupWindow.builder.mediaSelectListener.onMediaSelect(popupWindow, media);
			popupWindow.animateSlide(false, recyclerView, contentView);
		}
	}
}
