/*
 * A one-row vlayout footer that drives paging. When the footer is bound, it asks the listener for
 * the next page. The caller then reports back through loadMoreComplete or loadMoreFail. The
 * loading flag and the footer view's status code are shared by binding, the click retry and those
 * two callbacks. Binding starts a new request only while loading is false.
 */
package com.soldaren.common.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;

public class VLayoutLoadMoreAdapter extends DelegateAdapter.Adapter<ViewHolder> {
	private static final int LOAD_MORE_ITEM_VIEW_TYPE = Integer.MAX_VALUE - 3;

	private Context context;
	private boolean loading = false;
	private boolean hasMore = false;
	private OnLoadMoreListener loadMoreListener;
	private LoadMoreView loadMoreView;

	public VLayoutLoadMoreAdapter(Context context) {
		this.context = context;
		loadMoreView = new SimpleLoadMoreView();
	}

	public boolean isLoading() {
		return loading;
	}

	/**
	 * Clears loading and sets status 1 when more pages remain, or 4 when none remain. Only status
	 * 1 lets the next bind of the footer start another request.
	 */
	public void loadMoreComplete(boolean hasMore) {
		this.hasMore = hasMore;
		loading = false;
		if (loadMoreView != null) {
			if (hasMore) {
				loadMoreView.setLoadMoreStatus(1);
			} else {
				loadMoreView.setLoadMoreStatus(4);
			}
		}
	}

	public void loadMoreFail() {
		loading = false;
		if (loadMoreView != null) {
			loadMoreView.setLoadMoreStatus(3);
		}
	}

	@Override
	public LayoutHelper onCreateLayoutHelper() {
		return new LinearLayoutHelper();
	}

	public void setLoadMoreView(LoadMoreView loadMoreView) {
		this.loadMoreView = loadMoreView;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// Acts only when idle and the status is 1 or 2. With more pages it sets loading and status
		// 2 before calling out, so a rebind during the load does nothing. The listener is skipped
		// while it reports refreshing, yet loading stays true until loadMoreComplete or
		// loadMoreFail is called.
		if (!loading && loadMoreView != null
				&& (loadMoreView.getLoadMoreStatus() == 2 || loadMoreView.getLoadMoreStatus() == 1)) {
			if (hasMore) {
				loading = true;
				loadMoreView.setLoadMoreStatus(2);
				if (loadMoreListener != null && !loadMoreListener.isRefreshing()) {
					loadMoreListener.onLoadMoreRequested();
				}
			} else {
				loadMoreView.setLoadMoreStatus(4);
			}
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ViewHolder viewHolder = ViewHolder.createViewHolder(parent.getContext(), loadMoreView.createView(parent.getContext(), parent));
		// A tap retries only from status 3, which loadMoreFail sets. The tap does not check the
		// loading flag.
		viewHolder.itemView.setOnClickListener(view -> {
			if (loadMoreListener != null && !loadMoreListener.isRefreshing() && loadMoreView.getLoadMoreStatus() == 3) {
				loading = true;
				loadMoreView.setLoadMoreStatus(2);
				loadMoreListener.onLoadMoreRequested();
			}
		});
		return viewHolder;
	}

	@Override
	public int getItemCount() {
		// The footer row is always present. Status 4 is shown on that row rather than removing it.
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return LOAD_MORE_ITEM_VIEW_TYPE;
	}

	public interface OnLoadMoreListener {
		void onLoadMoreRequested();

		boolean isRefreshing();
	}
}
