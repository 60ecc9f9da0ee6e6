/*
 * Changes how a nested fling reaches the app bar's default behavior. For scrolling-view targets,
 * it works out the consumed flag from the fling direction and the list's scroll position, then
 * delegates to super; other targets pass through unchanged.
 */
package com.soldaren.wallpaper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ScrollingView;

import com.google.android.material.appbar.AppBarLayout;

public final class AppBarFlingBehavior extends AppBarLayout.Behavior {

	public AppBarFlingBehavior() {
	}

	public AppBarFlingBehavior(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onNestedFling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull AppBarLayout child, @NonNull View target, float velocityX, float velocityY, boolean consumed) {

		// 只有向上快速滑动或列表不在顶部时，才视为已消费
		if (target instanceof ScrollingView) {
			ScrollingView scrollingView = (ScrollingView) target;
			// The fling counts as unconsumed only when velocityY is zero or negative while the
			// list sits at offset 0; any positive velocity, or any scrolled list, counts as
			// consumed.
			if (!(velocityY > 0 || scrollingView.computeVerticalScrollOffset() > 0)) {
				consumed = false;

			} else {
				consumed = true;
			}
		}

		return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
	}
}
