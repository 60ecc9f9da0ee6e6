/*
 * Loads one poster's posts page by page and keeps them in a file cache. getListContent requests
 * the next page from DownloadUtils, and parseContent turns the JSON body into a ListResult. The
 * inner cache writes that result back in the same hasmore/post shape, so onReadCache can reuse
 * parseContent. The cache file name uses suid when it is positive and utoken otherwise, while
 * every request passes both.
 */
package com.soldaren.wallpaper.data;

import com.soldaren.wallpaper.kernel.ListResult;
import com.soldaren.wallpaper.kernel.Logger;
import com.soldaren.wallpaper.utils.ConfigUtils;
import com.soldaren.wallpaper.utils.DownloadUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.wallpaper.utils.StreamUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPostList extends MelnodexList<PostData> {
	private int mPosterSuid;
	private String mPosterUtoken;
	public int pageSize = 20;

	private class UserPostListCache extends MelnodexCache<ListResult<PostData>> {

		private UserPostListCache(String arg) {
			super(arg);
			this.setCacheValidTime(20);
		}

		@Override
		public boolean onWriteCache(ListResult<PostData> data) {
			boolean status = false;
			if (data != null) {
				try {
					JSONObject o = new JSONObject();
					o.put("hasmore", data.hasMore);
					o.put("num", data.size());
					o.put("post", JsonUtils.toJson(data));
					status = FileUtils.writeFile(mCachePath + mCacheFile, o.toString());
				} catch (Exception e) {
					Logger.error(MelnodexList.TAG, "onWriteCache: " + e.getMessage());
				}
			}
			return status;
		}

		@Override
		public ListResult<PostData> onReadCache() {
			ListResult<PostData> listResult = null;
			try {
				listResult = parseContent(new FileInputStream(mCachePath + mCacheFile));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			return listResult;
		}

	}

	public UserPostList(int suid, String utoken) {
		// 999999990 is the same id as WallpaperListManager.LID_USER_POST_LIST.
		super(999999990);
		mPosterSuid = suid;
		mPosterUtoken = utoken;
		mCache = new UserPostListCache(generateCacheStr(suid, utoken));
	}

	public void updateCache() {
		if (mCache != null) {
			mCache.writeCache(mData);
		}
	}

	public void deleteData(int index) {
		if (mData != null && index < mData.size()) {
			// The cache is rewritten at once so that a later cache read does not bring the removed
			// post back.
			mData.remove(index);
			if (mCache != null) {
				mCache.writeCache(mData);
			}
		}
	}

	public void setForceOld() {
		if (mCache != null) {
			mCache.setForceOld();
		}
	}

	private String generateCacheStr(int suid, String utoken) {
		// For suid 42 this gives 999999990_42.list.tmp; with suid 0 and utoken abc it gives
		// 999999990_abc.list.tmp.
		return 999999990 + "_" + (suid > 0 ? suid : utoken) + ".list.tmp";
	}

	@Override
	protected byte[] getListContent() {
		int curListSize = 0;
		if (mData != null) {
			// Turns the item count into a page index: with 40 items and pageSize 20 the next
			// request asks for page 2, and a null list asks for page 0.
			curListSize = mData.size() / pageSize;
		}
		return DownloadUtils.getUserPostList(mPosterSuid, mPosterUtoken, curListSize, pageSize);
	}

	@Override
	protected ListResult<PostData> parseContent(InputStream br) {
		ListResult<PostData> listResult = null;
		try {
			String content = StreamUtils.readString(br);
			ListResult<PostData> parsed = new ListResult<>();
			JSONObject response = new JSONObject(content);
			// A missing hasmore or post key throws JSONException, which makes the method return
			// null; true is passed to ConfigUtils.parseBoolean as the fallback.
			parsed.hasMore = ConfigUtils.parseBoolean(response.get("hasmore"), true);

			List<PostData> posts = JsonUtils.parseList(response.get("post").toString(), PostData.class);
			// Null is returned unless the post array parses, so both the network path and the
			// cache read see null as no data.
			if (posts != null) {
				parsed.addAll(posts);
				listResult = parsed;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listResult;
	}

}
