/*
 * Shows the coin task list as a stack of vlayout delegate adapters, one title row and one task
 * block per section, built from the list held in CoinTaskViewModel. Loading goes through the view
 * model: a first load shows its loading view and a refresh does not, and the fetched list comes
 * back through LiveData, which triggers notifyDataSetChanged when it is non-null. Two bus events
 * are observed between initView and onDestroyView. A VIP opening only rebinds rows so that title
 * rows re-check the VIP badge, while a coin count change runs loadData again.
 */
package com.soldaren.wallpaper.ui.coin.task;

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
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.util.ArrayList;

public class CoinTaskFragment extends BaseVLListFragment<CoinTaskViewModel> implements Observer {

	public static CoinTaskFragment newInstance() {
		return new CoinTaskFragment();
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
	protected boolean isLazyLoadData() {
		return false;
	}

	@Override
	protected void initAllTypeView() {
		// Reads the LiveData's current value, so sections exist only if a list has already been
		// posted; a null or empty list adds no adapters.
		ArrayList<CoinTaskListData> tasks = mViewModel.getTaskLiveData().getValue();
		if (!ListUtils.isEmpty(tasks)) {
			for (int i = 0; i < tasks.size(); i++) {
				// Sections keep the server order, and each one appends its title adapter before
				// its task adapter in mAdapters.
				addTaskSection(tasks.get(i));
			}
		}
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		// Paired with the unregister calls in onDestroyView, so the bus drops this fragment when
		// its view is torn down.
		EventManager.getInstance().registerEvent("event_vip_open", this);
		EventManager.getInstance().registerEvent("event_user_coin_count_change", this);
	}

	@Override
	protected void loadData() {
		// Passing false makes the view model show its loading view before fetching; refreshData
		// passes true to skip it.
		mViewModel.getServiceData(false);
	}

	@Override
	protected void observeLiveData() {
		super.observeLiveData();
		mViewModel.getTaskLiveData().observe(this, this::onTaskListChanged);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventManager.getInstance().unregisterEvent("event_vip_open", this);
		EventManager.getInstance().unregisterEvent("event_user_coin_count_change", this);
	}

	@Override
	protected void refreshData() {
		mViewModel.getServiceData(true);
	}

	@Override
	public void update(Observable o, EventInfo arg) {
		if (arg == null) {
			return;
		}

		if ("event_vip_open".equalsIgnoreCase(arg.getEventName())) {
			// 会员开通了，刷新列表
			notifyDataSetChanged();
		} else if ("event_user_coin_count_change".equalsIgnoreCase(arg.getEventName())) {
			// 金币数量变化，重新加载数据
			loadData();
		}
	}

	private void onTaskListChanged(ArrayList<CoinTaskListData> tasks) {
		if (tasks != null) {
			notifyDataSetChanged();
		}
	}

	private void addTaskSection(CoinTaskListData section) {
		// Sections with no task items are skipped entirely, so no title row is added without tasks
		// under it.
		if (section == null || ListUtils.isEmpty(section.getTaskData())) {
			return;
		}

		ArrayList tasks = section.getTaskData();
		addSectionTitle(section.getName());

		// The item count equals the section's task count, and typeTask separates these blocks from
		// title rows.
		CoinTaskAdapter adapter = new CoinTaskAdapter(mActivity, tasks.size(), TaskTypes.typeTask,
				new AdapterListData<>(tasks));
		mAdapters.add(adapter);
	}

	private void addSectionTitle(final String title) {
		VLayoutDelegateAdapter adapter = new VLayoutDelegateAdapter(mActivity, new LinearLayoutHelper(),
				R.layout.wallpaperdd_view_coin_task_type_title, 1, TaskTypes.typeTitle) {
			@Override
			public void onBindViewHolder(ViewHolder holder, int position) {
				super.onBindViewHolder(holder, position);
				holder.setText(R.id.title_tv, title);
				// VIP state is read on every bind, which is why the VIP-open event only needs
				// notifyDataSetChanged to show or hide the badge.
				holder.setVisible(R.id.vip_up_iv, WallpaperLoginUtils.getInstance().isVip());
			}
		};

		mAdapters.add(adapter);
	}

	private interface TaskTypes {
		int typeTitle = 1;
		int typeTask = 2;
	}
}
