/*
 * Shows a list of posts taken from the shared DataSourceManager for a list id. Header, sort,
 * empty, divider and space rows are added around the data. Tapping a post logs statistics and
 * opens PostDetailActivity with CommentType.POST. refreshIfNeeded either refreshes or loads, based
 * on a config flag and the time stored under pref_upload_last_time. The fragment registers for
 * five EventBus events when it sets up its items and unregisters them in onDestroyView. Each
 * event, when it matches a post by id, updates just that row with a payload string.
 */
package com.soldaren.wallpaper.upload;

import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.activity.MainActivity;
import com.soldaren.wallpaper.adapter.PostAdapter;
import com.soldaren.wallpaper.adapter.base.BaseListAdapter;
import com.soldaren.wallpaper.list.CommentListProvider.CommentType;
import com.soldaren.wallpaper.list.DataSource;
import com.soldaren.wallpaper.list.DataSourceManager;
import com.soldaren.wallpaper.list.PostDataSource;
import com.soldaren.wallpaper.item.DividerItem;
import com.soldaren.wallpaper.item.EmptyItem;
import com.soldaren.wallpaper.item.HeaderItem;
import com.soldaren.wallpaper.item.SortHeaderItem;
import com.soldaren.wallpaper.item.SpaceItem;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.utils.ApiRequests;
import com.soldaren.wallpaper.utils.AppUtils;
import com.soldaren.wallpaper.utils.CommentTargetFactory;
import com.soldaren.wallpaper.utils.ConfigManager;
import com.soldaren.wallpaper.utils.PrefsUtils;
import com.soldaren.wallpaper.utils.stat.StatisticsUtils;
import com.soldaren.wallpaper.utils.provider.ItemProvider;
import com.soldaren.wallpaper.utils.provider.PostItemProvider;
import com.soldaren.wallpaper.utils.event.BusEvent;
import com.soldaren.wallpaper.utils.event.EventBus;
import com.soldaren.wallpaper.utils.event.EventListener;
import com.soldaren.wallpaper.utils.event.EventSender;
import com.soldaren.wallpaper.video.WallpaperBaseListFragment;
import com.soldaren.wallpaper.view.ItemSpacing;

import java.util.HashMap;

