/*
 * Base fragment that binds a data list and a CommonAdapter to a RecyclerView inside a StateLayout,
 * switching between loading, content, empty and failed views as the list reports progress.
 * onCreateView gets the list, inflates the layout and finds the views, then initListViews
 * registers onListUpdate on a MelnodexList and wires pull-to-refresh, load-more and retry clicks
 * back to that list. onListUpdate routes each status code to success, failure or begin-load
 * handlers that subclasses may override. Fetching, refreshing and retrying act only on a
 * MelnodexList; any other AdapterData is shown but never fetched here. onDestroyView detaches the
 * listener and clears the view references.
 */
package com.soldaren.common.ui.base;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldaren.common.R;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.IMelnodexListListener;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.ui.adapter.AdapterData;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.adapter.LoadMoreView;
import com.soldaren.common.ui.adapter.SimpleLoadMoreView;
import com.soldaren.common.ui.view.RefreshWrapper;
import com.soldaren.common.ui.view.StateLayout;
import com.soldaren.common.ui.view.recycler.SafeLinearLayoutManager;
import com.soldaren.common.utils.RVScrollHelper;
import com.soldaren.common.utils.ToastUtils;

/**
 * Log tag: BaseListFragment
 * 1. 管理 RV 列表的刷新
 * 2. 管理 RV 列表的加载更多
 * 3. 管理 RV 列表的空视图
 * 4. 管理 RV 列表的错误视图
 */
public abstract class BaseListV2Fragment<L extends AdapterData, A extends CommonAdapter> extends BaseFragment {
	private final static String TAG = "BaseListFragment";
	/**
	 * 一些公用的 View
	 */
	protected View mView;

	/**
	 * Source of the rows, taken from getList in onCreateView; set to null in onDestroyView, which
	 * makes onListUpdate and the load-more and retry callbacks return early.
	 */
	protected L mList;

	protected SwipeRefreshLayout mListSRL;
	protected StateLayout mStateLayout;
	protected RecyclerView mListRv;
	protected RefreshWrapper mRefreshWrapper;

	/**
	 * adapter
	 */
	protected A mAdapter;
	/**
	 * Optional ad helper from getAdapterNativeAd; when present it is handed to the adapter,
	 * resumed in onResume and destroyed in onDestroyView.
	 */
	protected IAdapterNativeAd mAdapterNativeAd;
	/**
	 * A view given through setLoadMoreView before initListViews is kept; otherwise a
	 * SimpleLoadMoreView is created, and only when isCanLoadMore is true.
	 */
	protected LoadMoreView mLoadMoreView;
	/**
	 * Set through setLayoutManager before initListViews to replace the default
	 * SafeLinearLayoutManager; it is attached only when the RecyclerView has no layout manager
	 * yet.
	 */
	protected RecyclerView.LayoutManager mLayoutManager;
	protected RecyclerView.ItemDecoration mItemDecoration;
	/**
	 * Built once per fragment instance and kept across view recreation, so addListener and
	 * removeListener receive the same object.
	 */
	private IMelnodexListListener mListListener;

	/**
	 * Zero means no refresh has succeeded yet, so the first success shows no toast and later ones
	 * show the refresh-success toast; reset to zero in onDestroyView.
	 */
	protected long mLastRefreshTime;

	/**
	 * Exists only when the layout manager is a LinearLayoutManager; scrollToTopRefresh falls back
	 * to the layout manager when this is null.
	 */
	protected RVScrollHelper mRVScrollHelper;
	
	/*
	 * 监听类，当list内容发生变化时，则更新界面
	 */
	protected void onListUpdate(MelnodexList melnodexList, int code) {
		// Updates can still arrive when a field is null, for example after onDestroyView has
		// cleared mList and mAdapter, so they are dropped.
		if (null == mListSRL || null == mList || null == mAdapter || null == mStateLayout) {
			// return and do nothing
			return;
		}

		switch (code) {
			case MelnodexList.MESSAGE_SUCCESS_RETRIEVE_DATA:
				// 刷新成功
				onSuccessRetrieveData(false);
				break;
			case MelnodexList.MESSAGE_BEGIN_LOAD_LIST:
				onBeginLoadList();
				break;
			case MelnodexList.MESSAGE_FAIL_RETRIEVE_DATA:
				// 获取列表异常
				onFailRetrieveData(false);
				break;
			case MelnodexList.MESSAGE_FAIL_RETRIEVE_MORE_DATA:
				onFailRetrieveData(true);
				break;
			case MelnodexList.MESSAGE_SUCCESS_RETRIEVE_MORE_DATA:
				onSuccessRetrieveData(true);
				break;
			// Every code other than the five above goes to onSpecificListUpdate, which by default
			// stops the spinner and redraws.
			default:
				onSpecificListUpdate(melnodexList, code);
				break;
		}
	}

