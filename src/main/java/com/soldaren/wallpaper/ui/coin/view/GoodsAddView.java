/*
 * Quantity stepper with minus and plus labels around a value label. It starts at 1 and has no
 * upper limit until setMaxValue gives a positive one. Each step clamps the count to at least 1,
 * greys the minus label when the count is 1, updates the value text and reports the count to the
 * listener.
 */
package com.soldaren.wallpaper.ui.coin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldaren.wallpaper.R;

public class GoodsAddView extends RelativeLayout {
	private TextView subView;
	private TextView addView;
	private TextView valueView;

	/**
	 * Resolved during field initialisation, which runs after the RelativeLayout constructor has
	 * set the context, so getContext already returns it here.
	 */
	private final int textColorEnabled = ContextCompat.getColor(getContext(), R.color.wallpaperdd_text_black_1_color);
	private final int textColorDisabled = ContextCompat.getColor(getContext(), R.color.wallpaperdd_text_black_3_color);

	private int count = 1;
	/**
	 * Any value of 0 or below, including this default of -1, means there is no maximum.
	 */
	private int maxCount = -1;

	private OnCountChangeListener countChangeListener;

	public GoodsAddView(Context context) {
		this(context, null);
	}

	public GoodsAddView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GoodsAddView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// The layout is inflated in the constructor, so every construction path has the child
		// views before findViews looks them up.
		inflate(getContext(), R.layout.wallpaperdd_view_goods_buy_add, this);
		findViews();
		bindClickListeners();
	}

	private void findViews() {
		subView = findViewById(R.id.sub_tv);
		addView = findViewById(R.id.add_tv);
		valueView = findViewById(R.id.value_tv);
		subView.setText("-");
		addView.setText("+");
		valueView.setText("1");
	}

	private void bindClickListeners() {
		subView.setOnClickListener(this::onSubClick);
		addView.setOnClickListener(this::onAddClick);
	}

	private void onSubClick(View view) {
		// Decrements first and lets updateValue clamp: at count 1 a tap drops to 0, is reset to 1,
		// and still notifies the listener with 1.
		count--;
		updateValue();
	}

	private void onAddClick(View view) {
		// With max 5 and count 5 the tap is ignored and no listener call happens; a max set below
		// the current count blocks increments but does not lower the count.
		if (maxCount > 0 && count >= maxCount) {
			return;
		}

		count++;
		updateValue();
	}

	private void updateValue() {
		if (count < 1) {
			count = 1;
		}

		if (count > 1) {
			subView.setTextColor(textColorEnabled);
		} else {
			subView.setTextColor(textColorDisabled);
		}
		valueView.setText(String.valueOf(count));

		if (countChangeListener != null) {
			countChangeListener.onCountChange(count);
		}
	}

	public int getValue() {
		return count;
	}

	public void setCountChangeListener(OnCountChangeListener listener) {
		countChangeListener = listener;
	}

	public void setMaxValue(int max) {
		maxCount = max;
	}

	public interface OnCountChangeListener {
		void onCountChange(int count);
	}
}
