package com.soldaren.common.ui.view.recycler;

import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * A StaggeredGridLayoutManager that survives RecyclerView's "Inconsistency detected"
 * IndexOutOfBounds errors: the layout pass is logged and skipped instead of crashing.
 */
public class FixStaggeredGridLayoutManager extends StaggeredGridLayoutManager {
    private static final String TAG = "FixStaggeredGridLM";

    public FixStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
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
}
