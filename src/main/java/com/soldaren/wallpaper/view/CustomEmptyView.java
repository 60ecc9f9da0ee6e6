/*
 * Empty-state panel built from XML, whose picture, tip and action views are looked up in
 * onFinishInflate. The setters change only what they are given and do nothing before those views
 * are found.
 */
package com.soldaren.wallpaper.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.soldaren.wallpaper.R;

public class CustomEmptyView extends RelativeLayout {
	private ImageView emptyPicView;
	private TextView emptyTipView;
	private TextView emptyActionView;

	public CustomEmptyView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		emptyPicView = findViewById(R.id.empty_prompt_iv);
		emptyTipView = findViewById(R.id.empty_prompt_tv);
		emptyActionView = findViewById(R.id.empty_tv);
	}

	public void setEmptyClickListener(String actionText, View.OnClickListener onClickListener) {
		if (emptyActionView != null) {
			// Empty text keeps the label from the layout, and a null listener leaves any listener
			// already attached.
			if (!TextUtils.isEmpty(actionText)) {
				emptyActionView.setText(actionText);
			}
			if (onClickListener != null) {
				emptyActionView.setOnClickListener(onClickListener);
			}
		}
	}

	@SuppressLint("ResourceType")
	public void setEmptyPic(@DrawableRes int resId) {
		// Ids of 0 or below are ignored, leaving the current picture.
		if (emptyPicView != null && resId > 0) {
			emptyPicView.setImageResource(resId);
		}
	}

	public void setEmptyTip(String tip) {
		// An empty or null tip keeps the text set by the layout.
		if (emptyTipView != null && !TextUtils.isEmpty(tip)) {
			emptyTipView.setText(tip);
		}
	}
}
