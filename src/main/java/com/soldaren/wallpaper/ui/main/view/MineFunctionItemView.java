/*
 * Custom RelativeLayout row made of an icon, a name and a description. The three child views are
 * found once by id in onFinishInflate, and the setters write to them. Every setter checks for
 * null, so calls made before inflation finishes, or on a layout missing an id, do nothing.
 */
package com.soldaren.wallpaper.ui.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

import com.soldaren.wallpaper.R;

public class MineFunctionItemView extends RelativeLayout {
	private ImageView rightIv;
	private TextView nameTv;
	private TextView descTv;

	public MineFunctionItemView(Context context) {
		super(context);
	}

	public MineFunctionItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MineFunctionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Returns null until onFinishInflate has run, or if the layout has no right_iv.
	 */
	public ImageView getRightIv() {
		return rightIv;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.rightIv = findViewById(R.id.right_iv);
		this.nameTv = findViewById(R.id.name_tv);
		this.descTv = findViewById(R.id.desc_tv);
	}

	public void setDescText(String desc) {
		if (descTv != null) {
			descTv.setText(desc);
		}
	}

	/**
	 * This overload keeps any spans in the text, such as the highlighted counts that
	 * MineFunctionView passes in.
	 */
	public void setDescText(CharSequence desc) {
		if (descTv != null) {
			descTv.setText(desc);
		}
	}

	public void setDescTextColor(@ColorInt int color) {
		if (descTv != null) {
			descTv.setTextColor(color);
		}
	}

	public void setNameText(String name) {
		if (nameTv != null) {
			nameTv.setText(name);
		}
	}

	public void setRightImageResource(@DrawableRes int resId) {
		if (rightIv != null) {
			rightIv.setImageResource(resId);
		}
	}
}
