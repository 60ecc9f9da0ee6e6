/*
 * Keeps a context for a wallpaper preview; showPreview and exitPreview have empty bodies, so
 * calling them does nothing.
 */
package com.soldaren.wallpaper.ui.detail.controller;

import android.content.Context;
import android.view.View;

public class WpDetailPreviewViewController {
	private Context context;

	public WpDetailPreviewViewController(Context context){
		this.context = context;
	}

	public void showPreview(View layout) {

	}

	public void exitPreview() {

	}
}
