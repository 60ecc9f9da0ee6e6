/*
 * Shows one category as a single grid built from two lists: a video list and an image list sorted
 * by newest or hot. Both lists come from DataManager, and listeners registered on them push size
 * changes into one WallpaperListAdapter. Fetches for either list start only when the "vwp_setting"
 * flag or the App.packageName check allows them. The shared firstLoad flag holds the adapter back
 * until the first update arrives while the other list is not retrieving. onDestroyView detaches
 * the listeners and nulls the view fields, so callbacks that arrive afterwards return early.
 */
package com.soldaren.wallpaper.activity;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.WallpaperListAdapter;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.list.DataManager;
import com.soldaren.wallpaper.list.ListUpdateEvent;
import com.soldaren.wallpaper.list.ListUpdateListener;
import com.soldaren.wallpaper.list.ResourceList;
import com.soldaren.wallpaper.utils.FlagUtils;
import com.soldaren.wallpaper.utils.SettingsStore;
import com.soldaren.wallpaper.utils.logging.Logger;
import com.soldaren.wallpaper.video.VideoGridDecoration;

public class CategoryListV2Fragment extends WallpaperBaseFragment {
	private static final String TAG = "CategoryListV2Fragment";
	/**
	 * Argument keys written by newInstance and read back in onCreate.
	 */
	private static final String KEY_LIST_ID = "key_list_id";
	private static final String KEY_LIST_NAME = "key_list_name";

	private LiveWallpaperListUpdateListener liveListener;
	private ImageListUpdateListener imageListener;
	/**
	 * Video list; the adapter shows only the first getVideoCount() of its items, growing in steps
	 * via updateAdapterCount.
	 */
	private ResourceList mainList;
	private ResourceList newestList;
	private ResourceList hotList;
	/**
	 * Image list currently shown, either newestList or hotList; imageListener is registered on
	 * this one only.
	 */
	private ResourceList currentList;

	private WallpaperListAdapter adapter;
	private View rootView;
	private RecyclerView recyclerView;
	private ProgressBar loadingProgress;
	private View failedView;
	/**
	 * True until the adapter is first attached to the RecyclerView; reset for each newly created
	 * view.
	 */
	private boolean firstLoad = true;

	private int listId;
	private String listName;

	/**
	 * Mask passed to FlagUtils.getFlag with the "vwp_setting" value; a nonzero result allows video
	 * retrieval here, in retry and in load-more.
	 */
	private static final int SETTING_MASK = 0x03;

	/**
	 * 创建列表Fragment实例
	 *
	 * @param listId   列表Id
	 * @param listName 列表名称
	 */
	public static CategoryListV2Fragment newInstance(int listId, String listName) {
		final Bundle bundle = new Bundle();
		bundle.putInt(KEY_LIST_ID, listId);
		bundle.putString(KEY_LIST_NAME, listName);

		final CategoryListV2Fragment fragment = new CategoryListV2Fragment();
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		listId = getArguments().getInt(KEY_LIST_ID);
		listName = getArguments().getString(KEY_LIST_NAME);
		mainList = (ResourceList) DataManager.getInstance().getList(listId, ResourceList.SortType.SORT_NO_USE, ResourceList.ResType.RES_VIDEO);
		liveListener = new LiveWallpaperListUpdateListener();
		mainList.addListener(liveListener);

		newestList = (ResourceList) DataManager.getInstance().getList(listId, ResourceList.SortType.SORT_BY_NEW);
		imageListener = new ImageListUpdateListener();
		newestList.addListener(imageListener);

		currentList = newestList;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// mainList is null only after onDestroyView, when the view is rebuilt for the same
		// instance, so the video list is fetched again and both listeners are recreated; the image
		// listener goes onto currentList, which onDestroyView leaves set.
		if (mainList == null) {
			mainList = (ResourceList) DataManager.getInstance().getList(listId, ResourceList.SortType.SORT_NO_USE, ResourceList.ResType.RES_VIDEO);
			liveListener = new LiveWallpaperListUpdateListener();
			mainList.addListener(liveListener);
			imageListener = new ImageListUpdateListener();
			currentList.addListener(imageListener);
		}
		// Reset so the first list update after this rebuild attaches the adapter to the new
		// RecyclerView.
		firstLoad = true;
		rootView = inflater.inflate(R.layout.fragment_category_list_v2, container, false);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.image_rv);
		loadingProgress = (ProgressBar) rootView.findViewById(R.id.list_loading_pb);
		failedView = rootView.findViewById(R.id.list_failed_view);


