package com.soldaren.common.ui.view.recycler;

import android.content.Context;

/**
 * The name some callers use for {@link FixLinearLayoutManager}: the same layout manager.
 */
public class SafeLinearLayoutManager extends FixLinearLayoutManager {

    public SafeLinearLayoutManager(Context context) {
        super(context);
    }

    public SafeLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
