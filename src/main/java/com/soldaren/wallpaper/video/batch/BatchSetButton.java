/*
 * Toggle button for batch selection: switchState(true) shows a cancel label and hides the icon,
 * and false restores the default label and icon.
 */
package com.soldaren.wallpaper.video.batch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaren.wallpaper.R;

public class BatchSetButton extends RelativeLayout {

	private ImageView iconView;
	private TextView titleView;

	public BatchSetButton(Context context) {
		this(context, null);
	}

	public BatchSetButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BatchSetButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		View.inflate(context, R.layout.wallpaperdd_view_batch_set_button, this);
		initViews();
	}

	private void initViews() {
		iconView = findViewById(R.id.set_wallpaper_iv);
		titleView = findViewById(R.id.set_wallpaper_tv);
		// The same default label that switchState(false) restores.
		titleView.setText("批量设壁纸");
	}

	public void switchState(boolean cancel) {
		// Does nothing if either view was not found in the inflated layout.
		if (iconView == null || titleView == null) {
			return;
		}

		if (cancel) {
			titleView.setText("取消");
			iconView.setVisibility(View.GONE);
		} else {
			titleView.setText("批量设壁纸");
			iconView.setVisibility(View.VISIBLE);
		}
	}

}
