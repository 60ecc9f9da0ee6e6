/*
 * Connects a MelnodexList to the mid-page expand/collapse footer. A tap first goes to canLoadMore,
 * which reveals rows that are already loaded but hidden before it allows a fetch.
 * onLoadMoreRequested then calls retrieveData, and the inner listener reveals the new rows and
 * reports success or failure back to the footer. collapseList shrinks the display to a
 * subclass-chosen initial count and scrolls. release detaches the listener and drops the adapter
 * and list.
 */
package com.soldaren.wallpaper.view.vlayout;

import android.annotation.SuppressLint;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.SimpleDDListListener;
import com.soldaren.common.ui.vlayout.CommonVLAdapter;
import com.soldaren.wallpaper.model.BaseData;

public abstract class VLayoutMiddleLoadMoreDDListListener implements VLayoutMiddleLoadMoreAdapter.OnLoadMoreListener {
    private MelnodexList<BaseData> list = null;
    private CommonVLAdapter adapter = null;
    /**
     * Passed unchanged to every abstract hook, so the subclass decides how it maps to a footer
     * adapter, a show count and a scroll target.
     */
    private final int initCount;
    private MiddleListDataListener listener;

    public VLayoutMiddleLoadMoreDDListListener(CommonVLAdapter adapter, MelnodexList<BaseData> list, int initCount) {
        this.list = list;
        this.adapter = adapter;
        this.initCount = initCount;
        if (this.list != null) {
            // Removes any other listeners from the list so only this bridge handles its results.
            list.removeAllListener();
            if (listener == null) {
                listener = new MiddleListDataListener();
                this.list.addListener(listener);
            }

        }
    }

    @Override
    public boolean canLoadMore() {
        if (adapter != null && list != null && list.getData() != null) {
            int showCount = adapter.getShowCount();
            int listSize = adapter.getListSize();
            int itemCount = adapter.getItemCount();

            // Hidden rows are shown before any fetch. For example, showCount 6 and listSize 20
            // raise the show count to 20 and return false, so the tap shows the 14 cached rows
            // instead of requesting a page.
            if (listSize > showCount) {
                adapter.setShowCount(listSize);
                adapter.notifyItemRangeInserted(itemCount, adapter.getItemCount() - itemCount);

                // 增加数据之后应该判断一下是否没有新数据了
                if (!list.hasMoreData()) {
                    VLayoutMiddleLoadMoreAdapter loadMoreAdapter = getLoadMoreAdapter(initCount);
                    if (loadMoreAdapter != null) {
                        loadMoreAdapter.setLoadMoreStatus(VLayoutMiddleLoadMoreAdapter.STATUS_COLLAPSE);
                    }
                }
                return false;
            }
            // Reached only when every loaded row is already shown, so the caller may fetch the
            // next page; a missing adapter, list or data yields false instead.
            return true;
        }
        return false;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void collapseList() {
        if (adapter != null) {
            // The show count drops to the subclass-chosen initial count and the whole set is
            // redrawn rather than reporting a removed range; then the view scrolls to the
            // subclass's target.
            adapter.setShowCount(getInitCount(initCount));
            adapter.notifyDataSetChanged();
            scrollToTargetPos(initCount);
        }
    }

    @Override
    public boolean isRefreshing() {
        return isForceRetrieving();
    }

    @Override
    public void onLoadMoreRequested() {
        if (list != null) {
            list.retrieveData();
        }
    }

    @Override
    public void release() {
        adapter = null;
        if (list != null) {
            if (listener != null) {
                list.removeListener(listener);
                listener = null;
            }
            list = null;
        }
    }

    private class MiddleListDataListener extends SimpleDDListListener {

        @Override
        protected void onFail(boolean isRefresh) {
            VLayoutMiddleLoadMoreAdapter loadMoreAdapter = getLoadMoreAdapter(initCount);
            if (loadMoreAdapter != null) {
                loadMoreAdapter.loadMoreFail();
            }
        }

        @Override
        protected void onSuccess(MelnodexList list, boolean isRefresh) {
            if (adapter == null || list == null) {
                return;
            }
            int showCount = adapter.getShowCount();
            int listSize = adapter.getListSize();
            int itemCount = adapter.getItemCount();
            // Unlike canLoadMore, a success always reports to the footer, whose loadMoreComplete
            // picks STATUS_EXPAND_MORE or STATUS_COLLAPSE from hasMoreData.
            if (listSize > showCount) {
                adapter.setShowCount(listSize);
                adapter.notifyItemRangeInserted(itemCount, adapter.getItemCount() - itemCount);
            }
            VLayoutMiddleLoadMoreAdapter loadMoreAdapter = getLoadMoreAdapter(initCount);
            if (loadMoreAdapter != null) {
                loadMoreAdapter.loadMoreComplete(list.hasMoreData());
            }
        }
    }

    protected abstract VLayoutMiddleLoadMoreAdapter getLoadMoreAdapter(int initCount);
    protected abstract boolean isForceRetrieving();
    protected abstract void scrollToTargetPos(int initCount);
    protected abstract int getInitCount(int initCount);
}
