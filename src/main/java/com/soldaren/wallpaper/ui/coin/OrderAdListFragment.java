/*
 * Shows the user's ad-related goods orders as a grouped virtual-layout list, with one section per
 * group in the view model's LinkedHashMap. Each non-empty group gets a title row and an
 * OrderListAdAdapter holding its orders. A group that has more than three orders and is not the
 * last group also gets a middle "more" row, and one bottom load-more row follows for the last
 * group. Adapters are kept per group id in two SparseArrays so the load-more listeners and
 * scrollToGroup can find them later. Data arrives through the view model's LiveData, and order
 * clicks go back to the view model through a confirm dialog.
 */
package com.soldaren.wallpaper.ui.coin;

import android.graphics.Color;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.util.SparseArray;

import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.base.BaseVLListFragment;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.ui.vlayout.CommonVLAdapter;
import com.soldaren.common.ui.vlayout.VLayoutDelegateAdapter;
import com.soldaren.common.ui.vlayout.VLayoutLoadMoreAdapter;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.GoodsOrderList;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.coin.OrderData;
import com.soldaren.wallpaper.ui.coin.adapter.OrderListAdAdapter;
import com.soldaren.wallpaper.view.vlayout.VLayoutLoadMoreDDListListener;
import com.soldaren.wallpaper.view.vlayout.VLayoutMiddleLoadMoreAdapter;
import com.soldaren.wallpaper.view.vlayout.VLayoutMiddleLoadMoreDDListListener;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

@StatisticsPage("广告订单页面")
public class OrderAdListFragment extends BaseVLListFragment<OrderAdViewModel> {

    public static OrderAdListFragment newInstance() {
        return new OrderAdListFragment();
    }

    /**
     * Bottom load-more row for the last group; reset to null on each rebuild and when the view is
     * destroyed.
     */
    private VLayoutLoadMoreAdapter loadMoreAdapter;
    /**
     * Order adapters keyed by group type, looked up through the null-checking getters because
     * onDestroyView nulls the map.
     */
    private SparseArray<CommonVLAdapter> groupListAdapters;
    private SparseArray<VLayoutMiddleLoadMoreAdapter> middleLoadMoreAdapters;

    public CommonVLAdapter getGroupListAdapter(int groupId) {
        if (groupListAdapters != null) {
            return groupListAdapters.get(groupId);
        }
        return null;
    }

    public VLayoutMiddleLoadMoreAdapter getMiddleLoadMoreListAdapter(int groupId) {
        if (middleLoadMoreAdapters != null) {
            return middleLoadMoreAdapters.get(groupId);
        }
        return null;
    }

