/*
 * Shows a full-screen popup with a dimmed backdrop, a title, a subtitle, a scaled image, up to two
 * text buttons and an optional close icon. A caller fills the nested Builder and then calls
 * build() plus show(), or the Builder's show(). The Builder is kept as the dialog's only state.
 * show() inflates the layout, binds the Builder's values in bindViews(), starts the backdrop fade
 * and attaches the popup to the activity's content view. Button listeners get the dialog itself
 * and are not dismissed for them, so a listener that should close the popup must call dismiss().
 */
package com.soldaren.wallpaper.video.dialog;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import androidx.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.utils.CommonUtils;

public class PluginUpdateGradeDialog extends PopupWindow {
	private View contentView;

	private static final String TAG = PluginUpdateGradeDialog.class.getSimpleName();

	/**
	 * Collects options before a dialog exists; each setter returns this so calls can be chained.
	 * Both cancel flags default to true.
	 */
	public static class Builder {
		private Activity activity;
		private boolean cancelable = true;
		private boolean canceledOnTouchOutside = true;
		private CharSequence message;

		private String negativeText;
		private OnClickListener negativeListener;
		private PopupWindow.OnDismissListener dismissListener;
		private boolean showCloseButton;

		private String positiveText;
		private OnClickListener positiveListener;

		private CharSequence title;
		private CharSequence subTitle;
		private OnClickListener closeListener;


		/**
		 * The activity is needed both to resolve string resources in the setters and to inflate
		 * and anchor the popup in show().
		 */
		public Builder(@NonNull Activity act) {
			this.activity = act;
		}

		public PluginUpdateGradeDialog build() {
			return new PluginUpdateGradeDialog(this);
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
			this.canceledOnTouchOutside = canceledOnTouchOutside;
			return this;
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		/**
		 * The resource id is resolved at once, so the activity must be usable when the setter
		 * runs. The negative and positive setters overwrite any earlier text and listener.
		 */
		public Builder setNegativeButton(int textId, OnClickListener listener) {
			this.negativeText = activity.getString(textId);
			this.negativeListener = listener;
			return this;
		}

		public Builder setOnDismissListener(PopupWindow.OnDismissListener listener) {
			this.dismissListener = listener;
			return this;
		}

		public Builder setPositiveButton(int textId, OnClickListener listener) {
			this.positiveText = activity.getString(textId);
			this.positiveListener = listener;
			return this;
		}

		/**
		 * Turns the close icon on. With a null listener, tapping the icon simply dismisses the
		 * popup.
		 */
		public Builder setShowCloseButtion(OnClickListener listener) {
			this.showCloseButton = true;
			this.closeListener = listener;
			return this;
		}

		public Builder setSubTitle(int resId) {
			subTitle = activity.getText(resId);
			return this;
		}

		public Builder setMessage(int resId) {
			message = activity.getText(resId);
			return this;
		}

		public Builder setSubTitle(CharSequence subTitle) {
			this.subTitle = subTitle;
			return this;
		}

		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public Builder setTitle(int resId) {
			title = activity.getText(resId);
			return this;
		}

		public PluginUpdateGradeDialog show() {
			PluginUpdateGradeDialog dialog = build();
			dialog.show();
			return dialog;
		}

		public Builder setNegativeButton(String text, OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public Builder setPositiveButton(String text, OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}
	}

	public interface OnClickListener {
		void onClick(PluginUpdateGradeDialog dialog);
	}

	private Builder builder;

	/**
	 * Private, so instances come only from Builder.build(); nothing is inflated until show().
	 */
	private PluginUpdateGradeDialog(Builder builder) {
		this.builder = builder;
	}

	/**
	 * Copies the Builder's values into the inflated views, so contentView must already be set.
	 */
	private void bindViews() {
		TextView titleTv = (TextView) contentView.findViewById(R.id.title_tv);
		TextView subTitleTv = (TextView) contentView.findViewById(R.id.sub_title_tv);
		ImageView contentIv = (ImageView) contentView.findViewById(R.id.content_iv);
		View buttonLl = contentView.findViewById(R.id.button_ll);
		TextView negativeTv = (TextView) contentView.findViewById(R.id.negative_tv);
		TextView positiveTv = (TextView) contentView.findViewById(R.id.positive_tv);
		ImageView closeIv = (ImageView) contentView.findViewById(R.id.close_iv);

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentIv.getLayoutParams();
		if (layoutParams != null) {
			// The image takes two thirds of the screen width; for example, a screen 1080 px wide
			// gives 720.
			layoutParams.width = (int) (ScreenUtils.getScreenWidth() / 3.0F * 2.0F);
			// Height keeps the fixed 886:1280 proportion: 720 / 886 * 1280 ≈ 1040.18, truncated to
			// 1040 px.
			layoutParams.height = (int) ((int) (float) layoutParams.width / (float) 886 * (float) 1280);
			contentIv.setLayoutParams(layoutParams);
		}

		// Null title or subtitle leaves the layout's own text in place.
		if (builder.title != null) {
			titleTv.setText(builder.title);
		}

		if (builder.subTitle != null) {
			subTitleTv.setText(builder.subTitle);
		}

		// With no buttons the whole row is hidden.
		if (builder.positiveText == null && builder.negativeText == null) {
			buttonLl.setVisibility(View.GONE);
		} else if (builder.positiveText == null || builder.negativeText == null) {
			int margin = ScreenUtils.getScreenWidth() / 5;
			buttonLl.setPadding(margin, 0, margin, 0);

			ViewGroup.LayoutParams params = buttonLl.getLayoutParams();
			if (params != null) {
				params.height = CommonUtils.dip2px(40);
				buttonLl.setLayoutParams(params);
			}
		}

		if (builder.positiveText != null) {
			positiveTv.setText(builder.positiveText);
			positiveTv.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {
					if (builder != null && builder.positiveListener != null) {
						builder.positiveListener.onClick(PluginUpdateGradeDialog.this);
					}
				}
			});
		} else {
			positiveTv.setVisibility(View.GONE);
		}

