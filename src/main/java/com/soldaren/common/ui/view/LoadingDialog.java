/*
 * Holds at most one spinner ProgressDialog at a time. showDialog dismisses any previous dialog
 * before building and showing a new one. dismissDialog drops the reference, so setMessage does
 * nothing until the next show.
 */
package com.soldaren.common.ui.view;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 加载进度条的dialog，内部封装了progressdialog
 */
public class LoadingDialog {
	private ProgressDialog progressDialog = null;

	public void dismissDialog() {
		if (progressDialog != null) {

			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// Cleared even when the dialog was not showing, so a stale dialog is never reused.
			progressDialog = null;
		}
	}

	public void setMessage(String message) {
		if (progressDialog != null) {
			progressDialog.setMessage(message);
		}
	}

	public void showDialog(Activity activity) {
		// Default message, not cancelable.
		showDialog(activity, "请稍等...", false);
	}

	public void showDialog(Activity activity, String msg) {
		showDialog(activity, msg, false);
	}

	public void showDialog(Activity activity, String msg, boolean cancelable) {
		dismissDialog();

		this.progressDialog = new ProgressDialog(activity);
		this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.progressDialog.setMessage(msg);
		this.progressDialog.setIndeterminate(false);
		this.progressDialog.setCancelable(cancelable);
		// Touches outside never close it, even when cancelable is true; only back-key cancelling
		// follows that flag.
		this.progressDialog.setCanceledOnTouchOutside(false);

		this.progressDialog.show();
	}
}
