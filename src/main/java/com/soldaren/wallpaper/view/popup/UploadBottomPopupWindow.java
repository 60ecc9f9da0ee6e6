/*
 * Shows a full-screen popup of upload actions, set up through the nested Builder. Builder.show
 * creates the window and calls show. show inflates the layout, shows or hides the slide and AE
 * template entries, sets the list's top padding and wires each entry to its builder listener. It
 * then displays the window from the top of the activity's decor view. The action listeners receive
 * the window and are left to close it, while the close entry, the close icon and a background tap
 * dismiss it directly, which runs the builder's dismiss listener.
 */
package com.soldaren.wallpaper.view.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.ui.base.popup.BasePopupWindow;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.utils.CommonUtils;

public class UploadBottomPopupWindow extends BasePopupWindow {

	private Builder builder;

	private LinearLayout contentLayout;
	private View uploadView,slideView,aeTempView,closeView,closeIconView;

	public void show() {
		// Returns without showing anything when there is no activity to inflate from or anchor to.
		if (builder == null || builder.activity == null) {
			return;
		}

		rootLayout = (RelativeLayout) View.inflate(builder.activity, R.layout.wallpaperdd_upload_bottom_popupwindow, null);
		contentLayout = rootLayout.findViewById(R.id.content_ll);
		uploadView = rootLayout.findViewById(R.id.upload_fl);
		slideView = rootLayout.findViewById(R.id.slide_fl);
		aeTempView = rootLayout.findViewById(R.id.aetemp_fl);
		closeView = rootLayout.findViewById(R.id.close_fl);
		closeIconView = rootLayout.findViewById(R.id.colse_iv);
		// Whether the slide entry shows depends on an app-wide check, not on the builder, so no
		// builder option changes it.
		if (BaseApplication.isWallpaperApp()) {
			slideView.setVisibility(View.VISIBLE);
		} else {
			slideView.setVisibility(View.GONE);
		}
		// With the AE template entry visible, the list's top padding is 20dp, otherwise 32dp; the
		// left, right and bottom padding stay as inflated.
		if (builder.aeTempVisible) {
			aeTempView.setVisibility(View.VISIBLE);
			if (contentLayout.getLayoutParams() != null) {
				contentLayout.setPadding(contentLayout.getPaddingLeft(), CommonUtils.dip2px(20f), contentLayout.getPaddingRight(), contentLayout.getPaddingBottom());
			}
		} else {
			aeTempView.setVisibility(View.GONE);
			if (contentLayout.getLayoutParams() != null) {
				contentLayout.setPadding(contentLayout.getPaddingLeft(), CommonUtils.dip2px(32f), contentLayout.getPaddingRight(), contentLayout.getPaddingBottom());
			}
		}
		// Each entry handles its own taps, so only taps outside every entry reach onRootClick and
		// dismiss the window.
		bindClicks();
		rootLayout.setOnClickListener(this::onRootClick);

		setContentView(rootLayout);
		// The builder's listener may be null; when set, it runs on every dismissal, whichever path
		// caused it.
		setOnDismissListener(builder.dismissListener);
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		setTouchable(true);
		setFocusable(true);
		setOutsideTouchable(false);
		setBackgroundDrawable(new ColorDrawable());
		setAnimationStyle(R.style.Common_Animation_PopupWindow_Bottom);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// The window is anchored at the top of the decor view at MATCH_PARENT size, so it covers
		// the screen and the layout places the entries.
		showAtLocation(builder.activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
	}

	/**
	 * Assigned in show and null until show runs.
	 */
	private RelativeLayout rootLayout;

	private void bindClicks() {
		uploadView.setOnClickListener(this::onUploadClick2);
		slideView.setOnClickListener(this::onSlideClick2);
		aeTempView.setOnClickListener(this::onAETempClick2);
		closeView.setOnClickListener(this::onCloseClick);
		closeIconView.setOnClickListener(this::onCloseIconClick);
	}

	/**
	 * The upload, slide and AE template handlers do not dismiss; when no listener is set, a tap
	 * does nothing.
	 */
	private void onUploadClick2(View v) {
		if (builder.uploadClickListener != null) {
			builder.uploadClickListener.onUploadClick(this);
		}
	}

	private void onSlideClick2(View v) {
		if (builder.slideClickListener != null) {
			builder.slideClickListener.onSlideClick(this);
		}
	}

	private void onAETempClick2(View v) {
		if (builder.aeTempClickListener != null) {
			builder.aeTempClickListener.onAETempClick(this);
		}
	}

	private void onCloseClick(View v) {
		dismiss();
	}

	private void onCloseIconClick(View v) {
		dismiss();
	}

	private void onRootClick(View v) {
		dismiss();
	}

	@Override
	protected boolean isDimAmount() {
		return true;
	}

	public interface OnSlideClickListener {
		void onSlideClick(UploadBottomPopupWindow popupWindow);
	}

	public interface OnUploadClickListener {
		void onUploadClick(UploadBottomPopupWindow popupWindow);
	}

	public interface OnAETempClickListener {
		void onAETempClick(UploadBottomPopupWindow popupWindow);
	}

	public static class Builder {
		private Activity activity;
		/**
		 * False by default, so the AE template entry stays hidden unless showAETemp(true) is
		 * called.
		 */
		private boolean aeTempVisible;
		private OnSlideClickListener slideClickListener;
		private OnUploadClickListener uploadClickListener;
		private OnAETempClickListener aeTempClickListener;
		private PopupWindow.OnDismissListener dismissListener;

		public Builder(@NonNull Activity activity) {
			this.activity = activity;
			this.aeTempVisible = false;
		}

		public UploadBottomPopupWindow build() {
			return new UploadBottomPopupWindow(this);
		}

		public Builder setOnAETempClickListener(OnAETempClickListener aeTempClickListener) {
			this.aeTempClickListener = aeTempClickListener;
			return this;
		}

		public Builder setOnDismissListener(PopupWindow.OnDismissListener dismissListener) {
			this.dismissListener = dismissListener;
			return this;
		}

		public Builder setOnSlideClickListener(OnSlideClickListener mediaSelectListener) {
			this.slideClickListener = mediaSelectListener;
			return this;
		}

		public Builder setOnUploadClickListener(OnUploadClickListener mediaSelectListener) {
			this.uploadClickListener = mediaSelectListener;
			return this;
		}

		/**
		 * Builds a new window on every call.
		 */
		public void show() {
			build().show();
		}

		public Builder showAETemp(boolean show) {
			this.aeTempVisible = show;
			return this;
		}

	}

	private UploadBottomPopupWindow(Builder builder) {
		super(builder.activity);
		this.builder = builder;
	}

}
