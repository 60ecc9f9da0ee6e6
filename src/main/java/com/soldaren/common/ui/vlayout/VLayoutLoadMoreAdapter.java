/*
 * Provides a vlayout section of a single footer row that drives paging through a LoadMoreView
 * status. Binding the footer while it is idle or loading, and with no request in flight, starts a
 * load: it marks the footer ended if there is no more data, or otherwise sets it to loading and
 * calls the listener unless that listener reports a refresh. The caller ends each request with
 * loadMoreComplete or loadMoreFail, which clear mIsLoading so the next bind can trigger again.
 * Tapping the footer retries only while it shows the fail status. release hands cleanup to the
 * listener and drops it.
 */
package com.soldaren.common.ui.vlayout;

import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.soldaren.common.ui.adapter.LoadMoreView;
import com.soldaren.common.ui.adapter.SimpleLoadMoreView;
import com.soldaren.common.ui.adapter.ViewHolder;

public class VLayoutLoadMoreAdapter extends DelegateAdapter.Adapter<ViewHolder> {

    /**
     * The only view type this adapter reports, chosen as a large value to stay apart from list
     * item types.
     */
    public static final int ITEM_TYPE_LOAD_MORE = 0x7FFFFFFC;

    // load more view status values: 1 default, 2 loading, 3 fail, 4 end
    private OnLoadMoreListener mLoadMoreListener;
    private LoadMoreView mLoadMoreView;

    private boolean mIsLoading = false;
    /**
     * Starts false, so a first bind with status 1 or 2 sets the footer to ended without a request
     * until loadMoreComplete(true) is called.
     */
    private boolean mHasMore = false;

    public VLayoutLoadMoreAdapter() {
        this(null);
    }

    public VLayoutLoadMoreAdapter(LoadMoreView loadMoreView) {
        if (loadMoreView == null) {
            // A SimpleLoadMoreView is used when no view is given, so mLoadMoreView starts
            // non-null.
            mLoadMoreView = new SimpleLoadMoreView();
        } else {
            mLoadMoreView = loadMoreView;
        }
    }

    /**
     * Test if the adapter is loading more data
     */
    @SuppressWarnings("WeakerAccess")
    public boolean isLoading() {
        return mIsLoading;
    }

    /**
     * load more complete.
     */
    public void loadMoreComplete(boolean hasMore) {
        // Also records whether more pages exist, which the next bind checks before requesting.
        mHasMore = hasMore;
        mIsLoading = false;
        if (mLoadMoreView != null) {
            if (hasMore) {
                mLoadMoreView.setLoadMoreStatus(1);
            } else {
                mLoadMoreView.setLoadMoreStatus(4);
            }
        }
    }

    /**
     * this is show load more error
     */
    public void loadMoreFail() {
        // mHasMore is left unchanged, so after a tap retry the previous answer still applies.
        mIsLoading = false;
        if (mLoadMoreView != null) {
            mLoadMoreView.setLoadMoreStatus(3);
        }
    }

    private void onLoadMoreClick(View v) {
        // The retry runs only from the fail status (3) and not during a refresh. It sets the same
        // loading flags as a bind-triggered load.
        if (mLoadMoreListener != null && !mLoadMoreListener.isRefreshing() && mLoadMoreView.getLoadMoreStatus() == 3) {
            mIsLoading = true;
            mLoadMoreView.setLoadMoreStatus(2);

            mLoadMoreListener.onLoadMoreRequested();
        }
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // A new helper is returned on each call, so the footer is laid out as a single linear row.
        return new LinearLayoutHelper();
    }

    public void release() {
        if (mLoadMoreListener != null) {
            // The listener is dropped after release, so later binds and taps call nothing.
            mLoadMoreListener.release();
            mLoadMoreListener = null;
        }
    }

    public void setLoadMoreView(LoadMoreView loadMoreView) {
        mLoadMoreView = loadMoreView;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        mLoadMoreListener = loadMoreListener;
    }

    @Override
    public int getItemCount() {
        // Always exactly one row, the footer.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return ITEM_TYPE_LOAD_MORE;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Binds while a request is in flight, or in the fail or ended status, do nothing, which
        // keeps one request at a time.
        if (!mIsLoading && mLoadMoreView != null
                && (mLoadMoreView.getLoadMoreStatus() == 2 || mLoadMoreView.getLoadMoreStatus() == 1)) {
            if (!mHasMore) {
                mLoadMoreView.setLoadMoreStatus(4);
                return;
            }

            mIsLoading = true;
            mLoadMoreView.setLoadMoreStatus(2);

            // Even when the request is skipped, mIsLoading stays true and the status stays loading
            // until loadMoreComplete or loadMoreFail is called.
            if (mLoadMoreListener != null && !mLoadMoreListener.isRefreshing()) {
                mLoadMoreListener.onLoadMoreRequested();
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The footer view comes from the current LoadMoreView, and a tap on it goes to
        // onLoadMoreClick.
        ViewHolder holder = ViewHolder.createViewHolder(parent.getContext(), mLoadMoreView.createView(parent.getContext(), parent));
        holder.itemView.setOnClickListener(this::onLoadMoreClick);
        return holder;
    }

    public interface OnLoadMoreListener {
        void onLoadMoreRequested();

        void release();

        boolean isRefreshing();
    }
}
