/*
 * Keeps the content of a full-screen Activity above the soft keyboard by resizing the first child
 * of android.R.id.content. On every global layout pass, the listener records the child's height
 * the first time it runs and then calls adjustLayoutHeight. That method compares the visible
 * display frame with the root view's height. If more than a quarter of the root is hidden, it
 * shrinks the child to the visible height. Otherwise it restores the recorded height.
 */
package com.soldaren.common.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class SoftHideKeyBoardUtils {
	/**
	 * activity全屏显示，且底部软件盘弹出时，为避免遮挡输入文本框，Activity所在布局整体上移
	 *
	 * @param activity activity
	 */
	public static void assistActivity(Activity activity) {
		// No reference is kept; the instance lives on through the layout listener it registers,
		// and nothing removes that listener.
		new SoftHideKeyBoardUtils(activity);
	}

	private SoftHideKeyBoardUtils(Activity activity) {
		FrameLayout content = activity.findViewById(android.R.id.content);
		contentView = content.getChildAt(0);
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if (firstLayout) {
					// 记录首次布局时的高度
					originalHeight = contentView.getHeight();
					firstLayout = false;
				}

				adjustLayoutHeight();
			}
		});

		// 获取布局参数
		this.contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
	}

	private void adjustLayoutHeight() {

		int visibleFrameHeight = getVisibleFrameHeight();

		// Acting only when the visible height changes stops the requestLayout below from
		// triggering endless adjustments.
		if (visibleFrameHeight != previousVisibleHeight) {
			int screenRealHeight = contentView.getRootView().getHeight();
			int heightDifference = screenRealHeight - visibleFrameHeight;
			// Example: a root of 2000 and a visible height of 1200 give a difference of 800, which
			// is more than 500, so the height becomes 1200 plus statusBarHeight on KitKat and
			// later.
			if (heightDifference > (screenRealHeight / 4)) {
				// keyboard probably just became visible
				// 兼容性修改，适配部分手机的沉浸式状态栏
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					contentLayoutParams.height = screenRealHeight - heightDifference + statusBarHeight;
				} else {
					contentLayoutParams.height = screenRealHeight - heightDifference;
				}
			} else {
				// keyboard probably just became hidden
				contentLayoutParams.height = originalHeight;
			}

			contentView.requestLayout();
			previousVisibleHeight = visibleFrameHeight;
		}
	}

	private int getVisibleFrameHeight() {
		Rect r = new Rect();
		contentView.getWindowVisibleDisplayFrame(r);
		return r.bottom - r.top;
	}

	/**
	 * Activity内容区域的根布局
	 */
	private View contentView = null;
	private FrameLayout.LayoutParams contentLayoutParams = null;
	private int previousVisibleHeight;
	private boolean firstLayout = true;
	/**
	 * Read at construction, so ScreenUtils.init must already have run; it is 0 if the dimension
	 * lookup failed.
	 */
	private final int statusBarHeight = ScreenUtils.getStatusBarHeight();

	/**
	 * 首次布局时内容布局的高
	 */
	private int originalHeight;
}
