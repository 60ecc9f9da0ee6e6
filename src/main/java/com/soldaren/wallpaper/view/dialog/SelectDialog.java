/*
 * Presents two text options and reports the tapped one through OnSelectListener before dismissing.
 * The first options entry maps to the top view and the second to the bottom view.
 */
package com.soldaren.wallpaper.view.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.soldaren.common.ui.base.dialog.BaseDialog;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.wallpaper.R;

public class SelectDialog extends BaseDialog {
	private String[] options = null;
	private OnSelectListener listener = null;
	private TextView topTv;
	private TextView bottomTv;

	public SelectDialog(@NonNull Context context, String[] options, OnSelectListener listener) {
		super(context);
		this.options = options;
		this.listener = listener;
	}

	/**
	 * Dismisses even when no listener is set; options must hold at least two entries when a
	 * listener is present.
	 */
	private void onTopClick(View v) {
		if (listener != null) {
			listener.onSelected(SelectDialog.this, options[0]);
		}
		dismiss();
	}

	private void onBottomClick(View v) {
		if (listener != null) {
			listener.onSelected(SelectDialog.this, options[1]);
		}
		dismiss();
	}

	@Override
	protected void initWindow() {
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = (int) DensityUtils.dp2px(270);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);

		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void initView() {
		topTv = findViewById(R.id.select_top_tv);
		bottomTv = findViewById(R.id.select_bottom_tv);

		// With a null array or fewer than two entries, the views keep their layout text.
		if (options != null && options.length >= 2) {
			topTv.setText(options[0]);
			bottomTv.setText(options[1]);
		}
	}

	@Override
	protected void initListener() {
		topTv.setOnClickListener((v -> onTopClick(v)));
		bottomTv.setOnClickListener((v -> onBottomClick(v)));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.wallpaperdd_dialog_select;
	}

	public interface OnSelectListener {
		void onSelected(SelectDialog dialog, String selected);
	}
}
