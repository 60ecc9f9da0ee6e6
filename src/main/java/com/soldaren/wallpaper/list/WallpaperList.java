/*
 * General wallpaper list fetched from the server as XML and paged by page number. The list is
 * parsed node by node with WallpaperXmlParse and cached as XML in the same shape that parseContent
 * reads. One xmlParser is shared by parsing and cache writing and is created by whichever runs
 * first. parseContent sets its base URL, which stays on the parser afterwards. isV2 chooses
 * between the two list endpoints. The cache key combines the list id with the app version.
 */
package com.soldaren.wallpaper.list;

import android.util.Xml;

import com.soldaren.common.duoduolist.MelnodexCache;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.XmlUtils;
import com.soldaren.wallpaper.data.cache.CacheKeyManager;
import com.soldaren.wallpaper.data.parser.WallpaperXmlParse;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.utils.ConvertUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

/**
 * <p>
 *     通用的壁纸列表。<br>
 *     本列表使用通用的xml解析器，即 {@link WallpaperXmlParse}。<br>
 * </p>
 */
public class WallpaperList extends BaseWallpaperList implements Observer {
	private static final String logTag = "WallpaperList";


	/**
	 * As an inner class it reuses the outer list's parseContent and xmlParser, so cached and
	 * downloaded data are read by the same code.
	 */
	class WallpaperListCache extends MelnodexCache<MyArrayList<BaseData>> {

		WallpaperListCache(String cacheKey) {
			super(cacheKey);
		}

		@Override
		protected MyArrayList<BaseData> onReadCache() {
			try {
				return parseContent(new FileInputStream(mCachePath + mCacheKey));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		/**
		 * @param cacheData 需要写缓存的数据
		 * @return true: 写缓存成功
		 */
		@Override
		protected boolean onWriteCache(MyArrayList<BaseData> cacheData) {
			if (cacheData == null) {
				return false;
			}

			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();

			try {
				serializer.setOutput(writer);
				serializer.startDocument("UTF-8", true);
				serializer.startTag("", "list");
				// The root holds num, hasmore and baseurl; hasmore is written so that
				// parseContent's case-insensitive "true" check can read it back.
				serializer.attribute("","num",ConvertUtils.convertToString(cacheData.size(),""));
				serializer.attribute("","hasmore",ConvertUtils.convertToString(cacheData.hasMore,""));

				// A null baseURL is written as an empty string, so the attribute is always
				// present.
				if (cacheData.baseURL == null) {
					serializer.attribute("", "baseurl", "");
				} else {
					serializer.attribute("", "baseurl", cacheData.baseURL);
				}

				if (xmlParser == null) {
					xmlParser = new WallpaperXmlParse();
				}
				for (int i = 0; i < cacheData.size(); i++) {
					BaseData bd = cacheData.get(i);
					// Each item is written by the same parser that reads it, which keeps the cache
					// readable by parseContent.
					xmlParser.serialize(bd,serializer);
				}

				serializer.endTag("", "list");
				serializer.endDocument();

				return FileUtils.writeString2SDCardFile(mCachePath + mCacheKey, writer.toString());
			} catch (Exception e) {
				DDLog.e(logTag, "onWriteCache: " + e.getMessage());
				return false;
			}
		}
	}

	/**
	 * Shared state: the base URL set in parseContent stays on the parser for later calls.
	 */
	private WallpaperXmlParse xmlParser = null;

	public enum EResType {
		RES_IMAGE,	// 列表包含的全部都是图片
		RES_VIDEO,	// 列表包含的全部都是视频
		RES_MIXED	// 列表包含的是2者的混合
	}

	public enum ESortType {
		SORT_NO_USE,
		SORT_BY_HOT,
		SORT_BY_NEW
	}

	private boolean isV2 = false;


	/**
	 * Uses id -1 and no cache flag; unlike the other constructors it creates no mCache.
	 */
	protected WallpaperList() {
		super(-1, false);
	}

	/**
	 * 通用的壁纸列表类
	 *  @param id 本列表的ID
	 */
	public WallpaperList(int id) {
		this(id, true, false);
	}

	public WallpaperList(int id, boolean bNeedCache) {
		this(id, bNeedCache, false);
	}

	/**
	 * 通用的壁纸列表类
	 *  @param id 本列表的ID
	 * @param bNeedCache true: 该列表使用缓存；false：不使用缓存
	 * @param isV2 是否使用v2接口来获取数据
	 */
	public WallpaperList(int id, boolean bNeedCache, boolean isV2) {
		super(id, bNeedCache);
		this.isV2 = isV2;

		// Example: id 5 gives "id_5.list" before the version is added.
		String cacheKey = "id_" + id + ".list";
		//本地查询的list的cache是和版本有关系的，所以需要拼接上版本号
		mCache = new WallpaperListCache(CacheKeyManager.getInstance().spliceVersion(cacheKey));
	}

	@Override
	protected byte[] getListContent(boolean isFirstPage) {
		int pageNum = 0;

		if (mData != null && !isFirstPage) {
			// Example: 45 loaded items with a page size of 20 ask for page 2.
			pageNum = mData.size() / mPageSize;
		}
		if (isV2) {
			return AppDepend.Ins.provideDataManager().getWallpaperListV2(mID, pageNum, mPageSize).execute().getData();
		}

		return AppDepend.Ins.provideDataManager().getWallpaperList(mID, null, pageNum,
				mPageSize, null, null).execute().getData();
	}

    @SuppressWarnings({"ConstantConditions","unchecked"})
	@Override
	protected MyArrayList<BaseData> parseContent(InputStream is) {
		try {
			Document doc = XmlUtils.getDocument(is);
			if (doc == null) {
				return null;
			}

			Element root = doc.getDocumentElement();
			if (root == null) {
				return null;
			}

			NodeList allNode = root.getChildNodes();
			if (allNode == null) {
				return null;
			}

			// Under the DOM API an absent baseurl comes back as an empty string, not null.
			String baseURL = root.getAttribute("baseurl");
			if (xmlParser == null) {
				xmlParser = new WallpaperXmlParse();
			}
			xmlParser.setBaseURL(baseURL);

			MyArrayList<BaseData> newList = new MyArrayList<>();
			// Child nodes include the text between elements; any node for which parse returns null
			// is dropped.
			for (int i = 0; i < allNode.getLength(); i++) {
				BaseData bd = xmlParser.parse(allNode.item(i));
				if (bd != null) {
					newList.add(bd);
				}
			}
			String hasmore = root.getAttribute("hasmore");
			// Only "true", in any case, enables more pages; a missing attribute means no more,
			// unlike the JSON lists, which default to true.
			if ("true".equalsIgnoreCase(hasmore)) {
				newList.hasMore = true;
			} else {
				newList.hasMore = false;
			}
			newList.baseURL = baseURL;
			return newList;
		} catch (Exception e) {
			DDLog.e(logTag, "parseContent:" + e.getMessage());
			// Any parsing error gives null instead of a partial list.
			return null;
		}
	}

}
