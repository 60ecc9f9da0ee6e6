/*
 * Lists coin tasks as stacked sections, each a title row followed by a task adapter, built from
 * the view model's task live data. Data loads right away rather than lazily. Pull-to-refresh
 * reloads without the loading view, and a coin count change event reloads with it.
 */
package com.soldaren.wallpaper.ui.coin;

import android.os.Bundle;

import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.ui.adapter.AdapterListData;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.base.BaseVLListFragment;
import com.soldaren.common.ui.vlayout.VLayoutDelegateAdapter;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.coin.CoinTaskListData;
import com.soldaren.wallpaper.ui.coin.adapter.CoinTaskAdapter;

import java.util.ArrayList;

public class CoinTaskFragment extends BaseVLListFragment<CoinTaskViewModel> implements Observer {

	public static CoinTaskFragment newInstance() {
		return new CoinTaskFragment();
	}

	private interface CoinTaskConstants {
		int TYPE_FIRST = 1;
		int TYPE_SECOND = 2;
	}

	@Override
	protected void initAllTypeView() {
		// Builds sections from the view model's current value, so it shows whatever list was last
		// fetched; a null or empty value adds nothing.
		ArrayList<CoinTaskListData> cache = mViewModel.getTaskLiveData().getValue();
		if (!ListUtils.isEmpty(cache)) {
			for (int i = 0; i < cache.size(); i++) {
				addTaskSection(cache.get(i));
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.common_base_vlayout_list;
	}

	@Override
	protected boolean isCanRefresh() {
		return true;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		EventManager.getInstance().registerEvent(
				"event_user_coin_count_change", this);
	}

	@Override
	protected boolean isLazyLoadData() {
		return false;
	}

	@Override
	protected void loadData() {
		// Passing false makes the view model show the loading view before the request.
		mViewModel.getServiceData(false);
	}

	@Override
	protected void observeLiveData() {
		super.observeLiveData();
		mViewModel.getTaskLiveData().observe(this, taskData -> {
			if (taskData != null) {
				// Only a non-null list triggers notifyDataSetChanged.
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in initView, so a destroyed view no longer reacts to coin
		// events.
		EventManager.getInstance().unregisterEvent("event_user_coin_count_change", this);
	}

	@Override
	protected void refreshData() {
		// Passing true skips the loading view.
		mViewModel.getServiceData(true);
	}

	@Override
	public void update(Observable o, EventInfo eventInfo) {
		if (eventInfo == null) {
			return;
		}

		// Event names match without regard to case, and any coin count change reloads the whole
		// task list.
		if ("event_user_coin_count_change".equalsIgnoreCase(eventInfo.getEventName())) {
			loadData();
		}
	}

	private void addTaskSection(CoinTaskListData task) {
		// A task group that is null or has no items is skipped entirely, title included, so no
		// empty heading appears.
		if (task != null && !ListUtils.isEmpty(task.getTaskData())) {
			ArrayList taskData = task.getTaskData();
			addSectionTitle(task.getName());
			// The adapter receives the group's item count and its items.
			CoinTaskAdapter coinTaskAdapter = new CoinTaskAdapter(
					mActivity,
					(taskData.size()), 2, new AdapterListData<>(taskData)
			);
			mAdapters.add(coinTaskAdapter);
		}
	}

	private void addSectionTitle(String title) {
		mAdapters.add(new VLayoutDelegateAdapter(mActivity, new LinearLayoutHelper(),
				R.layout.wallpaperdd_view_coin_task_type_title, 1, 1) {
			@Override
			public void onBindViewHolder(ViewHolder holder, int position) {
				super.onBindViewHolder(holder, position);
				// Each bind writes the title captured when the section was added.
				holder.setText(R.id.title_tv, title);
			}
		});
	}
}
