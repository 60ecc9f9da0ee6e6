/*
 * Lists the user's avatar pendant orders using the shared paged-list fragment, with
 * pull-to-refresh and load-more enabled and no native ads.
 */
package com.soldaren.wallpaper.ui.coin;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.GoodsOrderList;
import com.soldaren.wallpaper.ui.coin.adapter.OrderListPendantAdapter;

@StatisticsPage("头像挂件订单页面")
public class OrderAvatarListFragment extends BaseListFragment<GoodsOrderList, OrderListPendantAdapter> {


    public static OrderAvatarListFragment newInstance() {
        return new OrderAvatarListFragment();
    }

    @Override
    protected boolean isCanRefresh() {
        return true;
    }

    @Override
    protected boolean isCanLoadMore() {
        return true;
    }

    @Override
    protected OrderListPendantAdapter getAdapter() {
        // The adapter is built over mList, the fragment's list field, so it shows whatever that
        // list holds.
        return new OrderListPendantAdapter(mActivity, mList);
    }

    @Override
    protected GoodsOrderList getList() {
        return new GoodsOrderList(2001);
    }

    @Override
    protected IAdapterNativeAd getAdapterNativeAd() {
        // Returning null leaves this list without native ad slots.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_fragment_coin_order_list;

    }
}
