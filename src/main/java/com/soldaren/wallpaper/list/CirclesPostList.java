/*
 * Loads pages of posts for one circle tag, using the list id and tag id both in the request and in
 * the post list cache key. getListContent works out a page number and the last loaded post id for
 * paging. parseContent re-parses the response's data text and maps its post array and hasmore flag
 * into a list.
 */
package com.soldaren.wallpaper.list;

import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.data.cache.CacheKeyManager;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.PostData;

import java.io.InputStream;

import org.json.JSONObject;

public class CirclesPostList extends BasePostList implements Observer {
	private final int circleTagId;

	/**
	 * @param circleTagId   圈子 tag id
	 */
	public CirclesPostList(int listId, int circleTagId) {
		super(listId, true);
		this.circleTagId = circleTagId;
		// The key combines both ids, so different tags under the same list id never share cached
		// pages.
		mCache = new PostListCache(CacheKeyManager.getInstance().getCirclesPostListKey(listId, circleTagId));
	}

	@Override
	protected byte[] getListContent(boolean isRefresh) {
		// Counts full pages already loaded: 45 items with a page size of 20 gives page 2; a
		// refresh or no data asks for page 0.
		int pageNum = mData != null && !isRefresh ? mData.size() / mPageSize : 0;

		int preId = -1;
		if (mData != null) {
			if (mData.size() > 0) {
				if (!isRefresh) {
					preId = mData.get(mData.size() - 1).getId();
				}
			}
		}

		return AppDepend.Ins.provideDataManager().getCirclesPostList(mID, circleTagId, preId, pageNum).execute().getData();
	}

	@Override
	protected MyArrayList<PostData> parseContent(InputStream inputStream) {
		MyArrayList<PostData> list = null;

		try {
			String result = IOUtils.convertStreamToString(inputStream);

			if (StringUtils.isEmpty(result)) {
				return null;
			}

			JSONObject jsonObject = new JSONObject(result);
			int err = JsonUtils.getInt(jsonObject, "err");
			String dataStr = JsonUtils.getString(jsonObject, "data");

			// The data value is read as text and parsed again as an object; if that parse fails,
			// the catch returns null.
			if (err == 0 && dataStr != null) {
				JSONObject data = new JSONObject(dataStr);
				String posts = JsonUtils.getString(data, "post"); // 获取到表示post列表的json字符串
				list = GsonUtils.jsonToMyList(posts, PostData.class);

				// A post array that can't be mapped fails the whole page with null; hasmore is
				// false when absent.
				if (list != null) {
					list.hasMore = JsonUtils.getBoolean(data, "hasmore", false);
				} else {
					return null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}


		return list;
	}
}