    /**
     * Rebuilds all sections from the current LiveData value, clearing the per-group maps first so
     * listeners and scrollToGroup cannot find adapters from a previous build. Map order fixes the
     * on-screen order of groups, and the bottom load-more row comes after them because it belongs
     * to the last one. Nothing is added while the LiveData holds no value.
     */
    @Override
    protected void initAllTypeView() {
        if (groupListAdapters != null) {
            groupListAdapters.clear();
        }
        if (middleLoadMoreAdapters != null) {
            middleLoadMoreAdapters.clear();
        }
        loadMoreAdapter = null;
        LinkedHashMap<Integer, GoodsOrderList> goodsOrderListHashMap = mViewModel.getGroupOrderLiveData().getValue();
        if (null != goodsOrderListHashMap) {
            for (Map.Entry<Integer, GoodsOrderList> entry : goodsOrderListHashMap.entrySet()) {
                if (null != entry) {
                    addGroup(entry.getValue());
                }
            }
            addLoadMore();
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        groupListAdapters = new SparseArray<>();
        middleLoadMoreAdapters = new SparseArray<>();
    }

    @Override
    protected void loadData() {
        // false lets the view model show its loading view, while refreshData passes true to skip
        // it during pull-to-refresh.
        mViewModel.getServiceData(false);
    }

    @Override
    protected void observeLiveData() {
        super.observeLiveData();
        // Only a non-null map rebuilds the list; failed or empty loads leave the LiveData
        // unchanged and show a page state instead.
        mViewModel.getGroupOrderLiveData().observe(this, goodsOrderListLinkedHashMap -> {
            if (null != goodsOrderListLinkedHashMap) {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void refreshData() {
        mViewModel.getServiceData(true);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        loadMoreAdapter = null;
        if (groupListAdapters != null) {
            groupListAdapters.clear();
            groupListAdapters = null;
        }
        if (middleLoadMoreAdapters != null) {
            middleLoadMoreAdapters.clear();
            middleLoadMoreAdapters = null;
        }
    }

    /**
     * Connects a group's middle "more" row to this fragment: initial counts and the request flag
     * come from the view model, the adapter lookup comes from the per-group map, and scroll
     * requests go to scrollToGroup.
     */
    private class GroupLoadMoreListener extends VLayoutMiddleLoadMoreDDListListener {

        public GroupLoadMoreListener(CommonVLAdapter commonVLAdapter,
                                     MelnodexList<BaseData> list,
                                     int targetGroupType) {
            super(commonVLAdapter, list, targetGroupType);
        }

        @Override
        protected int getInitCount(int groupId) {
            return mViewModel.getInitCount(groupId);
        }

        @Override
        protected VLayoutMiddleLoadMoreAdapter getLoadMoreAdapter(int groupId) {
            return getMiddleLoadMoreListAdapter(groupId);
        }

        @Override
        protected boolean isForceRetrieving() {
            return mViewModel.isRequesting();
        }

        @Override
        protected void scrollToTargetPos(int position) {
            scrollToGroup(position);
        }
    }

    /**
     * Walks the groups in map order, summing the rows each earlier group occupies, to find the
     * target group's title row. For example, if the first group shows 3 orders and has a "more"
     * row, the second group's title sits at 0 + 3 + 1 + 1 = 5. Empty groups have no adapter and
     * add nothing, and an unknown id leaves the list where it is.
     */
    private void scrollToGroup(int groupId) {
        if (mRecyclerView == null) return;
        int pos = 0;
        LinkedHashMap<Integer, GoodsOrderList> goodsOrderListHashMap = mViewModel.getGroupOrderLiveData().getValue();
        if (null == goodsOrderListHashMap) return;
        for (Map.Entry<Integer, GoodsOrderList> entry : goodsOrderListHashMap.entrySet()) {
            Integer key = entry.getKey();
            if (groupId == key) {
                mRecyclerView.scrollToPosition(pos);
                break;
            }
            CommonVLAdapter adapter = getGroupListAdapter(key);
            // A title row, the shown orders and, only for a group with one, its "more" row.
            if (adapter != null) pos = pos + adapter.getShowCount() + 1 + (getMiddleLoadMoreListAdapter(key) != null ? 1 : 0);
        }
    }

    /**
     * Adds a one-row title for the group; the remaining-count label is shown only when getRemain
     * returns a non-empty string.
     */
    private void addGroupTitle(GoodsOrderList goodsOrderList, boolean showDivider) {
        mAdapters.add(new VLayoutDelegateAdapter(mActivity, new LinearLayoutHelper(), R.layout.wallpaperdd_item_goods_order_type_title, 1, viewType.typeTitle) {
            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                holder.setText(R.id.title_tv, goodsOrderList.getName());
                holder.setVisible(R.id.divider_line, showDivider);
                String remainStr = goodsOrderList.getRemain();
                if (!StringUtils.isEmpty(remainStr)) {
                    holder.setVisible(R.id.remain_tv, true);
                    holder.setText(R.id.remain_tv, String.format(Locale.getDefault(), "剩余: %1$s", remainStr));
                } else {
                    holder.setVisible(R.id.remain_tv, false);
                    holder.setText(R.id.remain_tv, String.format(Locale.getDefault(), "剩余: %1$s", remainStr));
                }
            }
        });
    }

    private void addGroup(GoodsOrderList goodsOrderList) {
        if (goodsOrderList == null || goodsOrderList.getListSize() == 0) return;
        // Every title except the first group's draws its divider.
        addGroupTitle(goodsOrderList, mViewModel.getFirstGroupId() != goodsOrderList.getType());
        LinearLayoutHelper groupTitleHelper = new LinearLayoutHelper();
        groupTitleHelper.setDividerHeight((int) DensityUtils.dp2px(1));
        groupTitleHelper.setBgColor(Color.parseColor("#F5F5F5"));
        // The initial count comes from getInitCount, so a non-last group starts with at most three
        // visible orders while the last group shows all it has.
        OrderListAdAdapter orderListAdAdapter = new OrderListAdAdapter(mActivity, groupTitleHelper, mViewModel.getInitCount(goodsOrderList.getType()), viewType.typeOrder, goodsOrderList);
        mAdapters.add(orderListAdAdapter);
        // Registered before addMiddleLoadMore runs, which looks this adapter up by the same group
        // type and returns early if it is missing.
        groupListAdapters.put(goodsOrderList.getType(), orderListAdAdapter);
        orderListAdAdapter.setCallBack(new OrderListAdAdapter.CallBack() {
            @Override
            public void onClick(OrderData data) {
                confirmUseGoods(data);
            }
        });
        if (goodsOrderList.getListSize() > 3) {
            addMiddleLoadMore(goodsOrderList.getType());
        }
    }

    /**
     * Asks for confirmation before using the goods; the dialog cannot be dismissed by touching
     * outside, cancel does nothing, and confirm dismisses it before passing the order id to the
     * view model.
     */
    private void confirmUseGoods(final OrderData data) {
        new DDAlertDialog.Builder(getActivity())
                .setTitle("温馨提示")
                .setMessage(R.string.wallpaperdd_coin_buy_goods_success_tip)
                .setCanceledOnTouchOutside(false)
                .setLeftButton("取消", null)
                .setRightButtonTextColor(ContextCompat.getColor(mActivity, R.color.wallpaperdd_theme_color))
                .setRightButton("确定", dialog -> {
                    dialog.dismiss();
                    mViewModel.useGoods(data.getId());
                })
                .show();
    }

    /**
     * The last group is excluded because it shows all its orders and relies on the bottom
     * load-more row instead.
     */
    private void addMiddleLoadMore(int groupId) {
        if (mViewModel.getLastGroupId() == groupId) return;
        MelnodexList list = mViewModel.getListByGroupId(groupId);
        CommonVLAdapter commonVLAdapter = getGroupListAdapter(groupId);
        if (list == null || commonVLAdapter == null) return;
        VLayoutMiddleLoadMoreAdapter middleLoadMoreAdapter = new VLayoutMiddleLoadMoreAdapter(mActivity, groupId + 3);
        middleLoadMoreAdapter.setOnLoadMoreListener(new GroupLoadMoreListener(commonVLAdapter, list, groupId));
        // Status 2 is chosen when the initial count is below the list size, that is when some
        // orders are still hidden, otherwise 1; for a non-last group of 5 orders the initial count
        // is 3, so status 2.
        middleLoadMoreAdapter.setLoadMoreStatus(mViewModel.getInitCount(groupId) < list.getListSize() ? 2 : 1);
        mAdapters.add(middleLoadMoreAdapter);
        middleLoadMoreAdapters.put(groupId, middleLoadMoreAdapter);
    }

    /**
     * Adds the bottom load-more row for the last group, seeded with whether that list reports more
     * data.
     */
    private void addLoadMore() {
        if (mViewModel == null) return;
        int lastGroupId = mViewModel.getLastGroupId();
        MelnodexList goodsOrderList = mViewModel.getListByGroupId(lastGroupId);
        CommonVLAdapter groupOrderAdapter = getGroupListAdapter(lastGroupId);
        if (goodsOrderList == null || groupOrderAdapter == null) return;
        loadMoreAdapter = new VLayoutLoadMoreAdapter();
        loadMoreAdapter.loadMoreComplete(goodsOrderList.hasMoreData());
        loadMoreAdapter.setOnLoadMoreListener(new VLayoutLoadMoreDDListListener(groupOrderAdapter, goodsOrderList) {
            // The listener reads the field each time it is called, so after onDestroyView or a
            // rebuild it gets null or the new row rather than a stale adapter.
            @Override
            protected VLayoutLoadMoreAdapter getLoadMoreAdapter() {
                return loadMoreAdapter;
            }

            @Override
            protected boolean isForceRetrieving() {
                return mViewModel.isRequesting();
            }
        });
        mAdapters.add(loadMoreAdapter);
    }

    public static class viewType {
        public static final int typeTitle = 1;
        public static final int typeOrder = 2;
        public static final int typeMore = 3;
    }

    @Override
    protected boolean isCanRefresh() {
        return true;
    }

    @Override
    protected boolean isLazyLoadData() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_fragment_coin_order_list;

    }
}