		loadingProgress.setVisibility(View.VISIBLE);
		failedView.setVisibility(View.GONE);
		failedView.setOnClickListener(new RetryClickListener());
		// The adapter receives both lists and the listeners below; it is not set on the
		// RecyclerView here but in a list callback.
		adapter = new WallpaperListAdapter(mActivity, listName, currentList, mainList);
		adapter.setOnItemClickListener(new WallpaperItemClickListener());
		adapter.setLoadMoreListener(new ImageLoadMoreListener());
		adapter.setOnVideoItemClickListener(new VideoItemClickListener());
		adapter.setOnLoadMoreClickListener(new LoadMoreClickListener());
		adapter.setSortChangeListener(new SortSwitchListener());

		recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 6));
		recyclerView.addItemDecoration(new VideoGridDecoration());

		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The video list is requested only when the settings flag allows it, and the image list
		// only under the matching package name, so neither list may be fetched at all.
		int setting = SettingsStore.getInstance().getInt("vwp_setting");
		if (FlagUtils.getFlag(setting, SETTING_MASK) != 0) {
			mainList.retrieveData();
		}

		if ("com.soldaren.wallpaper".equals(App.packageName)) {
			currentList.retrieveData();
		}

		loadingProgress.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (adapter != null) {
			adapter.release();
		}

		if (mainList != null && liveListener != null) {
			mainList.removeListener(liveListener);
		}
		mainList = null;
		liveListener = null;

		if (newestList != null && imageListener != null) {
			newestList.removeListener(imageListener);
		}
		newestList = null;

		if (hotList != null && imageListener != null) {
			hotList.removeListener(imageListener);
		}
		hotList = null;

		imageListener = null;

		rootView = null;
		adapter = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// currentList is cleared only here, not in onDestroyView, so a rebuilt view reuses the
		// last chosen sort.
		mainList = null;
		newestList = null;
		currentList = null;
	}

	/**
	 * 增加视频显示数量并刷新列表
	 */
	private void updateAdapterCount() {
		// Also called from LoadMoreClickListener, so it guards against a destroyed view.
		if ((recyclerView == null) || (adapter == null) || (mainList == null)) {
			return;
		}

		// Worked example for the main package: a first call gives 3 videos, then 3 + 9 = 12. With
		// a mainList of size 10, the 12 is capped to 10.
		int targetCount;
		if ("com.soldaren.wallpaper".equals(App.packageName)) {
			if (adapter.getVideoCount() == 0) {
				targetCount = 3;
			} else {
				targetCount = adapter.getVideoCount() + 9;
			}
		} else {
			if (adapter.getVideoCount() == 0) {
				targetCount = 9;
			} else {
				targetCount = adapter.getVideoCount() + 9;
			}
		}

		int source = adapter.getVideoCount();
		adapter.setVideoCount(targetCount > mainList.size() ? mainList.size() : targetCount);

		// Footer state 4 is set only when the list has no more pages and every loaded video is
		// shown; otherwise 3.
		if (!mainList.hasMore() && adapter.getVideoCount() >= mainList.size()) {
			adapter.setFooterState(4);
		} else {
			adapter.setFooterState(3);
		}

		// While the image list is still retrieving on first load, attaching waits for that list's
		// callback.
		if (firstLoad && currentList.isRetrieving()) { // 第一次获取列表
			Logger.log(TAG, "LiveWallpaperListUpdateListener$onListUpdate：" + "first load data livewallpaper isRetrieving");
		} else if (firstLoad) {
			Logger.log(TAG, "LiveWallpaperListUpdateListener$onListUpdate：" + "first load data finish");
			firstLoad = false;
			recyclerView.setAdapter(adapter);
		} else {
			Logger.log(TAG, "LiveWallpaperListUpdateListener$onListUpdate：" + "success");
			// With videos already shown, insertion starts one past the old count; e.g. from 3 to
			// 12 inserts 9 items at position 4.
			adapter.notifyItemRangeInserted((source == 0 ? source : source + 1), adapter.getVideoCount() - source);
		}
	}

	/**
	 * 视频列表更新的回调
	 */
	private class LiveWallpaperListUpdateListener implements ListUpdateListener {
		@Override
		public void onListUpdate(ListUpdateEvent event, int errCode) {
			// All fields are checked because this callback can arrive after onDestroyView nulled
			// them.
			if (recyclerView == null || adapter == null || mainList == null
					|| currentList == null || failedView == null || loadingProgress == null) {
				Logger.log(TAG, "LiveWallpaperListUpdateListener$onListUpdate：" + "cancel");
				return;
			}

			if (errCode == 31) {
				Logger.log(TAG, "LiveWallpaperListUpdateListener$onListUpdate：" + "begin load list");
				adapter.setFooterState(1);
				return;
			} else if (errCode == 1) {	// 获取List数据失败
				Logger.log(TAG, "LiveWallpaperListUpdateListener$onListUpdate：" + "fail retrieve data");

				// The failure view appears only if the image list is idle and the adapter has no
				// items, so content from the other list stays visible.
				if (!currentList.isRetrieving() && adapter.getItemCount() == 0) {
					failedView.setVisibility(View.VISIBLE);
					loadingProgress.setVisibility(View.GONE);
				}
			} else if (errCode == 2) { // 获取更多数据失败
				Logger.log(TAG, "LiveWallpaperListUpdateListener$onListUpdate：" + "fail retrieve more data");

				adapter.setFooterState(2);
			} else {	// 成功获取数据
				// The spinner is hidden only once the image list is idle too, since both lists
				// share it.
				if (!currentList.isRetrieving()) {
					failedView.setVisibility(View.GONE);
					loadingProgress.setVisibility(View.GONE);
				}

				updateAdapterCount();
			}
		}
	}

	/**
	 * 图片列表更新回调
	 */
	private class ImageListUpdateListener implements ListUpdateListener {
		@Override
		public void onListUpdate(ListUpdateEvent event, int errCode) {
			// Same guard as the video listener, for callbacks arriving after the view is gone.
			if (recyclerView == null || adapter == null || currentList == null || mainList == null
					|| failedView == null || loadingProgress == null) {
				Logger.log(TAG, "ImageListUpdateListener$onListUpdate：" + "cancel");
				return;
			}

			if (errCode == 31) {
				Logger.log(TAG, "ImageListUpdateListener$onListUpdate：" + "begin load list");
				return;
			}

			if (errCode == 1) {
				Logger.log(TAG, "ImageListUpdateListener$onListUpdate：" + "fail retrieve data");

				// Mirrors the video listener: failure is shown only when the video list is idle
				// and nothing is displayed.
				if (!mainList.isRetrieving() && adapter.getItemCount() == 0) {
					failedView.setVisibility(View.VISIBLE);
					loadingProgress.setVisibility(View.GONE);
				}
				return;
			}

			if (errCode == 2) {
				Logger.log(TAG, "ImageListUpdateListener$onListUpdate：" + "fail retrieve more data");
				return;
			}

			if (!mainList.isRetrieving()) {
				loadingProgress.setVisibility(View.GONE);
				failedView.setVisibility(View.GONE);
			}

			// Both values are read before setImageCount changes the adapter; e.g. images going
			// from 20 to 40 with 35 items shown inserts 20 items at 35.
			int sourceFooterPos = adapter.getImageCount();
			int targetFooterPos = adapter.getItemCount();
			adapter.setImageCount(currentList.size());
			// Waits for the video list, mirroring updateAdapterCount; whichever callback finds the
			// other list idle attaches the adapter.
			if (firstLoad && mainList.isRetrieving()) { // 第一次获取列表
				Logger.log(TAG, "ImageListUpdateListener$onListUpdate：" + "first load data livewallpaper isRetrieving");
			} else if (firstLoad) {
				Logger.log(TAG, "ImageListUpdateListener$onListUpdate：" + "first load data finish");
				firstLoad = false;
				recyclerView.setAdapter(adapter);
			} else {    // 加载新数据
				Logger.log(TAG, "ImageListUpdateListener$onListUpdate：" + "success");
				adapter.notifyItemRangeInserted(targetFooterPos, adapter.getImageCount() - sourceFooterPos);
			}
		}
	}

	/**
	 * 加载失败后点击重试
	 */
	private class RetryClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Repeats the gated requests of onActivityCreated and shows the spinner again; the
			// failure view is hidden by the next successful callback.
			if ((mainList == null) || (currentList == null) || (loadingProgress == null)) {
				return;
			}

			int setting = SettingsStore.getInstance().getInt("vwp_setting");
			if (FlagUtils.getFlag(setting, SETTING_MASK) != 0) {
				mainList.retrieveData();
			}

			if ("com.soldaren.wallpaper".equals(App.packageName)) {
				currentList.retrieveData();
			}

			loadingProgress.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 图片列表加载更多监听
	 */
	private class ImageLoadMoreListener implements WallpaperListAdapter.LoadMoreListener {
		@Override
		public void onLoadMore() {
			if ((currentList == null) || (loadingProgress == null)) {
				return;
			}

			// Skipping while a request runs or when no pages remain prevents duplicate fetches
			// from repeated scroll triggers.
			if (currentList.isRetrieving() || !currentList.hasMore()) {
				return;
			}

			if ("com.soldaren.wallpaper".equals(App.packageName)) {
				currentList.retrieveData();
				loadingProgress.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 视频item点击监听
	 */
	private class VideoItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (mainList == null) {
				return;
			}

			// The position indexes mainList directly, and only VideoData items open
			// WallpaperActivity, with the video sort and resource types.
			final Object itemData = mainList.get(position);
			if (itemData instanceof VideoData) {
				WallpaperActivity.start(mActivity, mainList.getListId(), position, null, null, ResourceList.SortType.SORT_NO_USE.toString(), ResourceList.ResType.RES_VIDEO.toString(), null, listId == 28);
			}
		}
	}

	/**
	 * 点击图片item监听
	 */
	private class WallpaperItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if ((currentList == null) || (mActivity == null)) {
				return;
			}

			String sortId = currentList.getSortType().toString();
			// The sort type of currentList is passed so the opened activity resolves the same
			// newest or hot list by its id.
			WallpaperActivity.start(mActivity, currentList.getListId(), position, null, null, sortId, listId == 28);
		}
	}

	private class SortSwitchListener implements WallpaperListAdapter.SortChangeListener {
		@Override
		public void onSortChanged(boolean hot) {
			if (adapter == null) {
				return;
			}
			if (currentList != null) {
				// The listener is taken off the old list first, so updates from the hidden sort no
				// longer reach the adapter.
				currentList.removeListener(imageListener);
			}
			if (hot) {
				if (hotList == null) {
					// Each list is fetched lazily on first selection and kept for later switches.
					hotList = (ResourceList) DataManager.getInstance().getList(listId, ResourceList.SortType.SORT_BY_HOT);
				}
				hotList.addListener(imageListener);
				currentList = hotList;
			} else {
				if (newestList == null) {
					newestList = (ResourceList) DataManager.getInstance().getList(listId, ResourceList.SortType.SORT_BY_NEW);
				}
				newestList.addListener(imageListener);
				currentList = newestList;
			}

			adapter.setList(currentList);
			// An already loaded list is shown at once; only an empty one triggers a fetch and the
			// spinner.
			if (currentList.size() == 0) {
				currentList.retrieveData();
				loadingProgress.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 视频加载更多按钮click监听
	 */
	private class LoadMoreClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if ((adapter == null) || (mainList == null)) {
				return;
			}

			// If the next batch of 9 would reach past what is loaded and the server has more, a
			// fetch is started, and its success callback then grows the count. Otherwise unseen
			// loaded videos are revealed locally; e.g. 3 shown of 20 loaded grows to 12.
			if (adapter.getVideoCount() + 9 >= mainList.size() && mainList.hasMore()) {
				int setting = SettingsStore.getInstance().getInt("vwp_setting");
				if (FlagUtils.getFlag(setting, SETTING_MASK) != 0) {
					mainList.retrieveData();
				}
			} else if (adapter.getVideoCount() != mainList.size()) {
				updateAdapterCount();
			}

		}
	}



}
