/*
 * Keeps the auto-change image list in app preferences and pushes both the list and the current
 * play index to the live wallpaper plugin. The constructor builds an ImageListCache and loads the
 * stored list into mData. Each successful cache write saves the list as JSON under listFileName
 * and forwards that same JSON to the plugin. The play index is stored apart from the list, under
 * indexFileName, and the no-argument update methods re-read these stored values and resend them.
 */
package com.soldaren.wallpaper.list;

import com.soldaren.common.duoduolist.MelnodexCache;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.SPUtils;
import com.soldaren.wallpaper.data.cache.CacheKeyManager;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.video.LiveWallpaperModule;
import com.soldaren.wallpaper.video.PluginHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于同步插件的壁纸列表和当前索引
 */
public class AutoChangeImageList extends BaseAutoChangeList {
	private static final String listFileName = "999999982.list.tmp";
	private static final String indexFileName = "999999982.index.tmp";

	AutoChangeImageList() {
		mID = WallpaperListManager.LID_AUTO_CHANGE_IMAGE_LIST;

		mCache = new ImageListCache(CacheKeyManager.getInstance().getAutoChangeListKey(mID));
		mCache.setCacheValidTime(99999999); // 缓存的有效时间设得很长

		// mData stays null when nothing is stored or the JSON cannot be parsed; the base class
		// methods then create an empty list when needed.
		mData = mCache.readCache();
	}


	// 同 setCurrentIndex
	public void setCurrentWallpaper(int index) {
		// Instance entry point for the static setter, so callers holding the list object can use
		// it.
		setCurrentIndex(index);
	}

	/**
	 * 更新播放索引，并同步到插件
	 */
	public static void setCurrentIndex(int index) {
		// The index is saved before any plugin check, so it is kept even when no plugin is
		// installed and updatePluginCurrentImageIndex() can resend it later.
		SPUtils.savePrefInt(CommonUtils.getAppContext(), indexFileName, index);
		updatePluginCurrentImageIndex(index);
	}

	public static void updatePluginCommonList() {
		String list = SPUtils.loadPrefString(CommonUtils.getAppContext(), listFileName);
		updatePluginCommonList(list);
	}

	public static void updatePluginCurrentImageIndex() {
		// -1 is returned when no index was ever saved, and the overload below treats it as nothing
		// to sync.
		int index = SPUtils.loadPrefInt(CommonUtils.getAppContext(), indexFileName, -1);
		updatePluginCurrentImageIndex(index);
	}

	public static void updatePluginCommonList(String list) {
		if (list == null) {
			return;
		}

		// The size is counted in encoded bytes, not items. For example, a 600,000-byte list of
		// 1,000 items is parsed and cut to its first 200 items, while a 400,000-byte list is sent
		// whole whatever its count. If parsing fails, nothing is sent at all.
		if (list.getBytes().length > 500000) { // 数据过大时只同步前200条
			int imageListSizeInPlugin = 200;
			List<WallpaperData> rawdata = GsonUtils.jsonToList(list, WallpaperData.class);
			if (rawdata == null) {
				return;
			}
			if (rawdata.size() > imageListSizeInPlugin) {
				rawdata = rawdata.subList(0, imageListSizeInPlugin);
			}
			list = GsonUtils.toJsonString(rawdata);
		}

		LiveWallpaperModule.syncPluginImageList(String.valueOf(System.currentTimeMillis()), list);
	}

	public static void updatePluginCurrentImageIndex(int index) {
		if (index < 0) {
			return;
		}

		int pluginVersion = PluginHelper.getPluginVersionCode();
		// A version code of zero or less is treated as no plugin installed.
		if (pluginVersion <= 0) {
			return;
		}

		// Plugins below version code 2140 get no index; for them the index lives only in
		// preferences.
		if (pluginVersion >= 2140) {
			LiveWallpaperModule.syncPluginImageIndex(index);
		}
	}

	@Override
	protected String getListAddDataEvent() {
		return "event_autochange_image_list_adddata";
	}

	@Override
	protected String getListRemoveDataEvent() {
		return "event_autochange_image_list_removedata";
	}

	/**
	 * Stores the list as one JSON string in preferences and reads every entry back as
	 * WallpaperData.
	 */
	static class ImageListCache extends MelnodexCache<MyArrayList<BaseData>> {

		ImageListCache(String key) {
			super(key);
		}

		@Override
		protected MyArrayList<BaseData> onReadCache() {
			try {
				String content = SPUtils.loadPrefString(CommonUtils.getAppContext(), listFileName);
				List<WallpaperData> rawdata = GsonUtils.jsonToList(content, WallpaperData.class);
				// Missing or unparsable content gives null rather than an empty list.
				if (rawdata == null) {
					return null;
				}
				MyArrayList<BaseData> data = new MyArrayList<>();
				// The rebuilt list gets an empty baseURL, the same value the base class sets on a
				// list it creates.
				data.hasMore = false;
				data.baseURL = "";
				data.addAll(rawdata);
				return data;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected boolean onWriteCache(MyArrayList<BaseData> data) {
			if (data == null) {
				return false;
			}

			try {
				// TODO: 需要对data中的数据去除无用消息
				ArrayList<BaseData> baseData = new ArrayList<>(data);

				String output = GsonUtils.toJsonString(baseData);
				SPUtils.savePrefString(CommonUtils.getAppContext(), listFileName, output);

				// Every write therefore also reaches the plugin, so adds, removals and
				// replacements all sync through here. An exception thrown while syncing makes this
				// return false, even though the preference was already saved.
				AutoChangeImageList.updatePluginCommonList(output);

				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	}
}
