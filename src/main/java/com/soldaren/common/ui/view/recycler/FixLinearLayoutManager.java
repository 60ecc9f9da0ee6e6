package com.soldaren.common.ui.view.recycler;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager that survives RecyclerView's "Inconsistency detected" IndexOutOfBounds
 * errors (adapter data changed without the matching notify): the layout pass is logged and
 * skipped instead of crashing; the next notify lays the list out again.
 */
public class FixLinearLayoutManager extends LinearLayoutManager {
    private static final String TAG = "FixLinearLayoutManager";

    public FixLinearLayoutManager(Context context) {
        super(context);
    }

    public FixLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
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
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            return super.scrollHorizontallyBy(dx, recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "scrollHorizontallyBy: " + e.getMessage());
            return 0;
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
