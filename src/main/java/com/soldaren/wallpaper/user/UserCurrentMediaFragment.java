/*
 * Shows, as a grid, the media in one auto-change wallpaper list, either videos (3 columns) or
 * images (2 columns), chosen by the fragment argument. onCreateView first runs loadData, which
 * picks the list and drops entries whose files are gone, and then builds the adapter from that
 * list's data. Users add items through a dialog that leads to the home tab or the local picker,
 * remove items after a confirmation, and reorder them by long-press drag. Each of these ends in
 * writeCache. Event-bus add and remove events refresh the grid, and they are registered in
 * onCreateView and unregistered in onDestroyView under the same names.
 */
package com.soldaren.wallpaper.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.ui.view.recycler.GridItemDecoration;
import com.soldaren.common.ui.view.recycler.SafeGridLayoutManager;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.AutoChangeLiveWallpaperListAdapter;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.IAutoChangeList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.listeners.CommonMediaClickListener;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.local.LocalDataActivity;
import com.soldaren.wallpaper.ui.local.LocalDataOption;
import com.soldaren.wallpaper.ui.main.ImageHomeFragment;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.ui.main.VideoHomeFragment;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.common.ui.view.recycler.OnRecyclerItemClickListener;
import com.soldaren.wallpaper.view.dialog.SelectCurrentUseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 我正在使用的媒体列表（视频壁纸和图片）
 */
public class UserCurrentMediaFragment extends BaseFragment implements Observer {
	// 最大的自动更换视频列表的数量
	public static final int MAX_AUTO_CHANGE_LIVE_WALLPAPER_SIZE = -1;
	public static final boolean IS_ADD_BUTTOM_FRONT = false;
	/**
	 * Argument key written by newInstance and read back in loadData, so the list type is kept when
	 * the system recreates the fragment.
	 */
	private final static String BUNDLE_KEY_IS_VIDEO_LIST = "bundle_key_is_video_list";
	/**
	 * Matched in onActivityResult to recognise the result of the local picker started by
	 * openLocalSelect.
	 */
	private static final int REQUEST_CODE_SELECT_LOCAL = 300;

	/**
	 * Stays false until loadData reads the argument, and decides every video-versus-image branch
	 * below.
	 */
	private boolean isVideoList;
	/**
	 * Source of the adapter's data and of every writeCache call, so it must be set (by loadData)
	 * before the view is built.
	 */
	private IAutoChangeList autoChangeList;

	private RecyclerView recyclerView;
	private View emptyView;

	private AutoChangeLiveWallpaperListAdapter adapter;
	private ItemTouchHelper itemTouchHelper;

	private SelectCurrentUseDialog selectCurrentUseDialog;

