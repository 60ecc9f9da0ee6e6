/*
 * Keyword search for wallpapers built on WallpaperList, with a cache keyed by keyword and data
 * type unless forceUpdate is passed. getListContent pages by the number of items already held and
 * answers an empty keyword with an empty "<list/>" body. parseContent screens two special server
 * replies, records them in flags read through isForbidden and isNoAdministrator, and passes the
 * other bodies to WallpaperList's parser.
 */
package com.soldaren.wallpaper.list;

import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.data.cache.CacheKeyManager;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.BaseData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * 搜索壁纸列表
 */

public class SearchWallpaperList extends WallpaperList {

	public enum DataType {
		ALL, // 全部
		VIDEO, // 视频
		PIC// 图片
	}

	private String searchSource = "user_input";
	private DataType dataType = DataType.PIC;
	private String keyword;
	private boolean forbidden;
	private boolean noAdministrator;
	public  SearchWallpaperList(String keyword, boolean forceUpdate) {
		super(WallpaperListManager.LID_SEARCH_LIST);
		this.keyword = keyword;
		if(keyword == null ){
			this.keyword="";
		}

		if (forceUpdate) {
			// A forceUpdate instance keeps no cache at all, and setDataType then leaves the cache
			// key alone.
			mCache = null;
		} else {
			mCache = new WallpaperListCache(CacheKeyManager.getInstance().getSearchListV1Key(this.keyword,dataType.name()));
			((WallpaperListCache)mCache).setCacheValidTime(30);
		}

		forbidden=false;
		noAdministrator=false;
	}

	public String getKeyword() {
		return keyword;
	}

	@Override
	protected byte[] getListContent(boolean forceUpdate) {
		int pageNum;
		if (mData == null) {
			pageNum = 0;
		} else if (forceUpdate) {
			pageNum = 0;
		} else {
			// For example, 40 items held with a page size of 20 gives page 2.
			pageNum = mData.size() / mPageSize;
		}

		if (StringUtils.isEmpty(keyword)) {
			try {
				// An empty keyword never reaches the network; the empty list element lets the
				// parent parser produce no results.
				return "<list/>".getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				return "<list/>".getBytes();
			}
		}

		return AppDepend.Ins.provideDataManager().searchWallpaper(keyword,pageNum,mPageSize,searchSource,dataType.name()).execute().getData();
	}

	public boolean isForbidden() {
		return forbidden;
	}
	public boolean isNoAdministrator() {
		return noAdministrator;
	}

	@Override
	protected MyArrayList<BaseData> parseContent(InputStream data){
		if (data != null) {
			// The stream is read fully into a string so its start can be inspected; because that
			// consumes the stream, it is wrapped again below for the parent parser.
			String content = IOUtils.convertStreamToString(data, true);
			if (content.startsWith("forbidden")) {
				forbidden = true;
				return  null;
			}
			else if(content.equals("{\"err\":-2,\"prompt\":\"NO administrator!\"}")){
				noAdministrator=true;
				return  null;
			}
			// Re-encoded with the platform default charset.
			data = new ByteArrayInputStream(content.getBytes());
		}

		return super.parseContent(data);
	}

	public void setDataType(DataType dataType) {
		this.dataType = dataType;
		if (mCache != null && keyword != null) {
			// 数据类型变化时，更新缓存key
			mCache.setCacheKey(keyword.hashCode() + "_" + this.dataType.name() + ".list.tmp");
		}
	}

	public void setSearchSource(String source) {
		this.searchSource = source;
	}
}
