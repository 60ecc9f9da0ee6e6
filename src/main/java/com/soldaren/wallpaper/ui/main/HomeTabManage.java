/*
 * Turns server-configured or built-in home tab descriptions into lazily built fragment entries for
 * the home screen, one list per home tab id. Each MainTabData's page id selects a fragment
 * constructor, and entries whose page id is unknown or whose feature is switched off are dropped.
 * A MainTabDataList that carries child pages becomes a single entry whose fragment is a
 * CommonSubTabFragment holding those children. Parsed server lists are cached per tab id in the
 * singleton, so the JSON for a tab id is parsed only while no list is cached for it, while
 * fragment entries are rebuilt on every call.
 */
package com.soldaren.wallpaper.ui.main;

import android.util.SparseArray;

import com.melnodex.componentbase.ringtone.RingtoneComponent;
import com.melnodex.componentbase.ringtone.config.DDListFragmentConfig;
import com.melnodex.componentbase.template.VideoTemplateComponent;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.common.utils.ConvertUtils;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.model.main.MainTabData;
import com.soldaren.wallpaper.model.main.MainTabDataList;
import com.soldaren.wallpaper.model.main.MainTabFragmentData;
import com.soldaren.wallpaper.ui.WallpaperListFragment;
import com.soldaren.wallpaper.ui.album.AlbumListFragment;
import com.soldaren.wallpaper.ui.base.CommonSubTabFragment;
import com.soldaren.wallpaper.ui.base.CommonTabFragment;
import com.soldaren.wallpaper.ui.base.CommonTabFragmentFactory;
import com.soldaren.wallpaper.ui.community.PostListFragment;
import com.soldaren.wallpaper.ui.community.UserContributionFragment;
import com.soldaren.wallpaper.ui.gif.GifListFragment;
import com.soldaren.wallpaper.ui.topic.TopicConstant;
import com.soldaren.wallpaper.ui.topic.TopicListFragment;
import com.soldaren.wallpaper.user.UserAttentionPostListFragment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class HomeTabManage {
	/**
	 * Volatile so the double-checked locking in getInstance never hands out a reference to a
	 * half-built object.
	 */
	private volatile static HomeTabManage instance;
	/**
	 * Home tab ids used as keys for the parse cache and as arguments to getTabName.
	 */
	public static final int HOME_VIDEO = 1001;
	public static final int HOME_IMAGE = 1002;
	public static final int HOME_COMMUNITY = 1003;
	public static final int HOME_DIY_VIDEO = 1004;
	public static final int HOME_RINGTONE = 1005;
	// 服务器配置的tab
	private SparseArray<List<MainTabDataList>> tabDataCache = null;

	/**
	 * Retained only in source, so it marks which ints are expected but nothing checks them at
	 * runtime.
	 */
	@Retention(RetentionPolicy.SOURCE)
	@interface HomeTabSource {}

	private HomeTabManage() {}

	public static HomeTabManage getInstance() {
		if (instance == null) {
			synchronized (HomeTabManage.class) {
				if (instance == null) {
					instance = new HomeTabManage();
				}
			}
		}
		return instance;
	}

	public static final int PAGE_FRAGMENT_ALBUM = 5;
	public static final int PAGE_FRAGMENT_SEXY = 6;

	/**
	 * Returns null for a null or empty list. Names are copied up front, so the sub-tab titles
	 * follow the order of the list as it was when this was called.
	 */
	private TabFragmentData.LazyInstantiate createLazyInstantiate(final String pageName, final List<TabFragmentData> list) {
		if (list == null || list.size() == 0) {
			return null;
		}
		final int size = list.size();
		final ArrayList<String> names = new ArrayList<>();
		for (TabFragmentData item : list) {
			names.add(item.getName());
		}
		return () -> {
			// 优先按位置匹配子tab，不匹配时再按名称查找
			CommonTabFragment.FragmentFactory factory = (index, name1) -> {
				String name = name1;
				if (name == null) {
					name = "";
				}
				// Fast path by position, with a case-insensitive name check. With names Hot and
				// New, index 1 and name new hits directly; index 5 and name hot falls through to
				// the scan and returns the first entry.
				if (index < size && list.get(index).getName().equalsIgnoreCase(name)) {
					return list.get(index).getInstance();
				}
				for (TabFragmentData data : list) {
					if (data.getName().equalsIgnoreCase(name)) {
						return data.getInstance();
					}
				}
				// No entry matched the name, so no fragment is supplied.
				return null;
			};
			return CommonSubTabFragment.newInstance(pageName, names, factory);
		};
	}

	/**
	 * Maps one config to a fragment entry. The switch only assigns a deferred constructor, so no
	 * fragment is created until the entry's factory is invoked. Returns null when nothing was
	 * assigned.
	 */
	private TabFragmentData createTabFragmentData(String from, MainTabData config) {
		if (config == null) {
			return null;
		}
		int pgid = config.getPgid();
		int listId = config.getListid();
		String name = config.getName();
		String statisticsName = config.getStatisticsName();
		boolean priorityPic = config.isPriorityPic();
		boolean checked = config.isDefaultSelected();
		MainTabData.TopicPicBean topicPic = config.getTopicPic();
		// A missing topic picture becomes empty strings rather than nulls.
		String topicPicUrl = topicPic != null ? topicPic.getUrl() : "";
		String topicPicPos = topicPic != null ? topicPic.getPos() : "";
		TabFragmentData.LazyInstantiate factory = null;
		switch (pgid) {
			case 1000: // 壁纸tab
				factory = () -> WallpaperListFragment.newInstance(false, listId, statisticsName, from + "_" + statisticsName);
				break;
			case 1006: // 社区tab
				factory = () -> PostListFragment.newInstance(listId, statisticsName);
				break;
			case 1002: // 套图tab
				factory = () -> AlbumListFragment.newInstance(listId, statisticsName, from + "_" + statisticsName);
				break;
			case 1010: // 关注tab
				factory = UserAttentionPostListFragment::newInstance;
				break;
			case 1007: // 我的投稿tab
				factory = () -> UserContributionFragment.newInstance(listId, statisticsName);
				break;
			case 1011: // AE模板tab
				// When the template service reports the feature hidden, factory stays null and the
				// tab is dropped.
				if (!VideoTemplateComponent.Ins.service().showAETemp()) {
					break;
				}
				factory = () -> VideoTemplateComponent.Ins.service().newAETempFragment(statisticsName);
				break;
			case 1012: // GIF动图tab
				factory = () -> GifListFragment.newInstance(statisticsName);
				break;
			case 1013: // 原创视频
				factory = () -> CommonTabFragmentFactory.getOriginFragment(true);
				break;
			case 1001: // 视频壁纸tab
				// A config value that converts to 0 drops the video wallpaper tab; 3 is the
				// fallback passed to the conversion.
				if (ConvertUtils.convertToInt(ServerConfig.getInstance().getConfig("vwp_setting"), 3) == 0) {
					break;
				}
				factory = () -> WallpaperListFragment.newInstance(true, listId, statisticsName, from + "_" + statisticsName);
				break;
			case 1009: // 专题tab
				factory = () -> TopicListFragment.newInstance(listId, statisticsName, true, priorityPic, TopicConstant.PAGE_SRC_HOME);
				break;
			case 1014: // 铃声tab
				factory = () -> RingtoneComponent.Ins.service().newDDRvListFragment(
						AppDepend.Ins.provideContext(),
						new DDListFragmentConfig.Builder()
								.setFrom("wallpaper")
								.setKeyword(String.valueOf(listId))
								.setListType("list")
								.build());
				break;
			default:
				break;
		}
		if (factory == null) {
			return null;
		}
		// Only these fields are carried over from the config into the entry.
		MainTabFragmentData data = new MainTabFragmentData(pgid, listId, name, factory, statisticsName, topicPicUrl, topicPicPos, checked);
		return data;
	}

	/**
	 * Returns null for a null or empty input, but an empty list when every entry was dropped. The
	 * from value prefixes the tracking tags of some fragments, for example from 壁纸 and
	 * statisticsName hot giving 壁纸_hot.
	 */
	public List<TabFragmentData> getTabDataList(List<MainTabDataList> tabList, final String from) {
		if (tabList == null || tabList.size() == 0) {
			return null;
		}
		List<TabFragmentData> tabFragmentList = new ArrayList<>();
		for (MainTabDataList list : tabList) {
			if (list == null) {
				continue;
			}
			// A non-empty page list makes this entry a group; its own page id and list id are
			// ignored.
			if (list.getPage() != null && list.getPage().size() > 0) {
				List<TabFragmentData> result = new ArrayList<>();
				for (MainTabData config : list.getPage()) {
					TabFragmentData data = createTabFragmentData(from, config);
					if (data != null) {
						result.add(data);
					}
				}
				// If every child was dropped, the whole group is dropped too.
				if (result.size() > 0) {
					TabFragmentData.LazyInstantiate lazy = createLazyInstantiate(list.getName(), result);
					if (lazy != null) {
						MainTabData.TopicPicBean topicPic = list.getTopicPic();
						String topicPicUrl = topicPic != null ? topicPic.getUrl() : "";
						String topicPicPos = topicPic != null ? topicPic.getPos() : "";
						// Group entries use -1 for both ids and are never marked default-selected.
						TabFragmentData data = new MainTabFragmentData(-1, -1, list.getName(), lazy, list.getStatisticsName(), topicPicUrl, topicPicPos, false);
						tabFragmentList.add(data);
					}
				}
			} else {
				// MainTabDataList is passed as a MainTabData here, so a childless entry is handled
				// like a single page config.
				TabFragmentData data = createTabFragmentData(from, list);
				if (data != null) {
					tabFragmentList.add(data);
				}
			}
		}
		return tabFragmentList;
	}

	/**
	 * Returns an empty string for ids it does not know.
	 */
	public static String getTabName(@HomeTabSource int tabId) {
		switch (tabId) {
			case HOME_COMMUNITY:
				return "社区";
			case HOME_VIDEO:
				return "视频桌面";
			case HOME_DIY_VIDEO:
				return "DIY小视频";
			case HOME_IMAGE:
				return "壁纸";
			case HOME_RINGTONE:
				return "铃声";
			default:
				return "";
		}
	}

	// 获取服务器配置的对应的tab
	public List<TabFragmentData> getServiceConfigTabDataList(@HomeTabSource int tabId) {
		// The cache is created on first use.
		if (tabDataCache == null) {
			tabDataCache = new SparseArray<>();
		}
		// 壁纸  tab_wp[] 社区	 tab_community[]
		// 视频  tab_vdesk[]
		// DIY小视频 page_diy_video[]
		List<MainTabDataList> tabDataList = tabDataCache.get(tabId);
		// A null parse result is stored as null, so the next call parses the JSON again.
		if (tabDataList == null) {
			switch (tabId) {
				case HOME_VIDEO:
					String tabVdesk = ServerConfig.getString("tab_vdesk", "[]");
					tabDataCache.put(tabId, GsonUtils.jsonToList(tabVdesk, MainTabDataList.class));
					break;
				case HOME_IMAGE:
					String tabWp = ServerConfig.getString("tab_wp", "[]");
					tabDataCache.put(tabId, GsonUtils.jsonToList(tabWp, MainTabDataList.class));
					break;
				case HOME_COMMUNITY:
					String tabCommunity = ServerConfig.getString("tab_community", "[]");
					tabDataCache.put(tabId, GsonUtils.jsonToList(tabCommunity, MainTabDataList.class));
					break;
				case HOME_DIY_VIDEO:
					String pageDiyVideo = ServerConfig.getString("page_diy_video", "[]");
					tabDataCache.put(tabId, GsonUtils.jsonToList(pageDiyVideo, MainTabDataList.class));
					break;
				// The ringtone id stores nothing, so the lookup below yields null and the method
				// returns null.
				case HOME_RINGTONE:
				default:
					break;
			}
		}
		// Entries are rebuilt from the cached configs on each call, so every call returns new lazy
		// entries.
		return getTabDataList(tabDataCache.get(tabId), getTabName(tabId));
	}

	// 壁纸tab 默认数据
	public List<MainTabDataList> createWallpaperDefaultTabDataList() {
		// Two flat wallpaper tabs followed by one group; getTabDataList turns the group into a
		// sub-tab page holding two album lists.
		List<MainTabDataList> list = new ArrayList<>();
		list.add(new MainTabDataList(1000, 20000, "最热"));
		list.add(new MainTabDataList(1000, 20001, "最新"));
		ArrayList<MainTabData> data = new ArrayList<>();
		data.add(new MainTabData(1002, 50000, "最热"));
		data.add(new MainTabData(1002, 50001, "最新"));
		list.add(new MainTabDataList("套图", data));
		return list;
	}

	// 套图tab 默认数据
	public List<MainTabDataList> createAlbumDefaultTabDataList() {
		// Flat album list; passing it through getTabDataList yields two single tabs.
		List<MainTabDataList> list = new ArrayList<>();
		list.add(new MainTabDataList(1002, 50000, "最热"));
		list.add(new MainTabDataList(1002, 50001, "最新"));
		return list;
	}

	// 社区tab 默认数据
	public List<MainTabDataList> createCommunityDefaultTabDataList() {
		List<MainTabDataList> list = new ArrayList<>();
		list.add(new MainTabDataList(1006, 40000, "最热"));
		list.add(new MainTabDataList(1006, 40001, "最新"));
		return list;
	}

	// 视频桌面tab 默认数据
	public List<MainTabDataList> createLiveDefaultTabDataList() {
		List<MainTabDataList> list = new ArrayList<>();
		list.add(new MainTabDataList(1001, 30000, "最热"));
		list.add(new MainTabDataList(1001, 30001, "最新"));
		return list;
	}

	// AE模板 默认数据
	public List<MainTabDataList> createAETemplateDefaultTabDataList() {
		List<MainTabDataList> list = new ArrayList<>();
		// Both entries use the same list id and differ only in their title.
		list.add(new MainTabDataList(1011, 111, "最热"));
		list.add(new MainTabDataList(1011, 111, "最新"));
		return list;
	}
}
