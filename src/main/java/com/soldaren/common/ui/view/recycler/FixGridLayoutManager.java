package com.soldaren.common.ui.view.recycler;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A GridLayoutManager that survives RecyclerView's "Inconsistency detected" IndexOutOfBounds
 * errors (adapter data changed without the matching notify): the layout pass is logged and
 * skipped instead of crashing; the next notify lays the grid out again.
 */
public class FixGridLayoutManager extends GridLayoutManager {
    private static final String TAG = "FixGridLayoutManager";

    public FixGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public FixGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "onLayoutChildren: " + e.getMessage());
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            return super.scrollVerticallyBy(dy, recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "scrollVerticallyBy: " + e.getMessage());
            return 0;
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