		if (builder.negativeText != null) {
			negativeTv.setText(builder.negativeText);
			negativeTv.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {
					if (builder != null && builder.negativeListener != null) {
						builder.negativeListener.onClick(PluginUpdateGradeDialog.this);
					}
				}
			});
		} else {
			negativeTv.setVisibility(View.GONE);
		}

		// The close icon is made visible only here; otherwise it keeps the layout's visibility.
		if (builder.showCloseButton) {
			closeIv.setVisibility(View.VISIBLE);
			closeIv.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {
					if (builder != null && builder.closeListener != null) {
						builder.closeListener.onClick(PluginUpdateGradeDialog.this);
					} else {
						dismiss();
					}
				}
			});
		}
	}

	/**
	 * Any dismissal, including the back key and outside touches, goes through here. It is a no-op
	 * before show() has inflated contentView.
	 */
	@Override public void dismiss() {
		if (contentView != null) {
			animateBackdrop(false, contentView);
		}
	}

	public void show() {
		if (builder == null) {
			return;
		}

		// A fresh view is inflated on every call, so calling show() again rebuilds the content
		// from the current Builder.
		contentView = View.inflate(builder.activity, R.layout.wallpaperdd_plugin_upgrade_course_popupwindow, null);
		bindViews();
		animateBackdrop(true, contentView);

		setContentView(contentView);
		if (builder.dismissListener != null) {
			// Only a listener set on the Builder is installed; with none, any listener already on
			// the popup is left unchanged.
			super.setOnDismissListener(builder.dismissListener);
		}

		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setTouchable(true);
		this.setFocusable(builder.cancelable);
		this.setOutsideTouchable(builder.cancelable && builder.canceledOnTouchOutside);
		// Focusable plus a non-null background lets the back key close the popup when cancelable.
		// Outside touches dismiss only when cancelable and canceled on touch outside.
		this.setBackgroundDrawable(new ColorDrawable());

		// Anchoring to the activity's content view requires that the activity already has a
		// window. Together with MATCH_PARENT, centered at offset 0,0, the popup covers that
		// window.
		showAtLocation((View) builder.activity.findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
	}

	private void animateBackdrop(boolean show, View view) {
		if (show) {
			// Fades the backdrop from transparent to 80% black over 150 ms. The final alpha is 0.8
			// × 255 = 204.
			ValueAnimator appearAlphaAnimator = ValueAnimator.ofFloat(0f, 0.8f).
					setDuration(150);
			appearAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float value = (float) animation.getAnimatedValue();
					int alpha = (int) (value * 255);

					view.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
				}
			});
			appearAlphaAnimator.start();
		} else {
			// A false value skips any animation and closes the popup straight away.
			super.dismiss();
		}
	}
}
