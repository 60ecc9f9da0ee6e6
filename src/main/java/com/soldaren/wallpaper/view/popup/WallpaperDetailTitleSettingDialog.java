package com.soldaren.wallpaper.view.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.soldaren.common.ui.base.popup.BasePopupWindow;
import com.soldaren.common.utils.DensityUtils;

/**
 * 旧版壁纸详情页标题栏的设置菜单：系统设置壁纸、设置滚屏壁纸、预览。
 * 点击某项时回调对应的监听，由调用方决定是否关闭菜单。
 */
public class WallpaperDetailTitleSettingDialog extends BasePopupWindow {

	public interface OnItemClickListener {
		void onClick(WallpaperDetailTitleSettingDialog dialog);
	}

	private WallpaperDetailTitleSettingDialog(Builder builder) {
		super(builder.activity);

		LinearLayout menu = new LinearLayout(builder.activity);
		menu.setOrientation(LinearLayout.VERTICAL);
		menu.setBackgroundColor(Color.WHITE);
		addItem(menu, "系统设置壁纸", builder.systemSettingListener);
		addItem(menu, "设置滚屏壁纸", builder.scrollScreenListener);
		addItem(menu, "预览", builder.previewListener);

		setContentView(menu);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable());
	}

	private void addItem(LinearLayout menu, String text, OnItemClickListener listener) {
		TextView item = new TextView(menu.getContext());
		item.setText(text);
		item.setTextColor(Color.BLACK);
		item.setGravity(Gravity.CENTER_VERTICAL);
		int padding = (int) DensityUtils.dp2px(12.0f);
		item.setPadding(padding, padding, padding, padding);
		item.setOnClickListener(v -> {
			if (listener != null) {
				listener.onClick(this);
			} else {
				dismiss();
			}
		});
		menu.addView(item);
	}

	public static final class Builder {
		private final Activity activity;
		private OnItemClickListener systemSettingListener;
		private OnItemClickListener scrollScreenListener;
		private OnItemClickListener previewListener;

		public Builder(@NonNull Activity activity) {
			this.activity = activity;
		}

		public Builder setOnSystemSettingClickListener(OnItemClickListener listener) {
			systemSettingListener = listener;
			return this;
		}

		public Builder setOnSetScrollScreenWallpaperClickListener(OnItemClickListener listener) {
			scrollScreenListener = listener;
			return this;
		}

		public Builder setOnPreviewClickListener(OnItemClickListener listener) {
			previewListener = listener;
			return this;
		}

		public WallpaperDetailTitleSettingDialog create() {
			return new WallpaperDetailTitleSettingDialog(this);
		}
	}
}
