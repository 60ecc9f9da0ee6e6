/*
 * Searches circle tags by keyword and caches the results under a key built from that keyword. The
 * request takes no paging input, so every load asks for the same results. parseContent maps the
 * circles_tags array, taken from the response's data text, into CirclesData entries.
 */
package com.soldaren.wallpaper.list;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.data.cache.CacheKeyManager;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.cache.CirclesListCache;
import com.soldaren.wallpaper.model.CirclesData;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * 圈子搜索
 */
public class CirclesSearchList extends MelnodexList<CirclesData> {
	private final String keyword;

	public CirclesSearchList(String keyword) {
		// The list id is -1; searches are told apart only by the keyword, through the cache key
		// below.
		super(-1);

		this.keyword = keyword;
		mCache = new CirclesListCache(CacheKeyManager.getInstance().getCirclesSearchListKey(keyword));
	}

	@Override
	protected byte[] getListContent(boolean isRefresh) {
		// isRefresh is ignored because the search sends only the keyword.
		return AppDepend.Ins.provideDataManager().searchCirclesTags(keyword).execute().getData();
	}

	@Override
	protected MyArrayList<CirclesData> parseContent(InputStream inputStream) {
		MyArrayList<CirclesData> list = null;

		try {
			String result = IOUtils.convertStreamToString(inputStream);

			if (StringUtils.isEmpty(result)) {
				return null;
			}

			JSONObject jsonObject = new JSONObject(result);
			int err = JsonUtils.getInt(jsonObject, "err");
			String dataStr = JsonUtils.getString(jsonObject, "data");

			// No hasMore is set here, and a nonzero err, missing data or any exception is only
			// logged, so each of those returns null.
			if (err == 0 && dataStr != null) {
				JSONObject data = new JSONObject(dataStr);
				String ret1 = JsonUtils.getString(data, "circles_tags"); // 获取到表示tags列表的json字符串
				list = GsonUtils.jsonToMyList(ret1, CirclesData.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

}
