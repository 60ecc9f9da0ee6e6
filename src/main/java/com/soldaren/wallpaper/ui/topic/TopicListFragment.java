/*
 * Shows one topic's content as a vertical stack of section adapters: an optional top banner, a
 * circles block, video and picture grids in an order set by priorityPic, a goods grid, and a
 * bottom load-more row. loadData asks TopicListPresenter for data, and its callback stores each
 * result in topicData and caches it per sort order. initAllTypeView then rebuilds every section
 * from topicData. getPriorityType picks the section that shows all its items and feeds the bottom
 * load-more row; any other media section shows at most six items plus its own middle load-more
 * row. A batch-set manager taken from the host activity keeps selection state in step across the
 * media grids and their titles.
 */
package com.soldaren.wallpaper.ui.topic;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.ui.adapter.AdapterListData;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.base.BaseVLListFragment;
import com.soldaren.common.ui.base.BaseViewModel;
import com.soldaren.common.ui.listener.BottomFragmentSwitchInter;
import com.soldaren.common.ui.view.span.MiddleImageSpan;
import com.soldaren.common.ui.vlayout.CommonVLAdapter;
import com.soldaren.common.ui.vlayout.VLayoutDelegateAdapter;
import com.soldaren.common.ui.vlayout.VLayoutLoadMoreAdapter;
import com.soldaren.common.utils.SPUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ad.nativead.ListNativeAd;
import com.soldaren.wallpaper.adapter.common.CommonListMediaAdapter;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.Constant;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.GoodsData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.model.topic.TopicListData;
import com.soldaren.wallpaper.test.AdminUtil;
import com.soldaren.wallpaper.ui.detail.WpDetailActivity;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.ui.topic.adapter.TopicListCirclesAdapter;
import com.soldaren.wallpaper.ui.topic.adapter.TopicListTitleAdapter;
import com.soldaren.wallpaper.ui.topic.presenter.TopicListPresenter;
import com.soldaren.wallpaper.ui.webview.WebViewActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.video.batch.BatchSetDataManager;
import com.soldaren.wallpaper.video.batch.BatchSetWallpaperBtnListener;
import com.soldaren.wallpaper.view.vlayout.VLayoutLoadMoreDDListListener;
import com.soldaren.wallpaper.view.vlayout.VLayoutMiddleLoadMoreAdapter;
import com.soldaren.wallpaper.view.vlayout.VLayoutMiddleLoadMoreDDListListener;

import java.util.HashMap;