	@Override
	@Nullable
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The list is required before anything is inflated; a null list fails fast with a
		// RuntimeException.
		mList = getList();
		if (mList == null) {
			throw new RuntimeException("BaseListFragment：list can not be null");
		}
		mView = inflater.inflate(getLayoutId(), container, false);
		mStateLayout = mView.findViewById(R.id.list_state_layout);
		mListSRL = mView.findViewById(R.id.list_srl);
		mListRv = mView.findViewById(R.id.list_rv);
		// Only the RecyclerView and StateLayout are required; mListSRL is passed to RefreshWrapper
		// as found.
		if (mListRv == null || mStateLayout == null) {
			throw new RuntimeException("your layout must be include common_base_list");
		}
		// Adapter and ad are fetched before initViews so subclass setup can use them, and
		// initViews runs before initListViews so a layout manager, decoration or load-more view
		// set there is picked up.
		mAdapter = getAdapter();
		mAdapterNativeAd = getAdapterNativeAd();
		initViews();
		initListViews();
		return mView;
	}

	/**
	 * you can override this method
	 */
	protected void initViews() {

	}

	/**
	 * you must override this method, the layout must include common_base_list
	 *
	 * @return layout id
	 */
	protected abstract int getLayoutId();

	/**
	 * 由子类实现，返回数据
	 *
	 * @return list 数据
	 */
	protected abstract L getList();

	/**
	 * 由子类实现，返回 adapter
	 *
	 * @return RecyclerView Adapter
	 */
	protected abstract A getAdapter();

	/**
	 * 由子类实现，返回广告
	 *
	 * @return nullable
	 */
	protected abstract IAdapterNativeAd getAdapterNativeAd();

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removing the listener added in initListViews stops the list calling back into this
		// fragment once its view is gone.
		if (null != mList && mList instanceof MelnodexList) {
			((MelnodexList) mList).removeListener(mListListener);
		}
		mList = null;
		mAdapter = null;
		mLayoutManager = null;
		mItemDecoration = null;
		mLastRefreshTime = 0;
		if (mAdapterNativeAd != null) {
			mAdapterNativeAd.onDestroy();
			mAdapterNativeAd = null;
		}

		if (mRVScrollHelper != null) {
			mRVScrollHelper.removeScrollListener();
			mRVScrollHelper = null;
		}

		mView = null;
		mListRv = null;
		mStateLayout = null;
		mLoadMoreView = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mAdapterNativeAd != null) {
			mAdapterNativeAd.onResume();
		}
	}

	/**
	 * 初始化列表相关的 View、监听、刷新与加载更多
	 */
	protected void initListViews() {
		if (mList instanceof MelnodexList && mListListener == null) {
			mListListener = this::onListUpdate;
		}

		if (mList instanceof MelnodexList) {
			((MelnodexList) mList).addListener(mListListener);
		}

		// 设置 adapter click
		mAdapter.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
				BaseListV2Fragment.this.onItemClick(view, viewHolder, position);
			}

			@Override
			public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
				return BaseListV2Fragment.this.onItemLongClick(view, holder, position);
			}
		});

		if (mAdapterNativeAd != null) {
			mAdapter.setWallpaperddNativeAd(mAdapterNativeAd);
		}

		mRefreshWrapper = new RefreshWrapper(mListSRL);
		// Pull-to-refresh goes through startRefreshing, which also stops the spinner when the list
		// cannot refresh.
		if (isCanRefresh()) {
			mRefreshWrapper.setEnabled(true);
			mRefreshWrapper.setOnRefreshListener(this::startRefreshing);
		} else {
			mRefreshWrapper.setEnabled(false);
			mRefreshWrapper.setOnRefreshListener(null);
		}

		// The footer starts from the list's hasMoreData; a list that is not a MelnodexList never
		// shows more to load.
		if (isCanLoadMore()) {
			mAdapter.setOnLoadMoreListener(() -> {
				// The adapter can ask for more after onDestroyView has cleared mList, so the
				// request is ignored then.
				if (mList == null) {
					return;
				}
				onLoadMoreRequested();
			});
			if (mLoadMoreView == null) {
				mLoadMoreView = new SimpleLoadMoreView();
			}
			mAdapter.setLoadMoreView(mLoadMoreView);

			if (mList instanceof MelnodexList) {
				mAdapter.setHasMoreData(((MelnodexList) mList).hasMoreData());
			} else {
				mAdapter.setHasMoreData(false);
			}
		}

		if (mLayoutManager == null) {
			mLayoutManager = new SafeLinearLayoutManager(mActivity);
		}

		// A layout manager already attached, for example from the XML, is left in place.
		if (mListRv.getLayoutManager() == null) {
			mListRv.setLayoutManager(mLayoutManager);
		}

		if (mItemDecoration != null) {
			mListRv.addItemDecoration(mItemDecoration);
		}

		mListRv.setAdapter(mAdapter);

		if (mLayoutManager instanceof LinearLayoutManager) {
			mRVScrollHelper = new RVScrollHelper(mListRv, (LinearLayoutManager) mLayoutManager);
		}

		// The failed view shows getFailedText, empty by default, and a tap on it retries through
		// onLoadMoreFailedClick.
		mStateLayout.setFailedText(getFailedText());
		mStateLayout.setOnFailedClickListener(view -> {
			if (mList == null) {
				return;
			}
			onLoadMoreFailedClick();
		});
	}

	/**
	 * 子类实现，是否支持刷新
	 *
	 * @return 是否支持刷新
	 */
	protected abstract boolean isCanRefresh();

	/**
	 * 子类实现，是否支持加载更多
	 *
	 * @return 是否支持加载更多
	 */
	protected abstract boolean isCanLoadMore();

	/**
	 * 子类实现
	 *
	 * @param view     点击的 view
	 * @param holder   viewHolder
	 * @param position position
	 */
	protected void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {

	}

	/**
	 * 子类实现
	 *
	 * @param view     点击的 view
	 * @param holder   viewHolder
	 * @param position position
	 * @return 是否已处理长按
	 */
	protected boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
		return false;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		onActivityCreatedRetrieveData();
	}

	protected void onActivityCreatedRetrieveData() {
		// Lists that are not a MelnodexList are not fetched and the StateLayout is left unchanged
		// here.
		if (!(mList instanceof MelnodexList)) {
			return;
		}
		// An empty list starts a fetch behind the loading view; a list that still holds rows, for
		// example when the view is recreated, is shown at once with its current hasMoreData.
		if (mList.getListSize() == 0) {
			((MelnodexList) mList).retrieveData();
			mStateLayout.showLoadingView();
		} else {
			mAdapter.setHasMoreData(((MelnodexList) mList).hasMoreData());
			mAdapter.notifyDataSetChanged();
			mStateLayout.showContentView();
		}
	}

	protected boolean isEmpty() {
		return mList.getListSize() == 0;
	}

	/**
	 * 开始尝试拉取数据
	 * 没有缓存数据显示 LoadingView，有缓存数据显示 ContentView。
	 */
	protected void onBeginLoadList() {
		// With cached rows, the rows stay visible while loading instead of the loading view.
		if (isEmpty()) {
			onBeginLoadListForListEmpty();
		} else {
			mStateLayout.showContentView();
		}
	}

	/**
	 * 开始尝试拉取数据，没有缓存数据显示 loading 界面。
	 */
	protected void onBeginLoadListForListEmpty() {
		// 显示Bar
		mStateLayout.showLoadingView();
	}

	protected void onSpecificListUpdate(MelnodexList melnodexList, int code) {
		mRefreshWrapper.stopRefreshing();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 拉取数据失败，有缓存数据显示 ContentView 及错误 Toast，无缓存数据显示失败界面。
	 *
	 * @param loadMore 是否是加载更多（{@code true} 加载更多，{@code false} 刷新）。
	 */
	protected void onFailRetrieveData(boolean loadMore) {
		mRefreshWrapper.stopRefreshing();
		// With rows on screen a failure keeps them visible: a load-more failure marks the footer
		// failed, while a refresh failure shows a toast through onFailRetrieveDataForList.
		if (isEmpty()) {
			onFailRetrieveDataForListEmpty();
		} else {
			mStateLayout.showContentView();
			if (loadMore) {
				// 上拉加载失败
				mAdapter.loadMoreFail();
			} else {
				onFailRetrieveDataForList();
			}
		}
	}

	protected String getFailedText() {
		return "";
	}

	protected void onFailRetrieveDataForList() {
		ToastUtils.showShort("加载数据失败");
	}

	protected void onFailRetrieveDataForListEmpty() {
		mStateLayout.showFailedView();
	}

	/**
	 * 拉取数据成功，如果数据非空显示 ContentView，如果数据为空显示空数据界面（需要设置空数据界面，默认不显示）。
	 *
	 * @param loadMore 是否是加载更多（{@code true} 加载更多，{@code false} 刷新）。
	 */
	protected void onSuccessRetrieveData(boolean loadMore) {
		mRefreshWrapper.stopRefreshing();
		// hasMoreData is updated before the footer completes, so the footer knows whether to offer
		// another page.
		if (mList instanceof MelnodexList) {
			// Set has more item
			mAdapter.setHasMoreData(((MelnodexList) mList).hasMoreData());
		}

		if (isEmpty()) {
			onSuccessRetrieveDataForListEmpty();
		} else {
			mStateLayout.showContentView();
			if (loadMore) {
				DDLog.d(TAG, "onSuccessRetrieveData: loadMoreComplete");
				mAdapter.loadMoreComplete();
			} else {
				// A refresh-success toast appears only after an earlier success, e.g. the initial
				// load sets the time silently and a later pull shows the toast.
				if (mLastRefreshTime > 0) {
					ToastUtils.showShort("刷新成功");
				}
				DDLog.d(TAG, "onSuccessRetrieveData: notifyDataSetChanged");
				mLastRefreshTime = System.currentTimeMillis();
				mAdapter.notifyDataSetChanged();
				// After a refresh the list jumps back to the first row, since the old scroll
				// position may no longer match the new rows.
				if (null != mListRv) {
					DDLog.d(TAG, "onSuccessRetrieveData: scrollToPosition(0)");
					mListRv.scrollToPosition(0);
				}
			}
		}
	}

	protected void onSuccessRetrieveDataForListEmpty() {
		mStateLayout.showEmptyView();
	}

	protected final void startRefreshing() {
		// Only a MelnodexList can refresh. Stop the spinner here so the pull gesture does not leave
		// it spinning.
		if (!(mList instanceof MelnodexList)) {
			if (mRefreshWrapper != null) {
				mRefreshWrapper.stopRefreshing();
			}
			return;
		}
		// A forced retrieval already running is not started a second time.
		if (((MelnodexList) mList).isForceRetrieving()) {
			return;
		}
		onRefresh();
	}

	protected void onRefresh() {
		if (mList instanceof MelnodexList) {
			((MelnodexList) mList).forceRetrieveData();
		}
	}
	
	protected void onLoadMoreRequested() {
		// A load-more request fetches only when the list reports more data and no retrieval is
		// already running, so repeated footer triggers do not stack requests.
		if (mList instanceof MelnodexList
				&& ((MelnodexList) mList).hasMoreData()
				&& !((MelnodexList) mList).isRetrieving()) {
			((MelnodexList) mList).retrieveData();
		}
	}

	/**
	 * The retry from the failed view calls retrieveData with no hasMoreData or isRetrieving check.
	 */
	protected void onLoadMoreFailedClick() {
		if (mList instanceof MelnodexList) {
			((MelnodexList) mList).retrieveData();
		}
	}

	/**
	 * RV 想用自定义的布局，子类可以设置
	 *
	 * @param layoutManager layoutManager
	 */
	protected void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
		mLayoutManager = layoutManager;
	}

	/**
	 * Only one decoration is kept: a later call replaces the earlier one, and it is added to the
	 * RecyclerView only in initListViews.
	 */
	protected void addItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
		mItemDecoration = itemDecoration;
	}

	public void setLoadMoreView(LoadMoreView loadMoreView) {
		mLoadMoreView = loadMoreView;
	}

	/**
	 * 设置列表为空时的显示内容。
	 *
	 * @param emptyView 要显示的空数据界面。
	 */
	public void setEmptyView(View emptyView) {
		// mStateLayout exists only between onCreateView and onDestroyView; it is set to null
		// there, so this must be called in that window.
		mStateLayout.setEmptyView(emptyView);
	}

	/**
	 * scroll to list top, or refresh if already at top
	 */
	protected void scrollToTopRefresh() {
		if (null != mListRv) {
			// if not move to top
			if (mListRv.canScrollVertically(-1)) {
				if (null != mRVScrollHelper) {
					mRVScrollHelper.moveToPosition(0);
					return;
				} else if (null != mLayoutManager) {
					mLayoutManager.scrollToPosition(0);
					return;
				}
			}
		}

		if (mRefreshWrapper != null) {
			mRefreshWrapper.startRefreshing();
		}
	}

}
