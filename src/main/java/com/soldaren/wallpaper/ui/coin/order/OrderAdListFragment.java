/*
 * Builds an ad order list out of groups from the view model's ordered group map. Each non-empty
 * group gets a title row and its order rows. A group with more than three orders that is not the
 * last group also gets a "more" row, and the last group gets a load-more footer instead.
 * initAllTypeView rebuilds these adapters from the latest map and records them in two SparseArrays
 * keyed by group type; the load-more listeners and scrollToGroup read those arrays. Tapping an
 * order opens a confirmation dialog that asks the view model to use the goods.
 */
package com.soldaren.wallpaper.ui.coin.order;

import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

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
import com.soldaren.wallpaper.view.vlayout.VLayoutLoadMoreDDListListener;
import com.soldaren.wallpaper.view.vlayout.VLayoutMiddleLoadMoreAdapter;
import com.soldaren.wallpaper.view.vlayout.VLayoutMiddleLoadMoreDDListListener;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

@StatisticsPage("广告订单页面")
public class OrderAdListFragment extends BaseVLListFragment<OrderAdListViewModel> {
	/**
	 * Order adapters keyed by group type. addGroupSection fills it, and the load-more code and
	 * scrollToGroup look adapters up by group type.
	 */
	private SparseArray<CommonVLAdapter> groupListAdapters;
	private VLayoutLoadMoreAdapter loadMoreAdapter;

	/**
	 * The "more" row adapter of each group that passed the checks in addMiddleLoadMoreAdapter,
	 * keyed by group type.
	 */
	private SparseArray<VLayoutMiddleLoadMoreAdapter> middleLoadMoreAdapters;

	public static class viewType {
		// 标题
		public static final int typeTitle = 1;
		// 订单
		public static final int typeOrder = 2;
		// 更多
		public static final int typeMore = 3;
	}

	@Override
	protected boolean isLazyLoadData() {
		return false;
	}

	@Override
	protected boolean isCanRefresh() {
		return true;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		// Both arrays exist from here until onDestroyView sets them to null. The getters return
		// null outside that span.
		groupListAdapters = new SparseArray<>();
		middleLoadMoreAdapters = new SparseArray<>();
	}

	public CommonVLAdapter getGroupListAdapter(int groupId) {
		return groupListAdapters != null ? groupListAdapters.get(groupId) : null;
	}

	public VLayoutMiddleLoadMoreAdapter getMiddleLoadMoreListAdapter(int groupId) {
		return middleLoadMoreAdapters != null ? middleLoadMoreAdapters.get(groupId) : null;
	}

	public static OrderAdListFragment newInstance() {
		return new OrderAdListFragment();
	}

	@Override
	protected void loadData() {
		// false marks a first load; refreshData passes true for the same request.
		mViewModel.getServiceData(false);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.wallpaperdd_fragment_coin_order_list;
	}

	@Override
	protected void observeLiveData() {
		super.observeLiveData();
		mViewModel.getGroupOrderLiveData().observe(this, this::onGroupOrderChanged);
	}

	private void onGroupOrderChanged(LinkedHashMap<Integer, GoodsOrderList> orderMap) {
		// A null map is ignored and leaves the current list in place.
		if (orderMap != null) {
			notifyDataSetChanged();
		}
	}

	@Override
	protected void initAllTypeView() {
		if (groupListAdapters != null) {
			// The lookups are cleared first so only this rebuild's adapters are found. The footer
			// is dropped and is made again only if the last group qualifies.
			groupListAdapters.clear();
		}
		if (middleLoadMoreAdapters != null) {
			middleLoadMoreAdapters.clear();
		}
		loadMoreAdapter = null;
		LinkedHashMap<Integer, GoodsOrderList> orderMap = mViewModel.getGroupOrderLiveData().getValue();
		if (orderMap != null) {
			// Map order decides screen order, since the view model's LinkedHashMap keeps insertion
			// order.
			for (Map.Entry<Integer, GoodsOrderList> entry : orderMap.entrySet()) {
				if (entry != null) {
					GoodsOrderList groupOrderList = entry.getValue();
					addGroupSection(groupOrderList);
				}
			}
			// Added after all groups so the footer sits at the very end of the list.
			addLoadMoreAdapter();
		}
	}

