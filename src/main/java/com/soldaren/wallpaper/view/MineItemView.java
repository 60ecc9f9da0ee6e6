/*
 * Builds one list row from an inflated layout: a left icon and label, a right number and arrow,
 * and optional dividers above and below. Every constructor leads into the three-argument one,
 * which finds the child views and applies the XML attributes once. The public setters then change
 * single parts later and skip zero or null input. Each setter also checks that its view was found.
 */
package com.soldaren.wallpaper.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.soldaren.wallpaper.R;

/**
 * 我这界面的列表栏
 */
public class MineItemView extends RelativeLayout {
	private ImageView leftIcon;
	private TextView leftText;
	private TextView rightNum;
	private ImageView rightArrow;
	private View topDivider;
	private View bottomDivider;

	public MineItemView(Context context) {
		this(context, null);
	}

	public MineItemView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MineItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		View.inflate(context, R.layout.wallpaperdd_mine_item_view, this);
		leftIcon = findViewById(R.id.left_icon_iv);
		leftText = findViewById(R.id.left_text_tv);
		rightNum = findViewById(R.id.right_num_tv);
		rightArrow = findViewById(R.id.right_arrow_iv);
		topDivider = findViewById(R.id.top_divider);
		bottomDivider = findViewById(R.id.bottom_divider);
		// 获取自定义属性
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.MineItemView);
		// Absent attributes come back as 0, false or null. These leave the inflated icon and text
		// as they are and hide both dividers.
		int leftIconRes = attributes.getResourceId(R.styleable.MineItemView_mine_item_icon, 0);
		boolean showTopDivider = attributes.getBoolean(R.styleable.MineItemView_mine_item_top_divider, false);
		boolean showBottomDivider = attributes.getBoolean(R.styleable.MineItemView_mine_item_bottom_divider, false);
		// This local variable shadows the leftText field, which is why the view is reached through
		// this.leftText below.
		String leftText = attributes.getString(R.styleable.MineItemView_mine_item_text);
		if (leftIconRes != 0) {
			leftIcon.setImageResource(leftIconRes);
		}
		if (leftText != null) {
			this.leftText.setText(leftText);
		}
		// 初始配置的分割线状态
		topDivider.setVisibility(showTopDivider ? View.VISIBLE : View.GONE);
		bottomDivider.setVisibility(showBottomDivider ? View.VISIBLE : View.GONE);
		// Recycled only after every value has been read, because a TypedArray must not be used
		// after recycle.
		attributes.recycle();
	}

	public TextView getRightNum() {
		return rightNum;
	}

	/**
	 * A resource id of 0 is skipped, so the current icon stays.
	 */
	@SuppressLint("ResourceType")
	public void setLeftIcon(@DrawableRes int res) {
		if (leftIcon != null && res != 0) {
			leftIcon.setImageResource(res);
		}
	}

	public void setLeftText(String text) {
		// Null or empty text is ignored, so this cannot clear the label; setRightNum, by contrast,
		// accepts an empty string and skips only null.
		if (leftText != null && !TextUtils.isEmpty(text)) {
			leftText.setText(text);
		}
	}

	public void setRightNum(String rightNum) {
		if (this.rightNum != null && rightNum != null) {
			this.rightNum.setText(rightNum);
		}
	}

	public void showBottomDivider(boolean show) {
		if (bottomDivider != null) {
			bottomDivider.setVisibility(show ? VISIBLE : GONE);
		}
	}

	public void showRightArrow(boolean show) {
		if (rightArrow != null) {
			rightArrow.setVisibility(show ? VISIBLE : GONE);
		}
	}
}
