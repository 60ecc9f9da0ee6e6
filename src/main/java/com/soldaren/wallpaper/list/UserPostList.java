/*
 * Fetches the posts one user has published in one category, pages them by page number, and parses
 * the JSON reply into PostData. The cache key is built from both the user id and the category, so
 * each pair is cached on its own. deleteData removes a post by position and rewrites the cache
 * immediately.
 */
package com.soldaren.wallpaper.list;

import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.wallpaper.data.cache.CacheKeyManager;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.utils.ConvertUtils;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户发表的帖子列表
 */
public class UserPostList extends BasePostList implements Observer {
	private static final String logTag = UserPostList.class.getSimpleName();

	private int userId;	// 用户id
	private String userCategory; // 帖子类型

	public UserPostList(int userId, String userCategory) {
		super(WallpaperListManager.LID_USER_POST_LIST, true);
	    this.userId = userId;
	    this.userCategory = userCategory;

		mCache = new PostListCache(CacheKeyManager.getInstance().getUserPostKey(this.userId, this.userCategory));
	}

	public void deleteData(int post) {
		// The argument is a position in mData; positions at or past the end are ignored. Rewriting
		// the cache keeps the removal after the next cache read.
		if (mData != null && post < mData.size()) {
			mData.remove(post);
			if (mCache != null) {
				mCache.writeCache(mData);
			}
		}
	}


	@Override
	protected byte[] getListContent(boolean isFirstPage) {
		int pageNum = 0;

		if (mData != null && !isFirstPage) {
			// The page is the loaded count divided by the page size. Example: 40 posts with a size
			// of 20 ask for page 2, after pages 0 and 1.
			pageNum = mData.size() / mPageSize;
		}

		return AppDepend.Ins.provideDataManager().getUserPostList(userId, userCategory,
				pageNum, mPageSize).execute().getData();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected MyArrayList<PostData> parseContent(InputStream is) {
		try {
			String contentText = IOUtils.convertStreamToString(is);

			MyArrayList<PostData> postList = new MyArrayList<>();
			JSONObject json = new JSONObject(contentText);
			// A reply without hasmore or post throws a JSONException here, and the method returns
			// null.
			postList.hasMore = ConvertUtils.convertToBoolean(json.get("hasmore"),true);
			ArrayList<PostData> list = GsonUtils.jsonToList(json.get("post").toString(), PostData.class);
			// Null when Gson cannot build a list from the post array.
			if (list == null) {
				return null;
			}

			postList.addAll(list);

			return postList;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 删除缓存，下次进入时会重新读取
	 */
	public void setForceOld() {
		if (mCache != null) {
			mCache.setForceOld();
		}
	}
}