	public static UserCurrentMediaFragment newInstance(boolean isVideoList) {
		Bundle bundle = new Bundle();
		UserCurrentMediaFragment fragment = new UserCurrentMediaFragment();
		bundle.putBoolean(BUNDLE_KEY_IS_VIDEO_LIST, isVideoList);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and other request codes are ignored.
		if (requestCode == REQUEST_CODE_SELECT_LOCAL && resultCode == Activity.RESULT_OK) {
			ArrayList<BaseData> selectData = data.getParcelableArrayListExtra("key_select_datas");
			if (selectData != null && adapter != null) {
				// The picker's result replaces the adapter contents, because openLocalSelect
				// passed the current items in as preselected ones.
				adapter.setData(selectData);
				updateEmptyState();

				// writeCache is deferred by 500 ms after the adapter update, not run right away.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						autoChangeList.writeCache();
					}
				}, 500);
			}
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Must run first: the layout manager, the adapter and the event names below all depend on
		// isVideoList and autoChangeList.
		loadData();

		View mFragmentView = inflater.inflate(R.layout.wallpaperdd_fragment_autochangelivewallpaperlist, container, false);

		recyclerView = mFragmentView.findViewById(R.id.list_rv);
		initEmptyView(mFragmentView);
		updateEmptyState();

		// Span count 3 for videos and 2 for images.
		LinearLayoutManager linearLayoutManager = new SafeGridLayoutManager(mActivity, isVideoList ? 3 : 2);
		// Targets the last entry, so with 6 items the scroll target is position 5.
		linearLayoutManager.scrollToPositionWithOffset(autoChangeList.getData().size() - 1, 0);
		recyclerView.setLayoutManager(linearLayoutManager);

		GridItemDecoration decoration = new GridItemDecoration(CommonUtils.dip2px(1.0F),
				CommonUtils.dip2px(1.0F));
		recyclerView.addItemDecoration(decoration);

		adapter = new AutoChangeLiveWallpaperListAdapter(autoChangeList.getData(), isVideoList);

		adapter.setOnItemClickListener((wallpaperListAdapter, view, position) -> {
			CommonUtils.closeSoftKeyboard(mActivity);
			// The click handler gets the whole list plus the tapped position, not just the single
			// item.
			new CommonMediaClickListener().setLogName("正在使用视频列表").onMediaClick(mActivity, position, autoChangeList.getData());
		});

		adapter.setOnItemChildClickListener((adapter1, view, position) -> {
			CommonUtils.closeSoftKeyboard(mActivity);

			switch (view.getId()) {
				case R.id.pic_add_fl: // 添加数据
					showSelectDialog();
					break;

				case R.id.delete_iv: // 删除数据
					showDeleteDialog(position);
					break;
			}
		});

		// Built-in long-press dragging is switched off, so a drag starts only from the touch
		// listener's onItemLongClick below.
		itemTouchHelper = new ItemTouchHelper(new ItemDragAndSwipeCallback(adapter) {
			@Override
			public boolean isLongPressDragEnabled() {
				return false;
			}
		});
		itemTouchHelper.attachToRecyclerView(recyclerView);

		recyclerView.setAdapter(adapter);
		recyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(recyclerView) {
			@Override
			public void onItemLongClick(RecyclerView.ViewHolder vh) {
				// 长按触发拖拽
				if (itemTouchHelper != null && adapter != null) {
					// Example: with getItemCount() of 4, holding position 3 starts no drag, while
					// positions 0 to 2 can be dragged.
					int lastPosition = adapter.getItemCount() - 1;
					if (vh.getLayoutPosition() != lastPosition) {
						// 最后一个为添加按钮，不需要拖拽排序
						itemTouchHelper.startDrag(vh);
					}
				}
			}

			@Override
			public void onItemClick(RecyclerView.ViewHolder vh) {
				// 单击事件由adapter里面各个view的点击事件单独处理
			}
		});

		adapter.setOnItemDragListener(new AutoChangeLiveWallpaperListAdapter.OnItemDragListener() {
			@Override
			public void onItemDragEnd() {
				// Saves the new order once a drag ends, so the reordering survives a reload.
				if (autoChangeList != null) {
					autoChangeList.writeCache();
				}
			}
		});

		// The video and image lists listen on separate event names, and onDestroyView must
		// unregister exactly the same pair.
		if (isVideoList) {
			EventManager.getInstance().registerEvent("event_autochangelivewallpaperlist_adddata", this);
			EventManager.getInstance().registerEvent("event_autochangelivewallpaperlist_removedata", this);
		} else {
			EventManager.getInstance().registerEvent("event_autochange_image_list_adddata", this);
			EventManager.getInstance().registerEvent("event_autochange_image_list_removedata", this);
		}

		return mFragmentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (isVideoList) {
			EventManager.getInstance().unregisterEvent("event_autochangelivewallpaperlist_adddata", this);
			EventManager.getInstance().unregisterEvent("event_autochangelivewallpaperlist_removedata", this);
		} else {
			EventManager.getInstance().unregisterEvent("event_autochange_image_list_adddata", this);
			EventManager.getInstance().unregisterEvent("event_autochange_image_list_removedata", this);
		}
	}

	@Override
	public void update(Observable o, EventInfo arg) {
		// Unknown event names keep -1, match no case in the second switch, and so change nothing.
		int notifyType = -1;

		switch (arg.getEventName()) {
			case "event_autochangelivewallpaperlist_adddata":
				notifyType = 0;
				break;

			case "event_autochange_image_list_adddata":
				notifyType = 1;
				break;

			case "event_autochangelivewallpaperlist_removedata":
				notifyType = 2;
				break;

			case "event_autochange_image_list_removedata":
				notifyType = 3;
				break;
		}

		switch (notifyType) {
			case 0:
			case 1:
				// The add cases also need autoChangeList, while the remove cases check only the
				// adapter. Both only refresh the grid and the empty state.
				if (autoChangeList == null || adapter == null) {
					return;
				}

				adapter.notifyDataSetChanged();
				updateEmptyState();


				break;

			case 2:
			case 3:
				if (adapter == null) {
					return;
				}

				adapter.notifyDataSetChanged();
				updateEmptyState();
				break;
		}

	}

	/**
	 * Fills in the empty-state panel: the prompt text and the local-button label depend on the
	 * list type, and the two buttons lead to goHome and openLocalSelect.
	 */
	private void initEmptyView(View fragmentView) {
		emptyView = fragmentView.findViewById(R.id.empty_content_rl);
		TextView emptyPromptTv = emptyView.findViewById(R.id.empty_prompt_tv);
		emptyPromptTv.setText(isVideoList ? "您还没有当前使用视频，快去挑选吧~" : "您还没有当前使用图片，快去挑选吧~");

		View goHomeBtn = this.emptyView.findViewById(R.id.go_home_btn);
		goHomeBtn.setOnClickListener(v -> goHome());

		TextView localBtn = this.emptyView.findViewById(R.id.go_local_btn);
		localBtn.setText(isVideoList ? "选择本地视频" : "选择本地图片");
		localBtn.setOnClickListener(v -> openLocalSelect());
	}

	private void openLocalSelect() {
		// Skips the action once the fragment is detached or its view is gone.
		if (mActivity == null || getView() == null) {
			return;
		}

		UmengEvent.logCurrentUseSelectMediaClick(isVideoList ? "video" : "image", "local");
		// Excludes the items already chosen from the selection and passes the current list as the
		// preselected set; the result comes back through onActivityResult.
		LocalDataOption option = new LocalDataOption()
				.setPageType(LocalDataOption.EPageType.SELECT)
				.setDataType(isVideoList ? 254 : 253)
				.setSelectExclude(true)
				.setSelectMaxSize(MAX_AUTO_CHANGE_LIVE_WALLPAPER_SIZE)
				.setSelectDatas(autoChangeList.getData());
		LocalDataActivity.startForResult(this, REQUEST_CODE_SELECT_LOCAL, option);
	}

	private void updateEmptyState() {
		// Does nothing before onCreateView has created both views.
		if (recyclerView == null || emptyView == null) {
			return;
		}

		// The empty panel and the grid are shown in turn: an empty or unset list shows only the
		// panel.
		if (autoChangeList == null || autoChangeList.getData().size() <= 0) {
			emptyView.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
		}
	}

	private void showSelectDialog() {
		if (mActivity == null || getView() == null) {
			return;
		}

		// A dialog already on screen is dismissed and dropped first, so only one instance is held
		// and shown.
		if (selectCurrentUseDialog != null) {
			if (selectCurrentUseDialog.isShowing()) {
				selectCurrentUseDialog.dismiss();
			}

			selectCurrentUseDialog = null;
		}

		selectCurrentUseDialog = new SelectCurrentUseDialog.Builder(mActivity)
				.setIsVideoList(isVideoList)
				.setOnInstallListener(new SelectCurrentUseDialog.OnSelectListener() {
					@Override
					public void onGoHome(SelectCurrentUseDialog dialog) {
						goHome();
					}

					@Override
					public void onGoLocal(SelectCurrentUseDialog dialog) {
						openLocalSelect();
					}
				})
				.create();
		selectCurrentUseDialog.show();
	}

	private void loadData() {
		Bundle bundle = getArguments();

		if (bundle != null) {
			// Without arguments, isVideoList keeps its default of false, so the image list is
			// used.
			isVideoList = bundle.getBoolean(BUNDLE_KEY_IS_VIDEO_LIST);
		}

		autoChangeList = (IAutoChangeList) WallpaperListManager.getInstance()
				.getWallpaperList(isVideoList ? WallpaperListManager.LID_AUTO_CHANGE_LIVE_WALLPAPER_LIST : WallpaperListManager.LID_AUTO_CHANGE_IMAGE_LIST);

		// 检查本地数据是否不存在了
		ArrayList<BaseData> availableDatas = new ArrayList<>();
		List<BaseData> needCoverDatas = autoChangeList.getData();

		for (int i = 0; i < needCoverDatas.size(); i++) {
			BaseData baseData = needCoverDatas.get(i);
			// Stays null for items that are neither WallpaperData nor VideoData, and is passed to
			// fileExists as it is.
			String path = null;

			if (baseData instanceof WallpaperData) {
				path = ((WallpaperData) baseData).localPath;
			} else if (baseData instanceof VideoData) {
				path = ((VideoData) baseData).path;
			}

			if (FileUtils.fileExists(path)) {
				availableDatas.add(baseData);
			}
		}

		// Example: 5 stored items with 2 missing files leave 3 available items, so the list is
		// replaced by those 3. If every file exists, the list is not touched.
		if (availableDatas.size() != needCoverDatas.size()) {
			autoChangeList.coverData(availableDatas);
		}
	}

	private void goHome() {
		if (mActivity == null || getView() == null) {
			return;
		}

		UmengEvent.logCurrentUseSelectMediaClick(isVideoList ? "video" : "image", "home");
		MainActivity mainActivity = MainActivity.getInstance();

		// Without a live MainActivity there is no tab to switch, so the method stops before
		// starting anything.
		if (mainActivity == null) {
			return;
		}

		MainActivity.start(mActivity, null);

		// Switches to bottom tab 1 for videos or 2 for images, then sets the inner tab according
		// to the fragment type returned.
		Fragment fragment = mainActivity.changeBottom(isVideoList ? 1 : 2);

		if (fragment instanceof VideoHomeFragment) {
			((VideoHomeFragment) fragment).changeTab(30000);
		} else if (fragment instanceof ImageHomeFragment) {
			((ImageHomeFragment) fragment).changeTab(20000);
		}
	}

	private void showDeleteDialog(final int position) {
		// The position is captured when the delete icon is tapped and is used unchanged when the
		// dialog is confirmed.
		new DDAlertDialog.Builder(mActivity)
				.setTitle("提示")
				.setMessage("确定要移除该" + (isVideoList ? "视频" : "图片") + "吗？")
				.setRightButton("取消", null)
				.setLeftButton("确定", dialog -> {
					if (adapter == null) {
						return;
					}

					// The item is removed and the empty state refreshed, then the list is written
					// to the cache at once, unlike the delayed write after a local selection.
					adapter.removeData(position);
					updateEmptyState();

					autoChangeList.writeCache();

					dialog.dismiss();
				})
				.show();
	}
}
