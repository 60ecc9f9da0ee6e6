/*
 * Keeps the auto-change live wallpaper (video) list and play index in preferences and syncs them
 * to the plugin in one of two ways, chosen by the plugin's version code. Plugins at 2090 or above
 * receive the list and index through LiveWallpaperModule calls. Older plugins get them as files in
 * the video storage directory, but only when storage permission is granted. VideoListCache writes
 * the list JSON to preferences and immediately calls updatePluginCommonList, and setCurrentIndex
 * does the same for the index. The no-argument update methods resend whatever preferences hold.
 */
package com.soldaren.wallpaper.list;

import com.soldaren.common.duoduolist.MelnodexCache;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.PermissionUtils;
import com.soldaren.common.utils.SPUtils;
import com.soldaren.wallpaper.data.cache.CacheKeyManager;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.data.file.cache.EStorageDir;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.video.LiveWallpaperModule;
import com.soldaren.wallpaper.video.PluginHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于同步插件的壁纸列表和当前索引
 */
public class AutoChangeLiveWallpaperList extends BaseAutoChangeList {
	private final static String listFilePath;
	private final static String versionFilePath;
	private final static String indexFilePath;
	private static final String listFileName = "999999983.list.tmp";
	private static final String indexFileName = "999999983.index.tmp";

	static {
		// No separator is added, so the directory string is used as a prefix exactly as DirManager
		// returns it.
		listFilePath = DirManager.getInstance().getStorageDir(EStorageDir.VIDEO) + "999999983.list.tmp";
		versionFilePath = DirManager.getInstance().getStorageDir(EStorageDir.VIDEO) + "999999983.version.tmp";
		indexFilePath = DirManager.getInstance().getStorageDir(EStorageDir.VIDEO) + "999999983.index.tmp";
	}


	@Override
	protected String getListAddDataEvent() {
		return "event_autochangelivewallpaperlist_adddata";
	}

	@Override
	protected String getListRemoveDataEvent() {
		return "event_autochangelivewallpaperlist_removedata";
	}

	AutoChangeLiveWallpaperList() {
		mID = WallpaperListManager.LID_AUTO_CHANGE_LIVE_WALLPAPER_LIST;

		mCache = new AutoChangeLiveWallpaperList.VideoListCache(CacheKeyManager.getInstance().getAutoChangeListKey(mID));
		mCache.setCacheValidTime(99999999); // 缓存的有效时间设得很长

		mData = mCache.readCache();
	}

	/**
	 * Negative indices, such as the -1 default for an index that was never saved, are dropped
	 * before any plugin check.
	 */
	private static void syncCurrentIndex(int index) {
		if (index < 0) {
			return;
		}

		int version = PluginHelper.getPluginVersionCode();
		if (version <= 0) { //没有安装插件
			return;
		}

		if (version >= 2090) {
			LiveWallpaperModule.syncPluginVideoIndexV2090(index);
		} else { //旧版本保存成文件
			if (PermissionUtils.hasStoragePermissions()) {
				// The old file is deleted first so the saved file holds only the new index.
				// Without storage permission nothing is written and any earlier file stays as it
				// was.
				if (FileUtils.fileExists(indexFilePath)) {
					FileUtils.deleteFile(indexFilePath);
				}
				FileUtils.saveFile(indexFilePath, String.valueOf(index));
			}
		}
	}

	// 同 setCurrentIndex
	public void setCurrentVideo(int index) {
		setCurrentIndex(index);
	}

	/**
	 * 更新播放索引，并同步到插件
	 */
	public static void setCurrentIndex(int index) {
		// The index is saved whether or not a plugin is installed, so
		// updatePluginCurrentVideoIndex() can resend it later.
		SPUtils.savePrefInt(CommonUtils.getAppContext(), indexFileName, index);
		syncCurrentIndex(index);
	}

	public static void updatePluginCommonList() {
		String list = SPUtils.loadPrefString(CommonUtils.getAppContext(), listFileName);
		updatePluginCommonList(list);
	}

	public static void updatePluginCurrentVideoIndex() {
		int index = SPUtils.loadPrefInt(CommonUtils.getAppContext(), indexFileName, -1);
		syncCurrentIndex(index);
	}

	public static void updatePluginCommonList(String list) {
		if (list == null) {
			return;
		}
		// Unlike the image list, the version is checked before any trimming, so no plugin means
		// the JSON is never parsed.
		int version = PluginHelper.getPluginVersionCode();
		if (version <= 0) {
			return;
		}

		if (version >= 2090) {
			// Trimming applies only on this path; the file path below writes the full list however
			// large it is. Example: an 800,000-byte list of 500 videos is cut to 200 here.
			if (list.getBytes().length > 500000) { // 数据过大时只同步前200条
				int videoListSizeInPlugin = 200;
				List<VideoData> rawdata = GsonUtils.jsonToList(list, VideoData.class);
				if (rawdata == null) {
					return;
				}
				if (rawdata.size() > videoListSizeInPlugin) {
					rawdata = rawdata.subList(0, videoListSizeInPlugin);
				}
				list = GsonUtils.toJsonString(rawdata);
			}
			LiveWallpaperModule.syncPluginVideoListV2090(String.valueOf(System.currentTimeMillis()), list);
		} else { // 插件使用文件保存
			if (PermissionUtils.hasStoragePermissions()) {
				if (FileUtils.fileExists(listFilePath)) {
					FileUtils.deleteFile(listFilePath);
				}
				FileUtils.saveFile(listFilePath, list);

				// The version file gets a new millisecond timestamp, and only after the list file
				// is saved, so each list write produces a new stamp.
				FileUtils.saveFile(versionFilePath, String.valueOf(System.currentTimeMillis()));
			}
		}
	}

	/**
	 * Persists the list as JSON in preferences and reads every entry back as VideoData. Null or
	 * unparsable content yields null.
	 */
	private static class VideoListCache extends MelnodexCache<MyArrayList<BaseData>> {

		VideoListCache(String key) {
			super(key);
		}

		@Override
		protected MyArrayList<BaseData> onReadCache() {
			try {
				String content = SPUtils.loadPrefString(CommonUtils.getAppContext(), listFileName);
				List<VideoData> rawdata = GsonUtils.jsonToList(content, VideoData.class);
				if (rawdata == null) {
					return null;
				}
				MyArrayList<BaseData> data = new MyArrayList<>();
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

				// An exception thrown while syncing makes this return false, even though the
				// preference was already saved.
				AutoChangeLiveWallpaperList.updatePluginCommonList(output);

				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	}
}
