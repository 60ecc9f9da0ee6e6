/*
 * Loads the top contributing users of one circle tag in a single request and keeps them in a file
 * cache. UserListCache reads the cache file back through the enclosing parseContent. For that
 * reason onWriteCache wraps the users in the same err/data/users envelope the server response
 * uses, and changing either shape alone would stop cached reads from parsing.
 */
package com.soldaren.wallpaper.list;

import com.soldaren.common.duoduolist.MelnodexCache;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.wallpaper.data.cache.CacheKeyManager;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.UserContributionData;

import java.io.FileInputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class CirclesUserList extends MelnodexList<UserContributionData> {
	private final int tagId;

	public CirclesUserList(int tagId) {
		super(WallpaperListManager.LID_CIRCLES_USER_LIST);
		this.tagId = tagId;

		mCache = new UserListCache(CacheKeyManager.getInstance().getCirclesUserListKey(tagId));
	}

	@Override
	protected byte[] getListContent(boolean isRefresh) {
		// isRefresh is unused; the whole list comes back at once with no paging.
		return AppDepend.Ins.provideDataManager().getCirclesTagTalent(tagId).execute().getData();
	}

	@Override
	protected MyArrayList<UserContributionData> parseContent(InputStream inputStream) {
		try {
			String result = IOUtils.convertStreamToString(inputStream);
			JSONObject json = new JSONObject(result);

			int err = JsonUtils.getInt(json, "err");
			JSONObject data = JsonUtils.getJsonObject(json, "data");

			// A nonzero err, missing data or any exception all make the method return null.
			if (err == 0 && data != null) {
				String users = JsonUtils.getString(data, "users");
				return GsonUtils.jsonToMyList(users, UserContributionData.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Non-static so it can call the enclosing list's parseContent.
	 */
	private class UserListCache extends MelnodexCache<MyArrayList<UserContributionData>> {

		UserListCache(String cacheKey) {
			super(cacheKey);
		}

		@Override
		protected MyArrayList<UserContributionData> onReadCache() {
			try {
				// The file path is the cache directory plus the key; a missing or unreadable file
				// is swallowed and gives null, as does cached content with an error.
				return parseContent(new FileInputStream(mCachePath + mCacheKey));
			} catch (Exception e) {

			}

			return null;
		}

		@Override
		protected boolean onWriteCache(MyArrayList<UserContributionData> data) {
			if (data == null) {
				return false;
			}

			try {
				// Writes {err:0, data:{users:...}} with users as a JSON string, which parseContent
				// reads back as text for jsonToMyList; any JSON or write failure returns false.
				return FileUtils.writeString2SDCardFile(mCachePath + mCacheKey, new JSONObject().put("err", 0).put("data", new JSONObject().put("users", GsonUtils.toJsonString(data))).toString());
			} catch (Exception e) {
				return false;
			}
		}
	}
}
