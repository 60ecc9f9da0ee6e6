/*
 * Calls onLoadMore when scrolling nears the end of the loaded items, at most once per growth of
 * the item count. Each scroll reads the visible child count, the total count and the first visible
 * position. isLoading blocks triggering until the total exceeds the count last recorded.
 * clearLoadingStatus zeroes the counters and clears the flag, so the next scroll may trigger
 * again.
 */
package com.soldaren.common.ui.view.recycler;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public abstract class LoadMoreOnScrollListener extends RecyclerView.OnScrollListener {
    private int previousTotalItemCount = 0;
    /**
     * Because it starts true, the first scroll with items records their count and then may trigger
     * in the same call.
     */
    private boolean isLoading = true;
    private int visibleItemCount;
    private int totalItemCount;
    private int firstVisibleItem;

    private RecyclerView.LayoutManager layoutManager;

    public LoadMoreOnScrollListener(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void clearLoadingStatus(boolean isSucc) {
        this.totalItemCount = 0;
        this.previousTotalItemCount = 0;
        this.visibleItemCount = 0;
        this.firstVisibleItem = 0;
        this.isLoading = false;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = layoutManager.getItemCount();

        if (layoutManager instanceof LinearLayoutManager) {
            firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (layoutManager instanceof GridLayoutManager) {
            firstVisibleItem = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] firstPos = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
            // A staggered grid uses the first span's position, or -1 when no position is returned.
            if (firstPos.length > 0) {
                firstVisibleItem = firstPos[0];
            } else {
                firstVisibleItem = -1;
            }
        }

        if (isLoading) {
            if (totalItemCount > previousTotalItemCount) {
                isLoading = false;
                previousTotalItemCount = totalItemCount;
            }
        }
        // With a total of 20 and 8 visible, this triggers once the first visible position reaches
        // 12.
        if (!isLoading && (totalItemCount - visibleItemCount <= firstVisibleItem)) {
            onLoadMore();
            isLoading = true;
        }
    }

    public abstract void onLoadMore();
}
