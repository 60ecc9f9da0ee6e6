/*
 * Fetches and parses a paged list of posts for one list id, filling in the BasePostList fetch
 * cycle through getListContent and parseContent. The page to request is derived from how many
 * posts are already held, and the id of the last held post is sent so the server can continue
 * after it. forceRealtime sets a flag that every later request carries. Results are cached under a
 * key built from the id.
 */
package com.soldaren.wallpaper.list;

import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.utils.ConvertUtils;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取动态列表
 */

public class PostList extends BasePostList implements Observer {
	/**
	 * Once forceRealtime sets it, nothing here clears it, so every later request from this
	 * instance asks for realtime data.
	 */
	private boolean realtime = false; // 是否获取最新数据



	public PostList(int id) {
		this(id, true);
	}

	public PostList(int id, boolean useCache) {
		super(id, useCache);

		// For example, id 7 gives the cache key "id_7.list.tmp".
		String cacheKey = "id_"+id+".list.tmp";
		mCache = new PostListCache(cacheKey);

		if (id == 40002) {
			setPageSize(10);
		}
	}
    public void forceRealtime(){
		realtime = true;
		super.forceRetrieveData();
	}

	@Override
	protected byte[] getListContent(boolean forceUpdate) {
		int pageNum;
		if (mData == null) {
			pageNum = 0;
		} else if (forceUpdate) {
			pageNum = 0;
		} else {
			// Integer division of the held count by the page size: with 25 posts held and page
			// size 10, pageNum is 2.
			pageNum = mData.size() / mPageSize;
		}

		// -1 is sent when there is nothing to continue from: no data, an empty list, or a forced
		// refresh.
		int topPostId = -1;
		// 提供最后一条动态的id
		if (mData != null && mData.size() > 0 && !forceUpdate) {
			topPostId = mData.get(mData.size() - 1 ).getId();
		}

		return AppDepend.Ins.provideDataManager().getPostList(mID, realtime, topPostId, pageNum, mPageSize).execute().getData();
	}

	/**
	 * 从数据流中读取动态列表，如果解析过程中出现错误返回null值
	 *
	 * @param inputStream 提供动态列表的数据流
	 * @return PostList
	 */
	@Override
	protected MyArrayList<PostData> parseContent(InputStream inputStream) {
		MyArrayList<PostData> list = new MyArrayList<>();

		try {
			String content = IOUtils.convertStreamToString(inputStream);

			JSONObject jsonObject = new JSONObject(content);
			list.hasMore = ConvertUtils.convertToBoolean(jsonObject.get("hasmore"), true);
			// 从json string中解析出动态列表
			ArrayList<PostData> posts = GsonUtils.jsonToList(jsonObject.get("post").toString(), PostData.class);
			// A null result from the Gson helper fails the whole parse with null rather than
			// giving an empty list.
			if (posts == null) {
				return null;
			}

			list.addAll(posts);

			return list;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}


}
