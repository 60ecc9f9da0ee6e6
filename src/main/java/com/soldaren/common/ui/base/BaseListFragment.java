/*
 * Shows a list of type L in a RecyclerView, with pull-to-refresh, a load-more footer, a loading
 * spinner, a failure/no-network page and an empty page. onCreateView asks the subclass for the
 * list, adapter and native ad, finds the views, runs initViews and then initListViews to wire them
 * together. When the list is a MelnodexList, onListUpdate is registered on it, and the list's
 * update messages then decide which of these views is shown. The first retrieve runs through
 * tryLoadData from onActivityCreated or setUserVisibleHint, at most once per view. onDestroyView
 * unregisters the listener and clears every reference, which is why the callbacks check for null.
 */
package com.soldaren.common.ui.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.soldaren.common.R;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.IMelnodexListListener;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.ui.adapter.AdapterData;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.adapter.LoadMoreView;
import com.soldaren.common.ui.adapter.SimpleLoadMoreView;
import com.soldaren.common.ui.view.recycler.FixLinearLayoutManager;
import com.soldaren.common.utils.NetUtils;
import com.soldaren.common.utils.RVScrollHelper;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;

public abstract class BaseListFragment<L extends AdapterData, A extends CommonAdapter> extends BaseFragment
{
    private final static String TAG = "BaseListFragment";

    protected View mView;
    /**
     * Comes from getList in onCreateView and must not be null there. Only MelnodexList instances
     * are listened to and asked for data; other types are shown as they are.
     */
    protected L mList;
    protected SwipeRefreshLayout mListSRL;// 下拉刷新的控件
    protected RecyclerView mListRv;
    //主要用于“重新请求数据”的功能 失败、无网
    protected View mListFailedView;// 加载失败或无网的界面
    private ImageView mListFailedViewIv; // 加载失败或无网的界面中的图片
    private TextView mListFailedViewTv; // 加载失败或无网的界面中的文字显示
    protected ProgressBar mListLoadingPb;//加载进度条
    protected FrameLayout mEmptyFl;
    protected View mEmptyView;   //若设置此View则在列表为空时显示
    protected A mAdapter;
    protected IAdapterNativeAd mAdapterNativeAd;//RV [头部] 或 [item自带] 的广告
    protected LoadMoreView mLoadMoreView;
    protected RecyclerView.LayoutManager mLayoutManager;
    protected RecyclerView.ItemDecoration mItemDecoration;
    /**
     * Created once and reused, so the removeListener call in onDestroyView gets the same reference
     * that was added.
     */
    private IMelnodexListListener mListener;
    protected RVScrollHelper mRVScrollHelper;
    /**
     * Stays 0 until the first successful non-load-more retrieve. Read by onSuccessRetrieveData to
     * skip the success toast on the first load, and by startRefreshing to throttle pulls within 5
     * seconds; reset to 0 in onDestroyView.
     */
    protected long mLastRefreshTime;// 上次刷新时间

    /**
     * Both flags are reset in onDestroyView, so a recreated view runs its initial retrieve again.
     */
    protected boolean isViewCreated;// 判断视图是否创建完毕
    protected boolean isDataLoaded;// 判断数据是否加载完毕

    /**
     * @param itemDecoration 仅在 {@link #initListViews()} 有效
     */
    protected void addItemDecoration(RecyclerView.ItemDecoration itemDecoration)
    {
        // Only stored here. initListViews adds it to the RecyclerView, so it must be set before
        // that runs, for example from initViews.
        mItemDecoration = itemDecoration;
    }

