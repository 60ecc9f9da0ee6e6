/*
 * Shows the user's pendant orders in a three-column grid that can refresh and load more pages.
 * Tapping an item opens PendantShowDialog with the whole current list, starting at the tapped
 * index. Orders bought in that dialog arrive through the add-order LiveData and are put at the top
 * of the list. The selected-goods LiveData sets which goods id the adapter marks. An
 * "event_avatar_pendant_change" bus subscription, registered in initViews and removed in
 * onDestroyView, makes the adapter redraw which pendant is in use.
 */
package com.soldaren.wallpaper.ui.coin.pendant;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.common.ui.view.recycler.CommonAdapterGridItemDecoration;
import com.soldaren.common.ui.view.recycler.FixGridLayoutManager;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.PendantBuyList;
import com.soldaren.wallpaper.model.coin.GoodsData;
import com.soldaren.wallpaper.model.coin.OrderData;

import java.util.ArrayList;

/**
 * 挂件购买列表
 */

public class PendantBuyListFragment extends BaseListFragment<PendantBuyList, PendantBuyListAdapter> implements Observer {
	/**
	 * The order most recently put in by insertOrder. It is compared by reference, so an equal but
	 * distinct order object is still inserted.
	 */
	private OrderData lastInsertedOrder;

	public static PendantBuyListFragment newInstance() {
		return new PendantBuyListFragment();
	}

	/**
	 * Both LiveData come from the activity-scoped PendantViewModel, so this list and
	 * PendantShowDialog share one instance. Observing with this fragment ties updates to its
	 * lifecycle, or to its view's lifecycle for added orders. Nothing is observed when no
	 * FragmentActivity can be resolved.
	 */
	private void observeLiveData() {
		FragmentActivity activity = ActivityUtils.getFragmentActivityByContext(getActivity());
		if (activity == null) {
			return;
		}

		ViewModelProviders.of(activity).get(PendantViewModel.class).getAddOrderLiveData()
				.observe(getViewLifecycleOwner(), orderData -> insertOrder(orderData));

		ViewModelProviders.of(activity).get(PendantViewModel.class).getSelectGoodsDataLiveData()
				.observe(this, goodsData -> applySelectedGoods(goodsData));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.common_base_list;
	}

	@Override
	protected PendantBuyListAdapter getAdapter() {
		return new PendantBuyListAdapter(mActivity, mList);
	}

	@Override
	protected PendantBuyList getList() {
		return new PendantBuyList(2001);
	}

	@Override
	protected IAdapterNativeAd getAdapterNativeAd() {
		return null;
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
	protected void initViews() {
		super.initViews();

		// The RecyclerView gets 16dp left and right padding and a 14dp gap between cells, laid out
		// in three columns.
		int padding = (int) DensityUtils.dp2px(16);
		int rvSpace = (int) DensityUtils.dp2px(14);
		mListRv.setPadding(padding, 0, padding, 0);
		FixGridLayoutManager manager = new FixGridLayoutManager(mActivity, 3);
		setLayoutManager(manager);
		addItemDecoration(new CommonAdapterGridItemDecoration(rvSpace, 0));

		// Paired with the unregister in onDestroyView, so each created view holds one
		// subscription.
		EventManager.getInstance().registerEvent("event_avatar_pendant_change", this);

		// The add-order observer uses the view's lifecycle, so it is dropped with the view and
		// bound again on the next initViews.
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

		OrderData data = (OrderData) mList.getListData(position);
		// An empty entry at the tapped position opens nothing.
		if (data == null) {
			return;
		}

		if (mActivity instanceof FragmentActivity) {
			// The dialog gets the whole list plus the index, so its arrows can page to
			// neighbouring orders.
			PendantShowDialog.show((FragmentActivity) mActivity, position, ((PendantBuyList) mList).getData());
		}
	}

	@Override
	public void update(Observable observable, EventInfo eventInfo) {
		if (eventInfo == null) {
			return;
		}

		// The event name is matched ignoring case, and only this event refreshes the adapter.
		if ("event_avatar_pendant_change".equalsIgnoreCase(eventInfo.getEventName())) {
			if (mAdapter != null) {
				mAdapter.updateUsingView();
			}
		}
	}


	private void insertOrder(OrderData orderData) {
		// A re-created view gets the last order again from the LiveData; it is put in only once.
		if (orderData == null || orderData == lastInsertedOrder) {
			return;
		}
		lastInsertedOrder = orderData;

		if (mList != null) {
			ArrayList<OrderData> dataList = mList.getData();
			if (dataList == null) {
				dataList = new MyArrayList<>();
			}
			// Index 0 puts the newest order first, which matches notifyDataItemInserted(0) below.
			dataList.add(0, orderData);
		}

		mAdapter.notifyDataItemInserted(0);
		onSuccessRetrieveData(true);
	}

	private void applySelectedGoods(GoodsData goodsData) {
		// Selections that arrive before the adapter exists are ignored.
		if(mAdapter != null) {
			mAdapter.setSelectGoodsId(goodsData != null ? goodsData.getId() : "");
		}
	}
}
