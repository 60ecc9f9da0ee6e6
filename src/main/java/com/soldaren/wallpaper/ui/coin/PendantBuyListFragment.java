/*
 * Lists the user's purchased pendants in a three-column grid backed by PendantBuyList. Orders
 * added elsewhere arrive through the activity-scoped PendantViewModel and are put at the top of
 * the loaded list without a reload, while the shared selection highlights the chosen goods. A bus
 * event for pendant changes redraws the in-use markers; it is registered in initViews and
 * unregistered in onDestroyView.
 */
package com.soldaren.wallpaper.ui.coin;

import android.app.Activity;
import androidx.lifecycle.ViewModelProviders;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.common.ui.view.recycler.CommonAdapterGridItemDecoration;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.PendantBuyList;
import com.soldaren.wallpaper.model.coin.OrderData;
import com.soldaren.wallpaper.ui.coin.adapter.PendantBuyListAdapter;
import com.soldaren.wallpaper.ui.coin.dialog.PendantShowDialog;

import java.util.ArrayList;

public class PendantBuyListFragment extends BaseListFragment<PendantBuyList, PendantBuyListAdapter> implements Observer {

    /**
     * The last order taken from the add-order LiveData. LiveData hands its current value to each
     * new observer, so this check stops a recreated view from inserting the same order a second
     * time.
     */
    private OrderData mLastAddedOrder;

    /**
     * Takes no arguments, because the list kind is fixed in getList.
     */
    public static PendantBuyListFragment newInstance() {
        return new PendantBuyListFragment();
    }

    private void observeLiveData() {
        FragmentActivity fragmentActivity = ActivityUtils.getFragmentActivityByContext(getActivity());
        if (fragmentActivity == null) {
            return;
        }

        // Both observers are bound to the fragment's view lifecycle, and LiveData drops them when that
        // lifecycle is destroyed.
        ViewModelProviders.of(fragmentActivity).get(PendantViewModel.class)
                .getAddOrderLiveData().observe(getViewLifecycleOwner(), data -> {
                    // This is an identity check, not equals, so only a different object counts as
                    // a new order.
                    if (data != null && data != mLastAddedOrder) {
                        mLastAddedOrder = data;
                        if (mList != null) {
                            ArrayList<OrderData> list = mList.getData();
                            if (list == null) {
                                list = new MyArrayList<>();
                            }
                            // Inserting at index 0 puts the newest order first, which matches the
                            // insert notification at position 0 below.
                            list.add(0, data);
                        }
                        mAdapter.notifyDataItemInserted(0);
                        onSuccessRetrieveData(true);
                    }
                });
        ViewModelProviders.of(fragmentActivity).get(PendantViewModel.class)
                .getSelectGoodsDataLiveData().observe(getViewLifecycleOwner(), data -> {
                    if (mAdapter != null) {
                        mAdapter.setSelectGoodsId(data != null ? data.getId() : "");
                    }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        int leftPaddingPx = (int) DensityUtils.dp2px(16);
        int spanSizePx = (int) DensityUtils.dp2px(14);
        mListRv.setPadding(leftPaddingPx, 0, leftPaddingPx, 0);
        setLayoutManager(new GridLayoutManager(mActivity, 3));
        addItemDecoration(new CommonAdapterGridItemDecoration(spanSizePx, 0));
        // Only the pendant-change event is needed here; purchases already arrive through the
        // add-order LiveData.
        EventManager.getInstance().registerEvent("event_avatar_pendant_change", this);

        observeLiveData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        EventManager.getInstance().unregisterEvent("event_avatar_pendant_change", this);
    }

    @Override
    protected void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        super.onItemClick(view, holder, position);

        OrderData data = mList.getListData(position);
        if (data == null) {
            return;
        }

        if (mActivity instanceof FragmentActivity) {
            // Unlike the all-goods list, a click here neither logs an event nor clears a new flag.
            PendantShowDialog.show((FragmentActivity) mActivity, position, mList.getData());
        }
    }

    @Override
    public void update(Observable o, EventInfo arg) {
        if (arg == null) {
            return;
        }

        if ("event_avatar_pendant_change".equalsIgnoreCase(arg.getEventName())) {
            if (mAdapter != null) {
                mAdapter.updateUsingView();
            }
        }
    }

    @Override
    protected PendantBuyListAdapter getAdapter() {
        return new PendantBuyListAdapter(mActivity, mList);
    }

    @Override
    protected PendantBuyList getList() {
        // The value 2001 goes to PendantBuyList as it stands; PendantViewModel sends the same
        // number as its section request.
        return new PendantBuyList(2001);
    }

    @Override
    protected IAdapterNativeAd getAdapterNativeAd() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_base_list;
    }

    @Override
    protected boolean isCanLoadMore() {
        // Paging and pull-to-refresh are both enabled for purchased items.
        return true;
    }

    @Override
    protected boolean isCanRefresh() {
        return true;
    }
}