    /**
     * Runs from onCreateView right after initViews, so anything a subclass sets in initViews
     * through setLayoutManager, addItemDecoration, setEmptyView or setLoadMoreView is applied
     * here. Needs mAdapter and all the found views to be non-null.
     */
    protected void initListViews()
    {
        // The listener is created lazily and only once.
        if (mList instanceof MelnodexList && mListener == null)
        {
            mListener = this::onListUpdate;
        }
        if (mList instanceof MelnodexList)
        {
            ((MelnodexList) mList).addListener(mListener);
        }

        // Falls back to the default empty page when no view was given through setEmptyView.
        if (mEmptyView == null)
        {
            mEmptyView = View.inflate(mActivity, R.layout.common_list_empty_page, null);
        }
        // Clearing first keeps only the current empty view inside the container.
        mEmptyFl.removeAllViews();
        mEmptyFl.addView(mEmptyView);

        mAdapter.setOnItemClickListener(new CommonAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position)
            {
                BaseListFragment.this.onItemClick(view, viewHolder, position);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position)
            {
                return BaseListFragment.this.onItemLongClick(view, viewHolder, position);
            }
        });

        if (mAdapterNativeAd != null)
        {
            mAdapter.setWallpaperddNativeAd(mAdapterNativeAd);
        }

        // When refresh is not allowed, the listener is also cleared, so the swipe control stays
        // fully inert.
        if (isCanRefresh())
        {
            mListSRL.setOnRefreshListener(this::startRefreshing);
            mListSRL.setEnabled(true);
        }
        else
        {
            mListSRL.setEnabled(false);
            mListSRL.setOnRefreshListener(null);
        }

        if (isCanLoadMore())
        {
            mAdapter.setOnLoadMoreListener(this::requestLoadMore);
            // Uses the default footer when the subclass supplied none.
            if (mLoadMoreView == null)
            {
                mLoadMoreView = new SimpleLoadMoreView();
            }
            mAdapter.setLoadMoreView(mLoadMoreView);
            //初始状态
            if (mList instanceof MelnodexList)
            {
                // Data that is not a MelnodexList never loads more, so the footer starts with no
                // more data.
                mAdapter.setHasMoreData(((MelnodexList) mList).hasMoreData());
            }
            else
            {
                mAdapter.setHasMoreData(false);
            }
        }

        if (mLayoutManager == null)
        {
            mLayoutManager = new FixLinearLayoutManager(mActivity);
        }

        // A layout manager already on the RecyclerView wins. mLayoutManager is read back
        // afterwards so it always refers to the manager actually in use.
        if (mListRv.getLayoutManager() == null)
        {
            mListRv.setLayoutManager(mLayoutManager);
        }
        mLayoutManager = mListRv.getLayoutManager();

        if (mItemDecoration != null)
        {
            mListRv.addItemDecoration(mItemDecoration);
        }

        mListRv.setAdapter(mAdapter);

        // The scroll helper exists only for linear managers. Without it, scrollToTopRefresh falls
        // back to the layout manager's own scrollToPosition.
        if (mLayoutManager instanceof LinearLayoutManager)
        {
            mRVScrollHelper = new RVScrollHelper(mListRv,
                    (LinearLayoutManager) mLayoutManager);
        }

        // Tapping the failure page retries through onLoadMoreFailedClick, which by default calls
        // retrieveData again.
        mListFailedView.setOnClickListener(this::onListFailedViewClick);

    }

    /**
     * mList is null after onDestroyView, so a late click does nothing.
     */
    private void onListFailedViewClick(View v)
    {
        if (mList == null)
        {
            return;
        }
        onLoadMoreFailedClick();
    }

    protected void initViews()
    {

    }

    /**
     * 判断 {@link #mList} 是否为空
     */
    protected boolean isEmpty()
    {
        // Requires mList to be non-null, which holds between onCreateView and onDestroyView.
        return mList.getListSize() == 0;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Set before tryLoadData, so a non-lazy fragment starts its first retrieve here.
        isViewCreated = true;
        tryLoadData();
    }

    /**
     * An empty list starts a retrieve, and its result comes back as messages to onListUpdate. A
     * list that already holds items issues no request; only the footer state is refreshed and the
     * items are redrawn.
     */
    protected void onActivityCreatedRetrieveData()
    {
        if (!(mList instanceof MelnodexList))
        {
            return;
        }
        if (mList.getListSize() == 0)
        {
            ((MelnodexList) mList).retrieveData();
        }
        else
        {
            mAdapter.setHasMoreData(((MelnodexList) mList).hasMoreData());
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Hides the failure and empty pages. The spinner appears only when the list is empty and the
     * load is not forced, because a forced load comes from startRefreshing, which already shows
     * the swipe indicator.
     */
    protected void onBeginLoadList()
    {
        mListFailedView.setVisibility(View.GONE);
        mEmptyFl.setVisibility(View.GONE);
        if (isEmpty())
        {
            onBeginLoadListForListEmpty();
        }
        if (isEmpty() && mList instanceof MelnodexList && !((MelnodexList) mList).isForceRetrieving())
        {
            mListLoadingPb.setVisibility(View.VISIBLE);
        }
        else
        {
            mListLoadingPb.setVisibility(View.GONE);
        }
    }

    /**
     * 列表数据为空时，开始加载
     */
    protected void onBeginLoadListForListEmpty()
    {
        mListRv.setVisibility(View.GONE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The list is fetched before anything is inflated, and a null list stops creation with an
        // exception.
        mList = getList();
        if (mList == null)
        {
            throw new RuntimeException("BaseListFragment：list can not be null");
        }
        mView = inflater.inflate(getLayoutId(), container, false);
        mListSRL = mView.findViewById(R.id.list_srl);
        mListRv = mView.findViewById(R.id.list_rv);
        mListFailedView = mView.findViewById(R.id.list_failed_view);
        mListLoadingPb = mView.findViewById(R.id.list_loading_pb);
        mEmptyFl = mView.findViewById(R.id.list_empty_fl);
        //在下面的这个控件上切换 加载失败/无网的图片与文字提示
        mListFailedViewIv = mListFailedView.findViewById(R.id.pic_iv);
        mListFailedViewTv = mListFailedView.findViewById(R.id.text_tv);

        // The layout must contain these four views; an included common_base_list provides them.
        if (mListRv == null || mListFailedView == null || mListLoadingPb == null || mEmptyFl == null)
        {
            throw new RuntimeException("your layout must be include common_base_list");
        }
        // The adapter and native ad are fetched before initViews, so subclasses can use them
        // there.
        mAdapter = getAdapter();
        mAdapterNativeAd = getAdapterNativeAd();
        initViews();
        initListViews();

        return mView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Unregisters first so the list stops calling back into a fragment whose views are about
        // to be cleared.
        if (mList != null && mList instanceof MelnodexList)
        {
            ((MelnodexList) mList).removeListener(mListener);
        }
        mList = null;
        mAdapter = null;
        mLayoutManager = null;
        mItemDecoration = null;
        mLastRefreshTime = 0;
        // Lets the native ad release its own resources before the reference is dropped.
        if (mAdapterNativeAd != null)
        {
            mAdapterNativeAd.onDestroy();
            mAdapterNativeAd = null;
        }
        if (mRVScrollHelper != null)
        {
            mRVScrollHelper.removeScrollListener();
            mRVScrollHelper = null;
        }
        if (mListSRL != null)
        {
            if (mListSRL.isRefreshing())
            {
                mListSRL.setRefreshing(false);
            }
            mListSRL = null;
        }
        mView = null;
        mListRv = null;
        mListFailedView = null;
        mListLoadingPb = null;
        mEmptyView = null;
        mEmptyFl = null;
        mLoadMoreView = null;
        mListFailedViewIv = null;
        mListFailedViewTv = null;

        isViewCreated = false;
        isDataLoaded = false;
    }

    /**
     * 数据加载失败
     */
    protected void onFailRetrieveData(boolean loadMore)
    {
        // Stops the swipe indicator and the spinner whatever happened.
        setRefreshing(false);
        mListLoadingPb.setVisibility(View.GONE);
        mEmptyFl.setVisibility(View.GONE);
        // With nothing to show, the full failure page appears. With items already present the list
        // stays visible: a load-more failure is reported in the footer through loadMoreFail, and a
        // refresh failure goes to onFailRetrieveDataForList, which shows a toast.
        if (isEmpty())
        {
            onFailRetrieveDataForListEmpty();
        }
        else
        {
            mListRv.setVisibility(View.VISIBLE);
            mListFailedView.setVisibility(View.GONE);
            if (loadMore)
            {
                mAdapter.loadMoreFail();
            }
            else
            {
                onFailRetrieveDataForList();
            }
        }
    }

    /**
     * 列表不为空时，加载失败
     */
    protected void onFailRetrieveDataForList()
    {
        ToastUtils.showShort("加载数据失败");
    }

    /**
     * 列表为空时，加载失败
     */
    protected void onFailRetrieveDataForListEmpty()
    {
        mListRv.setVisibility(View.GONE);
        mListFailedView.setVisibility(View.VISIBLE);
        switchFiledOrNetPage();
    }

    /**
     * Picks the text and image by network state at the moment of failure. With a network,
     * getFailedText is used when it is not empty and the default failure string otherwise. Without
     * a network, the no-network text and image are shown and getFailedText is ignored.
     */
    private void switchFiledOrNetPage()
    {
        if (mListFailedViewIv == null || mListFailedViewTv == null)
        {
            return;
        }
        if (NetUtils.isNetworkAvailable(mActivity))
        {
            if (!StringUtils.isEmpty(getFailedText()))
            {
                mListFailedViewTv.setText(getFailedText());
            }
            else
            {
                mListFailedViewTv.setText(R.string.common_load_list_failed);
            }
            mListFailedViewIv.setImageResource(R.drawable.common_icon_failed_prompt);
        }
        else
        {
            mListFailedViewTv.setText(R.string.common_load_list_no_network);
            mListFailedViewIv.setImageResource(R.drawable.common_icon_nonet_prompt);
        }
    }

    protected void onListUpdate(MelnodexList list, int updateType)
    {
        // Messages that arrive after onDestroyView find these fields null and are dropped.
        if (mListSRL == null || mList == null || mAdapter == null || mListFailedView == null)
        {
            return;
        }
        switch (updateType)
        {
            case MelnodexList.MESSAGE_SUCCESS_RETRIEVE_DATA: // 刷新成功
                onSuccessRetrieveData(false);
                break;
            case MelnodexList.MESSAGE_FAIL_RETRIEVE_DATA: // 刷新失败
                onFailRetrieveData(false);
                break;
            case MelnodexList.MESSAGE_FAIL_RETRIEVE_MORE_DATA: // 加载更多失败
                onFailRetrieveData(true);
                break;
            case MelnodexList.MESSAGE_BEGIN_LOAD_LIST: // 开始加载
                onBeginLoadList();
                break;
            case MelnodexList.MESSAGE_SUCCESS_RETRIEVE_MORE_DATA: // 加载更多成功
                onSuccessRetrieveData(true);
                break;
            default:
                // Codes other than the five handled above go to onSpecificListUpdate.
                onSpecificListUpdate(list, updateType);
                break;
        }
    }

    protected void onSpecificListUpdate(MelnodexList list, int updateType)
    {
        // Default handling for other codes: stop the indicator and redraw the whole list.
        setRefreshing(false);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 数据加载成功
     */
    protected void onSuccessRetrieveData(boolean loadMore)
    {
        setRefreshing(false);
        mListLoadingPb.setVisibility(View.GONE);
        mListFailedView.setVisibility(View.GONE);
        if (mList instanceof MelnodexList)
        {
            // The footer state is updated before the empty check, so it matches hasMoreData even
            // when the empty page is shown.
            mAdapter.setHasMoreData(((MelnodexList) mList).hasMoreData());
        }
        if (isEmpty())
        {
            onSuccessRetrieveDataForListEmpty();
            return;
        }
        mListRv.setVisibility(View.VISIBLE);
        mEmptyFl.setVisibility(View.GONE);
        if (loadMore)
        {
            DDLog.d(TAG, "onSuccessRetrieveData: loadMoreComplete");
            mAdapter.loadMoreComplete();
        }
        else
        {
            // The toast is skipped on the first load. Example: the first success at time t shows
            // no toast and stores t; a later refresh finds mLastRefreshTime > 0, shows "refresh
            // succeeded" and stores the new time.
            if (mLastRefreshTime > 0)
            {
                ToastUtils.showShort("刷新成功");
            }
            DDLog.d(TAG, "onSuccessRetrieveData: notifyDataSetChanged");
            mLastRefreshTime = System.currentTimeMillis();
            mAdapter.notifyDataSetChanged();
            if (mListRv != null)
            {
                DDLog.d(TAG, "onSuccessRetrieveData: scrollToPostion(0)");
                // A successful refresh replaces the data, so the view jumps back to the first
                // item.
                mListRv.scrollToPosition(0);
            }
        }
    }

    /**
     * 列表为空时，加载成功
     */
    protected void onSuccessRetrieveDataForListEmpty()
    {
        mListRv.setVisibility(View.GONE);
        mEmptyFl.setVisibility(View.VISIBLE);
    }

    /**
     * Adapter load-more callback. It is ignored once mList has been cleared by onDestroyView.
     */
    private void requestLoadMore()
    {
        if (mList == null)
        {
            return;
        }
        onLoadMoreRequested();
    }

    protected void onLoadMoreRequested()
    {
        // Retrieves only while more data exists and no request is running, so repeated footer
        // triggers never stack requests.
        if (mList instanceof MelnodexList && ((MelnodexList) mList).hasMoreData()
                && !((MelnodexList) mList).isRetrieving())
        {
            ((MelnodexList) mList).retrieveData();
        }
    }

    private void stopRefreshing()
    {
        setRefreshing(false);
    }

    /**
     * Changes the swipe state only when it differs from the current one. It is a no-op after
     * onDestroyView.
     */
    private void setRefreshing(boolean isRefreshing)
    {
        if (mListSRL == null)
        {
            return;
        }
        if (isRefreshing)
        {
            if (!mListSRL.isRefreshing())
            {
                mListSRL.setRefreshing(true);
            }
        }
        else
        {
            if (mListSRL.isRefreshing())
            {
                mListSRL.setRefreshing(false);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (mAdapterNativeAd != null)
        {
            mAdapterNativeAd.onResume();
        }
    }

    /**
     * 设置布局管理器，未设置时使用 {@link FixLinearLayoutManager}
     */
    protected void setLayoutManager(RecyclerView.LayoutManager layoutManager)
    {
        mLayoutManager = layoutManager;
    }

    /**
     * 空页面的设置, 传入空值时忽略
     */
    public void setEmptyView(View emptyView)
    {
        if (emptyView == null)
        {
            return;
        }
        mEmptyView = emptyView;
    }

    public void setLoadMoreView(LoadMoreView loadMoreView)
    {
        mLoadMoreView = loadMoreView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // Can be called before the view exists; tryLoadData ignores it until isViewCreated is set.
        tryLoadData();
    }

    protected boolean isLazyLoadData()
    {
        return false;
    }


    /**
     * 若为懒加载: 当用户可见并且控件初始化已完成时加载开始加载数据
     */
    private void tryLoadData()
    {
        // Example for a lazy fragment in a pager: onActivityCreated with the hint false loads
        // nothing; a later hint of true loads and sets isDataLoaded, so later visibility changes
        // don't reload. A non-lazy fragment loads on the first call after the view is created.
        if (isViewCreated && !isDataLoaded)
        {
            if (isLazyLoadData())
            {
                if (getUserVisibleHint())
                {
                    isDataLoaded = true;
                    onActivityCreatedRetrieveData();
                }
            }
            else
            {
                isDataLoaded = true;
                onActivityCreatedRetrieveData();
            }
        }
    }

    protected abstract int getLayoutId();

    protected abstract L getList();

    protected abstract A getAdapter();

    /**
     * [头部] 或 [item自带] 的广告
     */
    protected abstract IAdapterNativeAd getAdapterNativeAd();

    /**
     * 当列表为空时，显示的文字，如：加载失败
     */
    protected String getFailedText()
    {
        return "";
    }

    protected abstract boolean isCanRefresh();

    protected abstract boolean isCanLoadMore();

    /**
     * item的点击事件
     */
    protected void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position)
    {
    }

    protected boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position)
    {
        return false;
    }

    protected void onLoadMoreFailedClick()
    {
        if (mList instanceof MelnodexList)
        {
            ((MelnodexList) mList).retrieveData();
        }
    }

    protected void onRefresh()
    {
        if (mList instanceof MelnodexList)
        {
            ((MelnodexList) mList).forceRetrieveData();
        }
    }

    /**
     * 开始下拉刷新，距上次刷新不足5秒时只显示1秒刷新动画
     */
    protected final void startRefreshing()
    {
        if (!(mList instanceof MelnodexList))
        {
            return;
        }
        if (System.currentTimeMillis() - mLastRefreshTime < 5 * 1000)
        {
            DDLog.d(TAG, "startRefreshing: Time less than 5s");
            setRefreshing(true);
            // Posted to the main looper. stopRefreshing is null-safe if the view is destroyed
            // within that second.
            new Handler(Looper.getMainLooper()).postDelayed(this::stopRefreshing, 1000);
            return;
        }
        if (mList != null && !((MelnodexList) mList).isForceRetrieving())
        {
            setRefreshing(true);
            onRefresh();
        }
    }

    /**
     * 返回到列表顶部
     * 若列表尚在顶部,则重新加载
     */
    protected void scrollToTopRefresh()
    {
        if (mListRv != null && mListRv.canScrollVertically(-1))
        {
            if (mRVScrollHelper != null)
            {
                mRVScrollHelper.moveToPosition(0);
                return;
            }
            if (mLayoutManager != null)
            {
                mLayoutManager.scrollToPosition(0);
                return;
            }
        }
        startRefreshing();
    }
}
