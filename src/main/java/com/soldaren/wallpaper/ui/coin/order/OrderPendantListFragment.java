package com.soldaren.wallpaper.ui.coin.order;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.GoodsOrderList;
import com.soldaren.wallpaper.model.coin.GoodsData;

/**
 * 功能描述：头像挂件订单列表
 */
@StatisticsPage("头像挂件订单页面")
public class OrderPendantListFragment extends BaseListFragment<GoodsOrderList, OrderListPendantAdapter> {

    public static OrderPendantListFragment newInstance() {
        return new OrderPendantListFragment();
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
        return new OrderListPendantAdapter(mActivity, mList);
    }

    @Override
    protected GoodsOrderList getList() {
        return new GoodsOrderList(GoodsData.TYPE_PENDANT);
    }

    @Override
    protected IAdapterNativeAd getAdapterNativeAd() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_fragment_coin_order_list;
    }
}
