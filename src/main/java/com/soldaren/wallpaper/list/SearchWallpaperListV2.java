/*
 * Wallpaper search through searchV2 on top of TempWallpaperList; the JSON hit array is turned into
 * wallpaper items by WallpaperJsonParse, with withExtras passed through. Paging uses mPage, and a
 * forced update goes back to page 0. A listener set with setOnListUpdateListener receives each
 * parsed page after the base class has applied it.
 */
package com.soldaren.wallpaper.list;

import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.wallpaper.data.parser.WallpaperJsonParse;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.BaseData;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索壁纸列表
 */

public class SearchWallpaperListV2 extends TempWallpaperList {

	private final String keyword;
	private final String source;
	private final String category;
	private final boolean withExtras;

	public SearchWallpaperListV2(String keyword, String source, String category, boolean withExtras) {
		super(WallpaperListManager.LID_SEARCH_LIST_V2, false);
		this.keyword = keyword;
		this.source = source;
		this.category = category;
		this.withExtras = withExtras;
	}

	@Override
	protected byte[] getListContent(boolean forceUpdate) {

		return AppDepend.Ins.provideDataManager()
				.searchV2(keyword, forceUpdate ? 0 : this.mPage, source, category, forceUpdate)
				.execute().getData();
	}

	@Override
	protected MyArrayList<BaseData> parseContent(InputStream data){

		try {
			String content = IOUtils.convertStreamToString(data);
			JSONObject baseJson = new JSONObject(content);
			// Only error code 501 is treated as a failure here; any other err value goes on to
			// parse the data.
			int err = JsonUtils.getInt(baseJson, "err");
			if (err == 501) {
				// 无法搜索壁纸内容
				return null;
			}
			JSONObject dataJson = JsonUtils.getJsonObject(baseJson, "data");

			// The hit array is passed to WallpaperJsonParse as read, and a null result from it
			// becomes an empty page.
			JSONArray hit = JsonUtils.getJsonArray(dataJson, "hit");
			MyArrayList<BaseData> wallpaperList = WallpaperJsonParse.parse(hit, withExtras);
			if (wallpaperList == null) {
				return new MyArrayList<>();
			}
			wallpaperList.hasMore = JsonUtils.getBoolean(dataJson, "hasmore");

			return wallpaperList;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private OnListUpdateListener listUpdateListener;

	public interface OnListUpdateListener {
		void onListUpdate(MyArrayList<BaseData> list);
	}

	public void setOnListUpdateListener(OnListUpdateListener listUpdateListener) {
		this.listUpdateListener = listUpdateListener;
	}

	@Override
	protected void updateData(boolean forceUpdate, MyArrayList<BaseData> list) {
		super.updateData(forceUpdate, list);

		if (listUpdateListener != null) {
			listUpdateListener.onListUpdate(list);
		}
	}

}
