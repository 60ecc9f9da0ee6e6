/*
 * Lays out a list of mixed item types with vlayout: a VirtualLayoutManager and a DelegateAdapter
 * built from the sub-adapters that subclasses collect in mAdapters. initView wires a
 * RefreshWrapper around the swipe control to refreshData and creates the recycler setup. Each
 * notifyDataSetChanged call clears mAdapters, asks initAllTypeView to fill it again and hands the
 * new set to the DelegateAdapter. setPageState also stops the refresh indicator, so any page state
 * sent through it ends a pull refresh.
 */
package com.soldaren.common.ui.base;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.soldaren.common.R;
import com.soldaren.common.ui.view.RefreshWrapper;

import java.util.LinkedList;
import java.util.List;

public abstract class BaseVLListFragment<VM extends BaseViewModel> extends BaseStateFragment<VM>
{
    protected RecyclerView mRecyclerView;
    protected RefreshWrapper mRefreshWrapper;
    protected VirtualLayoutManager mLayoutManager = null;
    protected DelegateAdapter mDelegateAdapter;
    /**
     * Rebuilt from scratch on every notifyDataSetChanged call.
     */
    protected List<DelegateAdapter.Adapter> mAdapters;

    @Override
    protected void initView(Bundle savedInstanceState)
    {
        // list_srl and list_rv must exist in the subclass layout placed in the content frame.
        SwipeRefreshLayout srl = (SwipeRefreshLayout) findViewById(R.id.list_srl);
        mRefreshWrapper = new RefreshWrapper(srl);
        mRefreshWrapper.setEnabled(isCanRefresh());
        mRefreshWrapper.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                refreshData();
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.list_rv);
        mLayoutManager = new VirtualLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(mLayoutManager);
        RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        // The shared pool keeps up to 20 recycled views of view type 0.
        viewPool.setMaxRecycledViews(0, 20);
        mRecyclerView.setRecycledViewPool(viewPool);
        mDelegateAdapter = new DelegateAdapter(mLayoutManager, true);
        mRecyclerView.setAdapter(mDelegateAdapter);
        mAdapters = new LinkedList<>();
    }

    @SuppressLint("NotifyDataSetChanged")
    protected void notifyDataSetChanged()
    {
        // The list is emptied first, so initAllTypeView adds each sub-adapter again without
        // duplicates. Only valid after initView has created mAdapters and mDelegateAdapter.
        if (mAdapters != null)
        {
            mAdapters.clear();
        }
        initAllTypeView();
        if (mDelegateAdapter != null)
        {
            mDelegateAdapter.setAdapters(mAdapters);
            mDelegateAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化所有类型的数据绑定并添加至mAdapters的回调方法
     * 注意 需要在DelegateAdapter设置数据前添加所有的绑定类型
     */
    protected abstract void initAllTypeView();

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        mRecyclerView = null;
        mLayoutManager = null;
        mDelegateAdapter = null;
        if (mAdapters != null)
        {
            mAdapters.clear();
            mAdapters = null;
        }
        if (mRefreshWrapper != null)
        {
            // The wrapper is released before the reference is dropped.
            mRefreshWrapper.release();
            mRefreshWrapper = null;
        }
    }


    /**
     * 设置当前页面状态
     *
     * @param state 需要显示的布局
     * @see #getEmptyView()
     * @see #getFailedView()
     * @see #getLoadingView()
     **/
    @Override
    protected void setPageState(int state)
    {
        // After the state page changes, the pull-refresh indicator is stopped whatever the new
        // state is.
        super.setPageState(state);
        if (mRefreshWrapper != null)
        {
            mRefreshWrapper.stopRefreshing();
        }
    }

    /**
     * 当前列表是否支持刷新
     */
    protected abstract boolean isCanRefresh();

    /**
     * 刷新数据
     */
    protected abstract void refreshData();

}
