package com.soldaren.common.ui.view.recycler;

import android.content.Context;

/**
 * The name some callers use for {@link FixGridLayoutManager}: the same layout manager.
 */
public class SafeGridLayoutManager extends FixGridLayoutManager {

    public SafeGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public SafeGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