public class PostListFragment extends WallpaperBaseListFragment implements 
	MainActivity.Refreshable, EventListener {
	private static final String KEY_LIST_ID = "key_list_id";
	private int listId;
	
	/**
	 * The list id goes into the fragment arguments, which createPostDataSource reads later.
	 */
	public static PostListFragment newInstance(int listId) {
		Bundle args = new Bundle();
		args.putInt(KEY_LIST_ID, listId);
		
		PostListFragment fragment = new PostListFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.wallpaperdd_fragment_upload_list;
	}
	
	@Override
	protected BaseListAdapter createAdapter() {
		return createPostAdapter();
	}

	@Override
	protected DataSource createDataSource() {
		return createPostDataSource();
	}
	
	/**
	 * listId is assigned here, and the other methods read it for titles, statistics and event
	 * filtering. A missing argument or a value of zero or less falls back to 107; for example,
	 * newInstance(0) uses 107. The source is fetched from DataSourceManager by that id and cast to
	 * PostDataSource, so the id must map to a PostDataSource.
	 */
	protected PostDataSource createPostDataSource() {
		if (getArguments() != null) {
			listId = getArguments().getInt(KEY_LIST_ID);
		}
		if (listId <= 0) {
			listId = 107;
		}
		return (PostDataSource) DataSourceManager.getInstance().getDataSource(listId);
	}
	
	protected PostAdapter createPostAdapter() {
		// The adapter is given the current dataSource field, so the data source must already be
		// set when this runs.
		return new PostAdapter(activity, dataSource);
	}

	@Override
	protected boolean isRefreshEnabled() {
		return true;
	}

	@Override
	protected boolean isLoadMoreEnabled() {
		return true;
	}

	@Override
	protected ItemProvider createLoadingView() {
		return new PostItemProvider(activity);
	}
	
	@Override
	protected void initAdapterItems() {
		// Spacing between items is 10dp, converted to pixels.
		addItemDecoration(new ItemSpacing(AppUtils.dp2px(10.0F)));
		((PostAdapter)adapter).addItemView(new HeaderItem().setTitle("帖子列表"));
		((PostAdapter)adapter).addItemView(new SortHeaderItem().setTitle(listId == 107 ? "最热帖子" : "最新帖子"));
		((PostAdapter)adapter).addItemView(new EmptyItem());
		((PostAdapter)adapter).setOnPostItemClickListener(new PostItemClickListener());
		((PostAdapter)adapter).addItemView(new DividerItem());
		((PostAdapter)adapter).addItemView(new SpaceItem());
		
		// Each of these five registrations must match an unregister call in onDestroyView with the
		// same name. Otherwise the fragment keeps receiving events after its view is gone.
		EventBus.getInstance().register("event_post_addpraisenum", this);
		EventBus.getInstance().register("event_post_adddissnum", this);
		EventBus.getInstance().register("event_comment_add", this);
		EventBus.getInstance().register("event_share_success", this);
		EventBus.getInstance().register("event_update_res_detail", this);
	}
	
	@Override
	protected void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
		super.onItemClick(view, viewHolder, position);
		// Positions at or past the data size are ignored. For example, with 5 posts, position 5
		// does nothing.
		if (dataSource != null && ((PostDataSource)dataSource).size() > position) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("name", listId == 107 ? "最热帖子" : "最新帖子");
			StatisticsUtils.logEvent(activity, "CLICK_LIST_ITEM", map);
			ApiRequests.reportListClick(listId == 107 ? "最热帖子" : "最新帖子");
			// The detail screen is always opened with CommentType.POST, whichever list this
			// fragment shows.
			PostDetailActivity.start(activity, ((PostDataSource)dataSource).getItem(position), listId,
					CommentType.POST);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getInstance().unregister("event_post_addpraisenum", this);
		EventBus.getInstance().unregister("event_post_adddissnum", this);
		EventBus.getInstance().unregister("event_comment_add", this);
		EventBus.getInstance().unregister("event_share_success", this);
		EventBus.getInstance().unregister("event_update_res_detail", this);
	}
	
	@Override
	public void onPageShown() {
		
	}

	@Override
	public void onPageHidden() {
		
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh uses the base class's refreshList.
		refreshList();
	}
	
	// Reload fully when realtime refresh is configured or within ten minutes of the last upload
	@Override
	protected void refreshIfNeeded() {
		// The config value is parsed with a default of false. In both branches nothing happens
		// while the source is already loading. For example, an upload stored 9 minutes ago gives
		// 540000 ≤ 600000 and a refresh, while 11 minutes gives a plain load. A missing pref reads
		// as 0, so the difference is huge and load() runs.
		if (CommentTargetFactory.parseBoolean(ConfigManager.getInstance().getConfig("refresh_realtime_postlist"), 
				false)) {
			if (dataSource != null && 
					!((PostDataSource)dataSource).isLoading()) {
				((PostDataSource)dataSource).refresh();
			}
		} else {
			long lastRefreshTime = PrefsUtils.getLong(AppUtils.getContext(), 
					"pref_upload_last_time", 0L);
			if (dataSource != null && 
					!((PostDataSource)dataSource).isLoading()) {
				if (System.currentTimeMillis() - lastRefreshTime 
						<= 10 * 60 * 1000) {
					((PostDataSource)dataSource).refresh();
				} else {
					((PostDataSource)dataSource).load();
				}
			}
		}
	}
	
	/**
	 * Adapter clicks are routed to the fragment's onItemClick with a null ViewHolder, so both
	 * click paths share the same statistics and navigation.
	 */
	private class PostItemClickListener implements 
			PostAdapter.OnPostItemClickListener {
		@Override
		public void onItemClick(View itemView, int position, PostData data) {
			PostListFragment.this.onItemClick(itemView, null, position);
		}
	}
	
	@Override
	public void onEvent(EventSender sender, BusEvent event) {
		// Event names are compared ignoring case. Each branch scans the source for the first post
		// whose id matches, updates only that row with a payload string, and stops there.
		if (event.getName().equalsIgnoreCase("event_post_addpraisenum")) {
			if (dataSource == null || adapter == null ||
					event.getData() == null) {
				return;
			}
			int id = event.getData().getInt("key_praiseanddiss_id", -1);
			// A missing id key gives -1, which skips the scan.
			if (id >= 0) {
				for (int i = 0; i < ((PostDataSource)dataSource).size(); i++) {
					if (((PostDataSource)dataSource).getItem(i) != null && 
							((PostDataSource)dataSource).getItem(i).getId() == id) {
						((PostAdapter)adapter).updateItem(i, 
								"payloads_addpraisenum");
						return;
					}
				}
			}
		} else if (event.getName().equalsIgnoreCase("event_post_adddissnum")) {
			if (dataSource == null || adapter == null ||
					event.getData() == null) {
				return;
			}
			int id = event.getData().getInt("key_praiseanddiss_id", -1);
			if (id >= 0) {
				for (int i = 0; i < ((PostDataSource)dataSource).size(); i++) {
					if (((PostDataSource)dataSource).getItem(i) != null && 
							((PostDataSource)dataSource).getItem(i).getId() == id) {
						((PostAdapter)adapter).updateItem(i, 
								"payloads_adddissnum");
						return;
					}
				}
			}
		} else if (event.getName().equalsIgnoreCase("event_comment_add")) {
			if (event.getData() == null) {
				return;
			}
			Bundle bundle = event.getData();
			// A missing key_comment_id reads as 0. Only events whose type string names POST are
			// handled.
			int targetId = bundle.getInt("key_comment_id");
			String typeStr = bundle.getString("key_comment_type");
			if (typeStr != null) {
				if (CommentType.valueOf(typeStr) == CommentType.POST) {
					for (int i = 0; i < ((PostDataSource)dataSource).size(); i++) {
						if (((PostDataSource)dataSource).getItem(i) != null && 
								((PostDataSource)dataSource).getItem(i).getId() == targetId) {
							((PostAdapter)adapter).updateItem(i, 
									"payloads_addcommentnum");
							return;
						}
					}
				}
			}
		} else if (event.getName().equalsIgnoreCase("event_share_success")) {
			if (event.getData() == null) {
				return;
			}
			Bundle bundle = event.getData();
			int targetId = bundle.getInt("key_share_id");
			String typeStr = bundle.getString("key_share_type");
			// The share type is compared to "post" ignoring case, unlike the comment branch, which
			// uses the enum name.
			if (typeStr != null && typeStr.equalsIgnoreCase("post")) {
				for (int i = 0; i < ((PostDataSource)dataSource).size(); i++) {
					if (((PostDataSource)dataSource).getItem(i) != null && 
							((PostDataSource)dataSource).getItem(i).getId() == targetId) {
						((PostAdapter)adapter).updateItem(i, 
								"payloads_addsharenum");
						return;
					}
				}
			}
		} else if (event.getName().equalsIgnoreCase("event_update_res_detail")) {
			if (event.getData() == null) {
				return;
			}
			Bundle bundle = event.getData();
			// Detail updates for other lists are ignored, and a missing key_list_id reads as 0.
			if (bundle.getInt("key_list_id") != listId) {
				return;
			}
			String typeStr = bundle.getString("key_comment_type");
			if (typeStr != null) {
				if (CommentType.valueOf(typeStr) == CommentType.POST) {
					PostData data = 
							(PostData) bundle.getParcelable("key_data");
					// The row is found by matching the id of the post carried in the event.
					if (data != null) {
						for (int i = 0; i < ((PostDataSource)dataSource).size(); i++) {
							if (((PostDataSource)dataSource).getItem(i) != null && 
									((PostDataSource)dataSource).getItem(i).getId() == data.getId()) {
								((PostAdapter)adapter).updateItem(i, 
										"payloads_update_res_detail");
								return;
							}
						}
					}
				}
			}
		}
	}
	
}