	private void addGroupSection(GoodsOrderList groupOrderList) {
		// A null or empty group adds no title, rows or lookup entry.
		if (groupOrderList == null || groupOrderList.getListSize() == 0) {
			return;
		}
		int groupType = groupOrderList.getType();
		// Every group except the first shows a divider line above its title.
		addGroupTitle(groupOrderList, mViewModel.getFirstGroupId() != groupType);

		LinearLayoutHelper layoutHelper = new LinearLayoutHelper();
		layoutHelper.setDividerHeight((int) DensityUtils.dp2px(1.0F));
		layoutHelper.setBgColor(Color.parseColor("#F5F5F5"));
		// The adapter first shows the view model's initial count for this group type. Taps on an
		// order come back through the callback set below.
		OrderListAdAdapter orderListAdapter = new OrderListAdAdapter(
				mActivity,
				layoutHelper,
				mViewModel.getInitCount(groupType),
				viewType.typeOrder,
				groupOrderList);

		mAdapters.add(orderListAdapter);

		// Must be registered before addMiddleLoadMoreAdapter, which finds this adapter by group
		// type.
		groupListAdapters.put(groupType, orderListAdapter);

		orderListAdapter.setCallBack(new OrderListAdAdapter.CallBack() {
			@Override
			public void onClick(OrderData orderData) {
				showUseGoodsDialog(orderData);
			}
		});

		// A group of 3 orders gets no "more" row, while a group of 4 does unless it is the last
		// group.
		if (groupOrderList.getListSize() > 3) {
			addMiddleLoadMoreAdapter(groupType);
		}
	}

	private void addGroupTitle(GoodsOrderList groupOrderList, boolean showDivider) {
		LinearLayoutHelper linearHelper = new LinearLayoutHelper();
		VLayoutDelegateAdapter groupTitleAdapter = new VLayoutDelegateAdapter(mActivity, linearHelper, R.layout
				.wallpaperdd_item_goods_order_type_title, viewType.typeTitle, 1) {
			@Override
			public void onBindViewHolder(ViewHolder holder, int position) {
				super.onBindViewHolder(holder, position);
				holder.setText(R.id.title_tv, groupOrderList.getName());
				holder.setVisible(R.id.divider_line, showDivider);
				String remainStr = groupOrderList.getRemain();
				// The remain label is visible only for a non-empty value; for example "5" shows as
				// "剩余: 5".
				if (!StringUtils.isEmpty(remainStr)) {
					holder.setVisible(R.id.remain_tv, true);
					holder.setText(R.id.remain_tv, String.format(Locale.getDefault(), "剩余: %1$s", remainStr));
				} else {
					holder.setVisible(R.id.remain_tv, false);
					holder.setText(R.id.remain_tv, String.format(Locale.getDefault(), "剩余: %1$s", remainStr));
				}
			}
		};
		mAdapters.add(groupTitleAdapter);
	}

	private void addMiddleLoadMoreAdapter(int groupType) {
		// The last group is served by the bottom footer, so it gets no middle row.
		if (mViewModel.getLastGroupId() == groupType) {
			return;
		}

		MelnodexList groupList = mViewModel.getListByGroupId(groupType);
		CommonVLAdapter adapter = getGroupListAdapter(groupType);
		if (groupList == null || adapter == null) {
			return;
		}
		// Its view type is typeMore plus the group type, so each group's row gets its own type;
		// for example, group 2 gives 5.
		VLayoutMiddleLoadMoreAdapter middleLoadMoreAdapter = new VLayoutMiddleLoadMoreAdapter(mActivity, viewType
				.typeMore + groupType);
		OrderMiddleLoadMoreListener middleLoadMoreListener = new OrderMiddleLoadMoreListener(adapter, groupList,
				groupType);
		middleLoadMoreAdapter.setOnLoadMoreListener(middleLoadMoreListener);
		// Status is 2 when the group holds more orders than its initial count, otherwise 1. For
		// example, an initial count of 3 with 6 orders gives 2.
		boolean hasMore = mViewModel.getInitCount(groupType) < groupList.getListSize();
		middleLoadMoreAdapter.setLoadMoreStatus(hasMore ? 2 : 1);
		mAdapters.add(middleLoadMoreAdapter);
		middleLoadMoreAdapters.put(groupType, middleLoadMoreAdapter);
	}

