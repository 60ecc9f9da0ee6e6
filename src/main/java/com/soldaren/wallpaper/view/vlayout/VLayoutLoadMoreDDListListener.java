/*
 * Connects a MelnodexList to the bottom load-more footer. A footer request calls retrieveData on
 * the list. The inner listener turns each success into an insert notification for the newly
 * revealed rows plus loadMoreComplete, and each failure into loadMoreFail. The footer adapter is
 * looked up through the abstract getLoadMoreAdapter on every callback. release detaches the
 * listener so later list results are ignored.
 */
package com.soldaren.wallpaper.view.vlayout;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.SimpleDDListListener;
import com.soldaren.common.ui.vlayout.CommonVLAdapter;
import com.soldaren.common.ui.vlayout.VLayoutLoadMoreAdapter;
import com.soldaren.wallpaper.model.BaseData;

/**
 * Bridges a MelnodexList to the bottom load-more footer. It requests pages and, on each result,
 * reveals the newly arrived rows and updates the footer.
 */
public abstract class VLayoutLoadMoreDDListListener implements VLayoutLoadMoreAdapter.OnLoadMoreListener {
    private MelnodexList<BaseData> list = null;
    private CommonVLAdapter adapter = null;
    private ListDataListener listener = null;

    public VLayoutLoadMoreDDListListener(CommonVLAdapter adapter, MelnodexList<BaseData> list) {
        this.list = list;
        this.adapter = adapter;
        if (this.list != null) {
            // Clears every listener already on the list so only this bridge reacts to its results;
            // building a second bridge on the same list detaches the first one.
            list.removeAllListener();
            if (listener == null) {
                listener = new ListDataListener();
                this.list.addListener(listener);
            }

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
        // Clearing the adapter first makes any success callback still delivered return early
        // instead of touching a released adapter.
        adapter = null;
        if (list != null) {
            if (listener != null) {
                list.removeListener(listener);
                listener = null;
            }
            list = null;
        }
    }

    private class ListDataListener extends SimpleDDListListener {

        @Override
        protected void onFail(boolean isRefresh) {
            VLayoutLoadMoreAdapter loadMoreAdapter = getLoadMoreAdapter();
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
            // Rows are revealed only when the list holds more entries than are shown. For example,
            // showCount 10, listSize 20 and itemCount 10 set the show count to 20 and report an
            // insertion starting at position 10, sized by the growth in item count.
            if (listSize > showCount) {
                adapter.setShowCount(listSize);
                adapter.notifyItemRangeInserted(itemCount, adapter.getItemCount() - itemCount);
            }
            VLayoutLoadMoreAdapter loadMoreAdapter = getLoadMoreAdapter();
            if (loadMoreAdapter != null) {
                loadMoreAdapter.loadMoreComplete(list.hasMoreData());
            }
        }
    }

    protected abstract boolean isForceRetrieving();

    protected abstract VLayoutLoadMoreAdapter getLoadMoreAdapter();
}
