/*
 * Bottom bar for batch wallpaper selection. It shows or hides itself and relabels its set button
 * from BatchSetDataManager callbacks. Its two buttons pass the current selection to a lazily
 * created BatchSetWallpaperHelper. The manager is created in initViews, and the view subscribes to
 * it only while attached to a window. After a collect or set succeeds, the helper's listener
 * resets the manager.
 */
package com.soldaren.wallpaper.video.batch;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;

import java.util.Locale;

public class BatchSetBottomView extends RelativeLayout implements BatchSetDataManager.OnBatchSetListener {
	@BatchSetWallpaperHelper.BatchSetSrc
	public static String batchSetSrc;
	private BatchSetDataManager dataManager;
	private BatchSetWallpaperHelper wallpaperHelper;
	private TextView setWallpaperText;

	public BatchSetBottomView(Context context) {
		this(context, null);
	}

	public BatchSetBottomView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BatchSetBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		View.inflate(context, R.layout.wallpaperdd_view_batch_set_bottom_layout, this);
		initViews();
	}

	private void initViews() {
		this.setWallpaperText = findViewById(R.id.set_wallpaper_tv);

		findViewById(R.id.collect_tv).setOnClickListener(this::onCollectClick);
		findViewById(R.id.set_wallpaper_ll).setOnClickListener(this::onSetClick);

		dataManager = new BatchSetDataManager();
	}

	private void onCollectClick(View view) {
		if (dataManager != null) {
			UmengEvent.logBatchSetBottomCollectBtnClick(batchSetSrc);
			BatchSetWallpaperHelper helper = getBatchSetWallpaperHelper();
			helper.setOnSetWallpaperListener(wallpaperListener);
			helper.collectWallpaper(
					dataManager.get(),
					dataManager.getBatchSetType() == 102);
		}
	}

	/**
	 * Needs an Activity behind the view's context; without one the click does nothing and no event
	 * is logged.
	 */
	private void onSetClick(View view) {
		Context context = getContext();
		Activity activity = ActivityUtils.getActivityByContext(context);
		if (activity == null) {
			return;
		}

		if (dataManager != null) {
			UmengEvent.logBatchSetBottomSetBtnClick(batchSetSrc);
			BatchSetWallpaperHelper helper = getBatchSetWallpaperHelper();
			helper.setOnSetWallpaperListener(wallpaperListener);
			helper.setWallpaper(
					activity,
					dataManager.get(),
					dataManager.getBatchSetType() == 102,
					batchSetSrc);
		}
	}

	public BatchSetDataManager getBatchSetDataManager() {
		return dataManager;
	}

	/**
	 * Created on first use and reused; both click handlers give it the same listener before
	 * acting.
	 */
	public BatchSetWallpaperHelper getBatchSetWallpaperHelper() {
		if (wallpaperHelper == null) {
			wallpaperHelper = new BatchSetWallpaperHelper();
		}

		return wallpaperHelper;
	}

	@Override
	protected void onAttachedToWindow() {
		// Subscribing on attach and unsubscribing on detach stops the manager from calling back
		// into a detached view.
		super.onAttachedToWindow();

		if (dataManager != null) {
			dataManager.addBatchSetListener(this);
		}
	}

	@Override
	public void onBatchBottomViewVisible(boolean visible) {
		setVisibility(visible ? VISIBLE : GONE);
	}

	@Override
	public void onBatchSelectCountChange(int count) {
		if (setWallpaperText == null) {
			return;
		}
		if (count > 0) {
			setWallpaperText.setText(String.format(Locale.getDefault(), "设壁纸 (%1$d)", count));
		} else {
			setWallpaperText.setText("设壁纸");
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (dataManager != null) {
			dataManager.removeBatchSetListener(this);
		}
	}

	/**
	 * Clears the selection after a successful collect or set.
	 */
	private final BatchSetWallpaperHelper.OnSetWallpaperListener wallpaperListener = new BatchSetWallpaperHelper.OnSetWallpaperListener() {
		@Override
		public void onCollectWallpaperSuccess() {
			if (dataManager != null) {
				dataManager.reset();
			}
		}

		@Override
		public void onSetWallpaperSuccess() {
			if (dataManager != null) {
				dataManager.reset();
			}
		}
	};

}