	private void addLoadMoreAdapter() {
		if (mViewModel == null) {
			return;
		}
		// The footer works on the last group's list and adapter. If either is missing, no footer
		// is added.
		int handleGroupType = mViewModel.getLastGroupId();
		MelnodexList handleGroupList = mViewModel.getListByGroupId(handleGroupType);
		CommonVLAdapter groupListAdapter = getGroupListAdapter(handleGroupType);
		if (handleGroupList == null || groupListAdapter == null) {
			return;
		}

		loadMoreAdapter = new VLayoutLoadMoreAdapter();
		// The footer starts from whether that list reports more data.
		loadMoreAdapter.loadMoreComplete(handleGroupList.hasMoreData());
		loadMoreAdapter.setOnLoadMoreListener(new VLayoutLoadMoreDDListListener(groupListAdapter,
				handleGroupList) {
			@Override
			protected VLayoutLoadMoreAdapter getLoadMoreAdapter() {
				// Reads the field, not a captured local, so the listener always gets the current
				// footer.
				return loadMoreAdapter;
			}

			@Override
			protected boolean isForceRetrieving() {
				// Both listener types report the view model's requesting flag here.
				return mViewModel.isRequesting();
			}
		});
		mAdapters.add(loadMoreAdapter);
	}

	private class OrderMiddleLoadMoreListener extends VLayoutMiddleLoadMoreDDListListener {
		public OrderMiddleLoadMoreListener(CommonVLAdapter adapter, MelnodexList<BaseData> list, int groupType) {
			super(adapter, list, groupType);
		}

		@Override
		protected int getInitCount(int groupType) {
			return mViewModel.getInitCount(groupType);
		}

		@Override
		protected VLayoutMiddleLoadMoreAdapter getLoadMoreAdapter(int groupType) {
			return getMiddleLoadMoreListAdapter(groupType);
		}

		@Override
		protected boolean isForceRetrieving() {
			return mViewModel.isRequesting();
		}

		@Override
		protected void scrollToTargetPos(int targetPos) {
			// Scrolling is done by the fragment, which knows how many rows each group occupies.
			OrderAdListFragment.this.scrollToGroup(targetPos);
		}
	}

	private void showUseGoodsDialog(OrderData orderData) {
		// Touching outside does not close the dialog. Cancel only closes it; confirm goes to
		// onUseGoodsConfirmed.
		new DDAlertDialog.Builder(getActivity()).setTitle("温馨提示")
		                                        .setMessage(R.string.wallpaperdd_coin_buy_goods_success_tip)
		                                        .setCanceledOnTouchOutside(false)
		                                        .setLeftButton("取消", null)
		                                        .setRightButtonTextColor(ContextCompat.getColor(mActivity, R.color.wallpaperdd_theme_color))
		                                        .setRightButton("确定", (dialog1) -> onUseGoodsConfirmed(orderData, dialog1))
		                                        .show();
	}

	private void onUseGoodsConfirmed(OrderData orderData, DDAlertDialog dialog) {
		dialog.dismiss();
		// The dialog is closed before the request, and only the order id is passed on.
		mViewModel.useGoods(orderData.getId());
	}

	private void scrollToGroup(int targetPos) {
		// With no RecyclerView, or with no group map, nothing scrolls.
		if (mRecyclerView == null) {
			return;
		}
		int scrollPos = 0;
		LinkedHashMap<Integer, GoodsOrderList> groupOrderListMap = mViewModel.getGroupOrderLiveData().getValue();
		if (groupOrderListMap == null) {
			return;
		}
		// Sum the items of the groups before the target: shown orders plus title and "more" rows
		for (Map.Entry<Integer, GoodsOrderList> entry : groupOrderListMap.entrySet()) {
			// targetPos is compared with the map keys, so it is a group type, not a row position.
			if (targetPos != entry.getKey()) {
				CommonVLAdapter adapter = getGroupListAdapter(entry.getKey());
				if (adapter != null) {
					scrollPos += adapter.getShowCount() + 1 + (getMiddleLoadMoreListAdapter(entry.getKey()) != null ? 1 : 0);
				}
			} else {
				// For example, two earlier groups showing 3 and 5 orders, each with a "more" row, put
				// the target at 5 + 7 = 12. Groups with no adapter add nothing. If the key is not in the map, no scroll
				// happens.
				mRecyclerView.scrollToPosition(scrollPos);
				return;
			}
		}
	}

	@Override
	protected void refreshData() {
		// true marks a refresh; loadData passes false for the same request.
		mViewModel.getServiceData(true);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// References are dropped with the view. initView creates the arrays again if the view is
		// rebuilt.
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
}