@SuppressLint("NotifyDataSetChanged")
public class TopicListFragment extends BaseVLListFragment<BaseViewModel> implements BottomFragmentSwitchInter,
		BatchSetDataManager.OnBatchSetListener {
	/**
	 * Bundle keys written by newInstance and read back in parseBundleData; both methods must use
	 * the same keys.
	 */
	private static final String LIST_ID_KEY = "KEY_LIST_ID";
	private static final String LABEL_KEY = "KEY_LABEL";
	private static final String PAGE_SRC_KEY = "KEY_PAGE_SRC";
	private static final String NEW_LIST_KEY = "KEY_NEW_LIST";
	private static final String PRIORITY_PIC_KEY = "KEY_PRIORITY_PIC";

	/**
	 * Data the sections are currently built from; it points at either newListData or hotListData.
	 */
	private TopicListData topicData;
	/**
	 * Cached result for the newest-first sort, so changeListSort can switch back without a new
	 * request; destroyed when replaced or when the view is destroyed.
	 */
	private TopicListData newListData;
	/**
	 * Cached result for the hot sort, handled the same way as newListData.
	 */
	private TopicListData hotListData;
	private OnDataListener dataListener;
	private TopicListPresenter presenter;
	private int listId;
	private String mLabel;
	/**
	 * Stays at the home value unless arguments supply another; it decides whether the top banner
	 * or the circles block is shown and how scroll offsets are counted.
	 */
	private int pageSrc = TopicConstant.PAGE_SRC_HOME;
	/**
	 * 列表排序方式
	 */
	private boolean newList = true;
	/**
	 * 优先展示图片
	 */
	private boolean priorityPic = false;
	/**
	 * Makes the automatic scroll to the goods section on detail pages happen only after the first
	 * successful load, not on every refresh or sort change.
	 */
	private boolean hasScrolledToPic = false;

	private CommonListMediaAdapter videoAdapter;
	private CommonListMediaAdapter picAdapter;
	private TopicListTitleAdapter videoTitleAdapter;
	private TopicListTitleAdapter picTitleAdapter;
	private CommonVLAdapter<GoodsData> goodsAdapter;
	private VLayoutLoadMoreAdapter loadMoreAdapter;
	/**
	 * Middle load-more adapters keyed by section type (2 for videos, 3 for pictures), so the
	 * listeners can find the one for their section.
	 */
	private SparseArray<VLayoutMiddleLoadMoreAdapter> middleLoadMoreAdapters;
	private TopicLoadMoreView loadMoreView;
	private BatchSetDataManager batchSetDataManager;

	/**
	 * 信息流广告
	 */
	private ListNativeAd listNativeAd;

	/**
	 * Packs every constructor argument into the arguments bundle instead of fields, so
	 * parseBundleData can restore the values when the system recreates the fragment.
	 */
	public static TopicListFragment newInstance(int listId, String label,
												boolean newList, boolean priority, int pageSrc) {
		TopicListFragment fragment = new TopicListFragment();
		Bundle args = new Bundle();
		args.putString(LABEL_KEY, label);
		args.putInt(LIST_ID_KEY, listId);
		args.putInt(PAGE_SRC_KEY, pageSrc);
		args.putBoolean(NEW_LIST_KEY, newList);
		args.putBoolean(PRIORITY_PIC_KEY, priority);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Reuses the batch manager held by the host activity, so this list and the host share one
	 * selection; returns null for any other host, and the adapters and title listeners then get
	 * null too.
	 */
	private BatchSetDataManager findBatchSetDataManager() {
		if (mActivity != null) {
			if (mActivity instanceof TopicDetailActivity) {
				return ((TopicDetailActivity) mActivity).getBatchSetDataManager();
			} else if (mActivity instanceof MainActivity) {
				return ((MainActivity) mActivity).getBatchSetDataManager();
			}
		}
		return null;
	}

	@Override
	protected void parseBundleData(Bundle bundle) {
		super.parseBundleData(bundle);
		// A missing listId becomes 0, and the later defaults match the field initialisers.
		listId = bundle.getInt(LIST_ID_KEY);
		mLabel = bundle.getString(LABEL_KEY);
		pageSrc = bundle.getInt(PAGE_SRC_KEY, TopicConstant.PAGE_SRC_HOME);
		newList = bundle.getBoolean(NEW_LIST_KEY, true);
		priorityPic = bundle.getBoolean(PRIORITY_PIC_KEY, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Logs the page source, using whatever pageSrc holds when onCreate runs.
		TopicConstant.logTopicPageSrc(pageSrc);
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
	protected int getLayoutId() {
		return R.layout.wallpaperdd_fragment_topic_list;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		// The presenter is built here from listId, so the arguments must already be parsed;
		// loadData, refreshData and changeListSort all do nothing while it is null.
		presenter = new TopicListPresenter(listId);
		presenter.setListSort(newList);

		batchSetDataManager = findBatchSetDataManager();
		if (batchSetDataManager != null) {
			batchSetDataManager.addBatchSetListener(this);
		}

		listNativeAd = new ListNativeAd("专题");
	}

	@Override
	protected void loadData() {
		if (presenter == null) {
			return;
		}
		// Sets page state 1002 before the request starts; success and error replace it.
		setPageState(1002);
		presenter.setServiceDataCallback(new TopicListPresenter.OnServiceDataCallback() {
			@Override
			public void success(TopicListData data) {
				// Guards against a response that arrives after the fragment has left its activity,
				// when views and adapters may be gone.
				if (!isDetached() && isAdded()) {
					topicData = data;
					// Caches the result under the sort that was active when the request finished
					// and destroys the old data for that sort, so each sort holds at most one live
					// TopicListData.
					if (newList) {
						if (newListData != null) {
							newListData.destroy();
						}
						newListData = data;
					} else {
						if (hotListData != null) {
							hotListData.destroy();
						}
						hotListData = data;
					}
					notifyDataSetChanged();

					// On detail pages the first load jumps to section type 4 (goods);
					// scrollToSection does nothing if there is no goods adapter.
					if (pageSrc == TopicConstant.PAGE_SRC_DETAIL && !hasScrolledToPic) {
						scrollToSection(4);
						hasScrolledToPic = true;
					}
				}
			}

			@Override
			public void error() {
				if (!isDetached() && isAdded()) {
					setPageState(1004);
				}
			}

		});
		presenter.getServiceData(false, false);
	}

	@Override
	protected void notifyDataSetChanged() {
		// Tells the listener about every data change first, including sort switches that reuse
		// cached data, and only then lets the base class redraw.
		if (dataListener != null) {
			dataListener.onLoadData(topicData);
		}
		super.notifyDataSetChanged();
	}

	@Override
	protected void refreshData() {
		// Skips a pull-to-refresh while the presenter reports a forced retrieval in progress, so
		// two such requests never overlap.
		if (presenter != null && !presenter.isForceRetrieving()) {
			presenter.getServiceData(true, true);
		}
	}

	public void setDataListener(OnDataListener listener) {
		this.dataListener = listener;
	}

	@Override
	public void show() {
	}

	@Override
	public void hide() {
	}

	@Override
	public void onResume() {
		super.onResume();
		if (listNativeAd != null) {
			listNativeAd.onResume();
		}
	}

	@Override
	public void onDestroyView() {
		// Tears down in this order: cached data, adapters, the batch listener, the presenter
		// callback, then the ad. Clearing the presenter makes later loadData, refreshData or
		// changeListSort calls return at once.
		super.onDestroyView();
		topicData = null;
		if (newListData != null) {
			newListData.destroy();
			newListData = null;
		}
		if (hotListData != null) {
			hotListData.destroy();
			hotListData = null;
		}
		releaseAllAdapter();
		dataListener = null;
		if (batchSetDataManager != null) {
			batchSetDataManager.removeBatchSetListener(this);
			batchSetDataManager = null;
		}
		if (presenter != null) {
			presenter.setServiceDataCallback(null);
			presenter = null;
		}
		if (loadMoreView != null) {
			loadMoreView.setOnTopicBtnClickListener(null);
			loadMoreView = null;
		}
		if (listNativeAd != null) {
			listNativeAd.onDestroy();
			listNativeAd = null;
		}
	}

	@Override
	public void reClick() {
		// A repeat tap on the bottom tab first jumps to the top if the list is scrolled down; only
		// a tap while already at the top reloads.
		if (mRecyclerView != null && mRecyclerView.canScrollVertically(-1)) {
			if (mLayoutManager != null) {
				mLayoutManager.scrollToPosition(0);
			}
		} else {
			refreshData();
		}
	}

	@Override
	protected void initAllTypeView() {
		// Null data means a failed load and gives state 1004; data that isEmpty reports gives
		// state 1005; neither case builds any sections.
		if (topicData == null) {
			setPageState(1004);
			return;
		}
		if (topicData.isEmpty()) {
			setPageState(1005);
			return;
		}
		setPageState(1003);

		// Drops the previous adapters before building new ones, since every data change adds a
		// full new set to mAdapters.
		releaseAllAdapter();

		addTopSection();
		addCirclesSection();

		// With priorityPic the picture grid comes before the videos; otherwise videos come first.
		// getPriorityType and scrollToSection depend on this same order.
		if (priorityPic) {
			addPicsSection();
			addVideosSection();
		} else {
			addVideosSection();
			addPicsSection();
		}

		addGoodsSection();

		addLoadMoreSection();
	}

	/**
	 * Gives how many items a section shows at first. The priority section shows its whole list;
	 * any other media section shows at most six, so with 10 videos and pictures as priority,
	 * videos start at min(6, 10) = 6. Every other type counts as one row.
	 */
	private int getInitialItemCount(int type) {
		switch (type) {
			case 2:
				int videoCount = topicData.getVideos().getListSize();
				if (getPriorityType() == 2) {
					return videoCount;
				}
				return Math.min(6, videoCount);

			case 3:
				int imageCount = topicData.getPics().getListSize();
				if (getPriorityType() == 3) {
					return imageCount;
				}
				return Math.min(6, imageCount);

		}
		return 1;
	}

	/**
	 * Works out the position of a section's first row by adding up the rows before it. The home
	 * banner counts as one row, and the circles title plus block count as two. Each media section
	 * counts as 2 + its item count, for its title and load-more rows. With home, videos first and
	 * 6 video items, the picture section starts at 1 + 2 + 6 = 9.
	 */
	private void scrollToSection(int type) {
		if (mRecyclerView == null) {
			return;
		}

		int adapterIndex = 0;
		if (pageSrc == TopicConstant.PAGE_SRC_HOME) {
			adapterIndex = 1;
		} else if (topicData != null && topicData.getCircles() != null && topicData.getCircles().size() > 0) {
			adapterIndex = 2;
		}

		if (priorityPic) {
			if (type == 3 && picAdapter != null) {
				mRecyclerView.scrollToPosition(adapterIndex);
				return;
			}
			if (picAdapter != null) {
				adapterIndex += (2 + picAdapter.getItemCount());
			}

			if (type == 2 && videoAdapter != null) {
				mRecyclerView.scrollToPosition(adapterIndex);
				return;
			}

			if (videoAdapter != null) {
				adapterIndex += (2 + videoAdapter.getItemCount());
			}
		} else {
			if (type == 2 && videoAdapter != null) {
				mRecyclerView.scrollToPosition(adapterIndex);
				return;
			}

			if (videoAdapter != null) {
				adapterIndex += (2 + videoAdapter.getItemCount());
			}

			if (type == 3 && picAdapter != null) {
				mRecyclerView.scrollToPosition(adapterIndex);
				return;
			}

			if (picAdapter != null) {
				adapterIndex += (2 + picAdapter.getItemCount());
			}
		}

		if (type == 4 && goodsAdapter != null) {
			mRecyclerView.scrollToPosition(adapterIndex);
		}
	}

	/**
	 * Picks the section that gets the bottom load-more row, which is the last one shown. Goods win
	 * whenever they exist. Otherwise it is the media section placed second: videos when
	 * priorityPic, else pictures, falling back to the other media type. After that it picks
	 * circles (6), then goods (4) as the final default.
	 */
	private int getPriorityType() {
		if (topicData == null) {
			return 4;
		}

		if (topicData.getShopitems() != null && topicData.getShopitems().size() > 0) {
			return 4;
		} else if (priorityPic) {
			if (topicData.getVideos() != null && topicData.getVideos().getListSize() > 0) {
				return 2;
			} else if (topicData.getPics() != null && topicData.getPics().getListSize() > 0) {
				return 3;
			}
		} else {
			if (topicData.getPics() != null && topicData.getPics().getListSize() > 0) {
				return 3;
			} else if (topicData.getVideos() != null && topicData.getVideos().getListSize() > 0) {
				return 2;
			}
		}

		if (topicData.getCircles() != null && topicData.getCircles().size() > 0) {
			return 6;
		}

		return 4;
	}

	/**
	 * Only the two media grids can page, so any other type gives null, and callers then skip the
	 * load-more wiring.
	 */
	private CommonVLAdapter getAdapterByType(int type) {
		switch (type) {
			case 2:
				return videoAdapter;

			case 3:
				return picAdapter;

		}

		return null;
	}

	private MelnodexList getListByType(int type) {
		if (topicData == null) {
			return null;
		}

		switch (type) {
			case 2:
				return topicData.getVideos();

			case 3:
				return topicData.getPics();

		}
		return null;
	}

	/**
	 * Every section gets a title row. Only the video and picture titles are kept and given a
	 * batch-set button listener, because onBatchBottomViewVisible refreshes just those two.
	 */
	private void initTitleView(int type) {
		TopicListTitleAdapter adapter = new TopicListTitleAdapter(mActivity, 1, type,
				pageSrc != TopicConstant.PAGE_SRC_HOME);
		mAdapters.add(adapter);

		if (type == 2) {
			videoTitleAdapter = adapter;
			adapter.setOnBatchSetWallpaperListener(new BatchSetWallpaperBtnListener(batchSetDataManager));
		} else if (type == 3) {
			picTitleAdapter = adapter;
			adapter.setOnBatchSetWallpaperListener(new BatchSetWallpaperBtnListener(batchSetDataManager));
		}
	}

	private void addTopSection() {
		// The banner is shown only on the home page, while circles are shown only off it, so each
		// page type shows just one of the two.
		if (pageSrc != TopicConstant.PAGE_SRC_HOME) {
			return;
		}
		VLayoutDelegateAdapter titleAdapter = new VLayoutDelegateAdapter(mActivity, new LinearLayoutHelper(),
				R.layout.wallpaperdd_view_topic_type_top, 1, 5) {};
		mAdapters.add(titleAdapter);
	}

	private void addCirclesSection() {
		if (pageSrc == TopicConstant.PAGE_SRC_HOME) {
			return;
		}

		if (topicData == null || topicData.getCircles() == null
				|| topicData.getCircles().size() == 0) {
			return;
		}

		initTitleView(6);

		// The circles block takes the whole topicData and uses type 6, which matches the title
		// added above it and the value getPriorityType returns for circles.
		LinearLayoutHelper layoutHelper = new LinearLayoutHelper(0);
		layoutHelper.setBgColor(Color.WHITE);
		TopicListCirclesAdapter adapter = new TopicListCirclesAdapter(mActivity, layoutHelper,
				6, topicData);
		mAdapters.add(adapter);
	}

	private void addVideosSection() {
		if (topicData == null || topicData.getVideos() == null
				|| topicData.getVideos().getListSize() == 0) {
			return;
		}

		initTitleView(2);

		GridLayoutHelper layoutHelper = new GridLayoutHelper(3);
		layoutHelper.setPadding(TopicConstant.LAYOUT_HELP_LEFT_RIGHT_PADDING, 0,
				TopicConstant.LAYOUT_HELP_LEFT_RIGHT_PADDING, 0);
		layoutHelper.setVGap(TopicConstant.LAYOUT_HELP_GAP);
		layoutHelper.setHGap(TopicConstant.LAYOUT_HELP_GAP);
		layoutHelper.setAutoExpand(false);
		layoutHelper.setBgColor(Color.WHITE);
		// The starting item count comes from getInitialItemCount, so this grid shows either the
		// whole list or the first six, depending on the priority type.
		videoAdapter = new CommonListMediaAdapter(mActivity, layoutHelper, getInitialItemCount(2),
				2, topicData.getVideos());
		videoAdapter.setAdapterNativeAd(listNativeAd);
		videoAdapter.setBatchSetDataManager(batchSetDataManager);
		videoAdapter.setOnItemClickListener(mDelegateAdapter, new CommonVLAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View itemView, RecyclerView.ViewHolder holder, int position) {
				if (topicData == null || topicData.getVideos() == null) {
					return;
				}

				// Reads from topicData at click time instead of a captured list, so a data swap is
				// picked up and the type check drops ad or other non-video entries.
				BaseData baseData = topicData.getVideos().getListData(position);
				if (!(baseData instanceof VideoData)) {
					return;
				}
				// A click handled by batch selection goes no further; the fast-click check comes
				// after it, so quick selection taps still register.
				if (videoAdapter.butchMediaClick(baseData, position)) {
					return;
				}
				if (CommonUtils.isFastClick()) {
					return;
				}
				if (!StringUtils.isEmpty(mLabel)) {
					BaseUmengEvent.logClickListItem("专题_" + mLabel + "_视频");
				}

				WpDetailActivity.start(mActivity, topicData.getVideos(), position);
				VideoData videoData = (VideoData) baseData;
				// Clears the new flag in memory, redraws just that cell through a payload update,
				// and stores a per-item flag under the presenter's key so the item is marked as
				// seen.
				if (videoData.isnew == 1) {
					videoData.isnew = 0;

					videoAdapter.payloadUpdateNewMessage(position);

					if (presenter != null) {
						SPUtils.savePrefBoolean(CommonUtils.getAppContext(),
								presenter.getTopicListClickKey(baseData.getDataid()), true);
					}
				}

				logTopicCollClick2();
				UmengEvent.logTopicListClick(listId, mLabel, "视频");
			}

			@Override
			public boolean onItemLongClick(View itemView, RecyclerView.ViewHolder holder, int position) {
				// Admin-only removal of a video from this topic; it always returns false, so the
				// long press is never reported as consumed.
				if (!WallpaperLoginUtils.getInstance().isAdmin() || topicData == null
						|| topicData.getVideos() == null) {
					return false;
				}

				BaseData mediaData = topicData.getVideos().getListData(position);
				if (mediaData instanceof VideoData) {
					AdminUtil.removeTopicData(mActivity, listId, mediaData.getDataid(), true);
				}

				return false;
			}
		});
		mAdapters.add(videoAdapter);
		addMiddleLoadMore(2);
	}

	/**
	 * Connects a middle load-more row to this fragment: it checks the fragment's retrieval state,
	 * finds its row by type, and uses the fragment's scroll and initial-count logic.
	 */
	private class MiddleLoadMoreListener extends VLayoutMiddleLoadMoreDDListListener {

		public MiddleLoadMoreListener(CommonVLAdapter mAdapter, MelnodexList<BaseData> list, int adapterType) {
			super(mAdapter, list, adapterType);
		}

		@Override
		protected boolean isForceRetrieving() {
			return TopicListFragment.this.isForceRetrieving();
		}

		@Override
		protected VLayoutMiddleLoadMoreAdapter getLoadMoreAdapter(int type) {
			return getMiddleLoadMoreAdapter(type);
		}

		@Override
		protected void scrollToTargetPos(int adapterType) {
			scrollToSection(adapterType);
		}

		@Override
		protected int getInitCount(int adapterType) {
			return getInitialItemCount(adapterType);
		}
	}

	public VLayoutMiddleLoadMoreAdapter getMiddleLoadMoreAdapter(int adapterType) {
		if (middleLoadMoreAdapters != null) {
			return middleLoadMoreAdapters.get(adapterType);
		}
		return null;
	}

	/**
	 * The priority section pages through the bottom row instead, so it gets no middle row. The
	 * row's status is 2 when the grid starts with fewer items than the list holds, for example 6 <
	 * 10, and 1 otherwise.
	 */
	private void addMiddleLoadMore(int adapterType) {
		if (getPriorityType() == adapterType) {
			return;
		}

		MelnodexList list = getListByType(adapterType);
		CommonVLAdapter adapter = getAdapterByType(adapterType);
		if (list == null || adapter == null) {
			return;
		}

		// The view type passed is the section type plus 7, so each middle row has its own type for
		// videos and for pictures.
		VLayoutMiddleLoadMoreAdapter loadMoreAdapter = new VLayoutMiddleLoadMoreAdapter(mActivity, adapterType + 7);
		loadMoreAdapter.setOnLoadMoreListener(new MiddleLoadMoreListener(adapter, list, adapterType));

		boolean hasMore = getInitialItemCount(adapterType) < list.getListSize();
		loadMoreAdapter.setLoadMoreStatus(hasMore ? 2 : 1);
		mAdapters.add(loadMoreAdapter);

		if (middleLoadMoreAdapters == null) {
			middleLoadMoreAdapters = new SparseArray<>();
		}
		middleLoadMoreAdapters.put(adapterType, loadMoreAdapter);
	}

	private class LoadMoreListener extends VLayoutLoadMoreDDListListener {

		public LoadMoreListener(CommonVLAdapter mAdapter, MelnodexList<BaseData> list) {
			super(mAdapter, list);
		}

		@Override
		protected boolean isForceRetrieving() {
			return TopicListFragment.this.isForceRetrieving();
		}

		/**
		 * Returns the field at call time, not at construction, so after a rebuild the listener
		 * talks to the current bottom adapter.
		 */
		@Override
		protected VLayoutLoadMoreAdapter getLoadMoreAdapter() {
			return loadMoreAdapter;
		}
	}

	/**
	 * The bottom row is always added, even when the priority section is goods or circles. It only
	 * gets a paging listener when the priority section is one of the media lists, and it reports
	 * more data only when that list says so.
	 */
	private void addLoadMoreSection() {
		int priorityType = getPriorityType();
		MelnodexList list = getListByType(priorityType);
		CommonVLAdapter adapter = getAdapterByType(priorityType);
		loadMoreAdapter = new VLayoutLoadMoreAdapter(getLoadMoreView());
		loadMoreAdapter.loadMoreComplete(list != null && list.hasMoreData());
		if (list != null && adapter != null) {
			loadMoreAdapter.setOnLoadMoreListener(new LoadMoreListener(adapter, list));
		}

		mAdapters.add(loadMoreAdapter);
	}

	/**
	 * One load-more view is built lazily and reused across rebuilds; onDestroyView clears its
	 * click listener.
	 */
	private TopicLoadMoreView getLoadMoreView() {
		if (loadMoreView == null) {
			loadMoreView = new TopicLoadMoreView();
			loadMoreView.setOnTopicBtnClickListener(this::onMoreTopicClick);
		}
		return loadMoreView;
	}

	private void onMoreTopicClick() {
		if (CommonUtils.isFastClick()) {
			return;
		}

		TopicCollActivity.start(mActivity);
		if (!StringUtils.isEmpty(mLabel)) {
			UmengEvent.logTopicMoreTopicClick(mLabel);
		}
	}

	private void addPicsSection() {
		if (topicData == null || topicData.getPics() == null
				|| topicData.getPics().getListSize() == 0) {
			return;
		}

		initTitleView(3);

		GridLayoutHelper layoutHelper = new GridLayoutHelper(3);
		layoutHelper.setPadding(TopicConstant.LAYOUT_HELP_LEFT_RIGHT_PADDING, 0,
				TopicConstant.LAYOUT_HELP_LEFT_RIGHT_PADDING, 0);
		layoutHelper.setVGap(TopicConstant.LAYOUT_HELP_GAP);
		layoutHelper.setHGap(TopicConstant.LAYOUT_HELP_GAP);
		layoutHelper.setAutoExpand(false);
		layoutHelper.setBgColor(Color.WHITE);
		// Built the same way as the video grid but with pictures, using WallpaperData's boolean
		// new flag and a false media flag when removing.
		picAdapter = new CommonListMediaAdapter(mActivity, layoutHelper, getInitialItemCount(3),
				3, topicData.getPics());
		picAdapter.setAdapterNativeAd(listNativeAd);
		picAdapter.setBatchSetDataManager(batchSetDataManager);
		picAdapter.setOnItemClickListener(mDelegateAdapter, new CommonVLAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View itemView, RecyclerView.ViewHolder holder, int position) {
				if (topicData == null || topicData.getPics() == null) {
					return;
				}

				BaseData baseData = topicData.getPics().getListData(position);
				if (!(baseData instanceof WallpaperData)) {
					return;
				}
				if (picAdapter.butchMediaClick(baseData, position)) {
					return;
				}
				if (CommonUtils.isFastClick()) {
					return;
				}
				if (!StringUtils.isEmpty(mLabel)) {
					BaseUmengEvent.logClickListItem("专题_" + mLabel + "_图片");
				}

				WpDetailActivity.start(mActivity, topicData.getPics(), position);
				WallpaperData wallpaperData = (WallpaperData) baseData;
				if (wallpaperData.isnew) {
					wallpaperData.isnew = false;

					picAdapter.payloadUpdateNewMessage(position);

					if (presenter != null) {
						SPUtils.savePrefBoolean(CommonUtils.getAppContext(),
								presenter.getTopicListClickKey(baseData.getDataid()), true);
					}
				}

				logTopicCollClick2();
				UmengEvent.logTopicListClick(listId, mLabel, "图片");
			}

			@Override
			public boolean onItemLongClick(View itemView, RecyclerView.ViewHolder holder, int position) {
				if (!WallpaperLoginUtils.getInstance().isAdmin() || topicData == null
						|| topicData.getPics() == null) {
					return false;
				}

				BaseData mediaData = topicData.getPics().getListData(position);
				if (mediaData instanceof WallpaperData) {
					AdminUtil.removeTopicData(mActivity, listId, mediaData.getDataid(), false);
				}

				return false;
			}
		});
		mAdapters.add(picAdapter);
		addMiddleLoadMore(3);
	}

	/**
	 * Reports a topic click to the server at most once per listId while the shared
	 * Constant.TOPIC_LOG keeps the id. The request is queued with no callback, and any exception
	 * is printed and swallowed so a click never fails because of it.
	 */
	private void logTopicCollClick2() {
		try {
			if (!Constant.TOPIC_LOG.contains(listId)) {
				AppDepend.Ins.provideDataManager().logTopicCollClick(listId).enqueue(null);
				Constant.TOPIC_LOG.add(listId);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void addGoodsSection() {
		if (topicData == null || topicData.getShopitems() == null
				|| topicData.getShopitems().size() == 0) {
			return;
		}

		initTitleView(4);

		GridLayoutHelper layoutHelper = new GridLayoutHelper(2);
		layoutHelper.setPadding(TopicConstant.LAYOUT_HELP_LEFT_RIGHT_PADDING, 0,
				TopicConstant.LAYOUT_HELP_LEFT_RIGHT_PADDING, 0);
		layoutHelper.setVGap(TopicConstant.LAYOUT_HELP_GAP);
		layoutHelper.setHGap(TopicConstant.LAYOUT_HELP_GAP);
		layoutHelper.setAutoExpand(false);
		layoutHelper.setBgColor(Color.WHITE);
		// Unlike the media grids, goods are never capped: every shop item is shown and goods have
		// no middle load-more row.
		int dataCount = topicData.getShopitems().size();
		goodsAdapter = new CommonVLAdapter<GoodsData>(mActivity, layoutHelper,
				R.layout.wallpaperdd_view_topic_type_goods, dataCount, 4,
				new AdapterListData<>(topicData.getShopitems())) {
			@Override
			protected void convert(ViewHolder holder, GoodsData item, int position) {
				if (item != null) {
					holder.setText(R.id.goods_price_tv, "¥" + item.getPrice());

					TextView goodsNameTv = (TextView) holder.getView(R.id.goods_name_tv);
					if (item.isIsnew()) {
						// Two leading spaces give the span a place to sit: the first character is
						// replaced by the new-item icon, bounded to its own size.
						SpannableString string = new SpannableString("  " + item.getName());
						Drawable newImg = mActivity.getResources().getDrawable(
								R.drawable.wallpaperdd_icon_goods_new);
						newImg.setBounds(0, 0, newImg.getIntrinsicWidth(), newImg.getIntrinsicHeight());
						string.setSpan(new MiddleImageSpan(newImg, -100),
								0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						goodsNameTv.setText(string);
					} else {
						goodsNameTv.setText(item.getName());
					}

					GlideImageLoader.bindImage(mActivity, item.getThumb(), (ImageView) holder.getView(R.id.goods_iv),
							CommonUtils.getListRadius());
				}
			}
		};
		goodsAdapter.setOnItemClickListener(mDelegateAdapter, new CommonVLAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View itemView, RecyclerView.ViewHolder holder, int position) {
				if (CommonUtils.isFastClick()) {
					return;
				}

				// Checks the position against the current shop list before get, since the list may
				// have changed since the row was bound.
				if (topicData == null || topicData.getShopitems() == null || position < 0
						|| position >= topicData.getShopitems().size()) {
					return;
				}

				GoodsData goodsData = topicData.getShopitems().get(position);
				if (goodsData == null) {
					return;
				}
				String url = goodsData.getRequestUrl();
				if (!StringUtils.isEmpty(url)) {
					WebViewActivity.start(mActivity, url, goodsData.getName(), false);
				}

				HashMap<String, String> umengData = new HashMap<>();
				umengData.put("id", String.valueOf(goodsData.getId()));
				umengData.put("name", goodsData.getName());
				umengData.put("from", TopicConstant.getPageSrc(pageSrc));

				umengData.put("all_click", "click");
				umengData.put("click", mLabel + "_click");
				umengData.put("listid_click", listId + "_click");

				// Checks whether a specific shopping app is installed and records the result as a
				// string in the event data.
				umengData.put("has_taobao", CommonUtils.isAppInstalled("com.taobao.taobao") ? "true" : "false");
				UmengEvent.logTaokeGoods(umengData);
				if (!StringUtils.isEmpty(mLabel)) {
					BaseUmengEvent.logClickListItem("专题_" + mLabel + "_商品");
				}

				// 被点击的商品上报一下
				AppDepend.Ins.provideDataManager().logGoodsClick(goodsData.getId()).enqueue(null);

				logTopicCollClick2();

				// 专辑收藏点击上报统计
				UmengEvent.logTopicListClick(listId, mLabel, "商品");
			}

			@Override
			public boolean onItemLongClick(View itemView, RecyclerView.ViewHolder holder, int position) {
				// Calls AdminUtil.deleteGoods for any valid position and always returns false.
				if (topicData == null || topicData.getShopitems() == null || position < 0
						|| position >= topicData.getShopitems().size()) {
					return false;
				}

				AdminUtil.deleteGoods(mActivity, topicData.getShopitems().get(position), listId);
				return false;
			}
		});
		mAdapters.add(goodsAdapter);
	}

	/**
	 * 释放所有RecyclerView的Adapter
	 */
	private void releaseAllAdapter() {
		// Only the media and load-more adapters are released; the goods and title adapters are
		// just dropped. mAdapters itself is left alone here.
		goodsAdapter = null;
		videoTitleAdapter = null;
		picTitleAdapter = null;

		if (videoAdapter != null) {
			videoAdapter.release();
			videoAdapter = null;
		}

		if (picAdapter != null) {
			picAdapter.release();
			picAdapter = null;
		}

		if (loadMoreAdapter != null) {
			loadMoreAdapter.release();
			loadMoreAdapter = null;
		}

		// Releases each middle row, then clears and drops the map, so addMiddleLoadMore starts a
		// new one on the next build.
		if (middleLoadMoreAdapters != null) {
			for (int i = 0; i < middleLoadMoreAdapters.size(); ++i) {
				VLayoutMiddleLoadMoreAdapter adapter = middleLoadMoreAdapters.valueAt(i);
				if (adapter != null) {
					adapter.release();
				}
			}
			middleLoadMoreAdapters.clear();
			middleLoadMoreAdapters = null;
		}
	}

	/**
	 * 修改列表排序方式
	 *
	 * @param newList true - 最新；false - 最热;
	 */
	public void changeListSort(boolean newList) {
		// Does nothing after onDestroyView. Otherwise it shows the cached data for the chosen sort
		// at once, and requests it only when nothing is cached; the success callback then caches
		// it under this sort.
		if (presenter == null) {
			return;
		}
		this.newList = newList;
		presenter.setListSort(newList);

		TopicListData listData = null;
		if (this.newList) {
			listData = newListData;
		} else {
			listData = hotListData;
		}

		if (listData != null) {
			topicData = listData;
			notifyDataSetChanged();
		} else {
			presenter.getServiceData(true, false);
		}
	}

	@Override
	public void onBatchBottomViewVisible(boolean isVisible) {
		if (videoTitleAdapter != null) {
			videoTitleAdapter.notifyDataSetChanged();
		}
		if (picTitleAdapter != null) {
			picTitleAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBatchSelectCountChange(int selectCount) {
		if (videoAdapter != null) {
			videoAdapter.setPayloadUpdateCheckState();
		}
		if (picAdapter != null) {
			picAdapter.setPayloadUpdateCheckState();
		}
	}

	public interface OnDataListener {
		/**
		 * 列表数据更新时调用
		 *
		 * @param topicData 专辑数据
		 */
		void onLoadData(TopicListData topicData);

	}

	/**
	 * Reports false when the presenter is gone, so the load-more listeners can still ask after
	 * teardown.
	 */
	public boolean isForceRetrieving() {
		return presenter != null && presenter.isForceRetrieving();
	}
}
