/*
 * Builds the paged list of AE templates for one list id by fetching JSON through the app config
 * service, parsing it into a MyArrayList that carries hasMore and baseURL, and turning relative
 * media, zip and font URLs into full ones. The inner ListCache writes that list back to a file in
 * a JSON shape that parseContent can read again, so network and cache data share one parser. When
 * AETempTest.TEST is set, the network bytes are ignored and templates come from bundled assets,
 * with their preview files copied into the AE template folder. The list also listens for praise
 * events, increments the matching template's count and rewrites the cache.
 */
package com.soldaren.template.ui.aetemp;

import android.content.res.AssetManager;
import android.os.Bundle;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.duoduolist.MelnodexCache;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.ConvertUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.template.App;
import com.soldaren.template.model.AETempData;
import com.soldaren.template.model.FontData;
import com.soldaren.template.ui.test.AETempTest;
import com.soldaren.template.utils.CommonUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AETempList extends MelnodexList<AETempData> implements Observer {

	private static final String LOG_TAG = "AETempList";

	/**
	 * Also sent as a request argument in getListContent, so two lists with the same id but
	 * different suffixes keep separate caches and fetch different data.
	 */
	private String cacheSuffix;

	AETempList(int listId, String cacheSuffix) {
		this(listId, cacheSuffix, true);
	}

	/**
	 * @param listId 列表的id
	 * @param cacheSuffix 缓存文件名后缀，同时作为请求参数
	 * @param registerEvent 是否注册eventbus
	 */
	private AETempList(int listId, String cacheSuffix, boolean registerEvent) {
		super(listId);
		this.cacheSuffix = cacheSuffix;
		// For example, list id 5 with suffix "hot" caches to "5.list.hot.tmp", while a null or
		// empty suffix gives "5.list.tmp".
		if (StringUtils.isEmpty(cacheSuffix)) {
			mCache = new ListCache(listId + ".list" + ".tmp");
		} else {
			mCache = new ListCache(listId + ".list." + cacheSuffix + ".tmp");
		}

		if (registerEvent){
			// Only instances built with registerEvent true receive praise events in update; the
			// package-private constructor always registers.
			EventManager.getInstance().registerEvent("event_aetemp_addpraisenum", 4, this);
		}
	}

	/**
	 * Stores the list at mCachePath + mCacheKey and writes hasmore, baseurl, num and li, which
	 * parseContent reads back through its "li" fallback.
	 */
	private class ListCache extends MelnodexCache<MyArrayList<AETempData>>{

		ListCache(String cacheKey) {
			super(cacheKey);
		}

		@Override
		protected MyArrayList<AETempData> onReadCache() {
			try {
				// Reuses parseContent, so the cache format must stay compatible with the server
				// format; a missing file or an index error yields null instead of a list.
				return parseContent(new FileInputStream(mCachePath + mCacheKey));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected boolean onWriteCache(MyArrayList<AETempData> list) {
			if (list == null) {
				return false;
			}

			try {
				JSONObject jsonobj = new JSONObject();
				jsonobj.put("hasmore", list.hasMore);
				jsonobj.put("baseurl", list.baseURL);
				jsonobj.put("num", list.size());
				// The template array is stored as a Gson JSON string, not a nested array;
				// parseContent calls toString on the value and parses the list from that text.
				jsonobj.put("li", GsonUtils.toJsonString(list));

				return FileUtils.writeString2SDCardFile(mCachePath + mCacheKey, jsonobj.toString());
			} catch (Exception e) {
				DDLog.e(LOG_TAG, "onWriteCache: " + e.getMessage());
				return false;
			}
		}
	}

	@Override
	protected byte[] getListContent(boolean isRefresh) {
		// Test mode returns placeholder bytes because parseContent then ignores its input and
		// loads from assets.
		if (AETempTest.TEST) {
			return "test".getBytes();
		}

		// Integer division picks the next page: with 45 cached items and a page size of 20, pageId
		// is 45 / 20 = 2; a refresh or an empty cache starts at page 0.
		int pageId = (mData == null || isRefresh) ? 0 : mData.size() / mPageSize;
        // execute() runs the request synchronously, so this blocks the calling thread until the
        // bytes arrive.
        return App.getConfig().config().getAETempList(mID, pageId, mPageSize,
				cacheSuffix).execute().getData();
    }

	@Override
	protected MyArrayList<AETempData> parseContent(InputStream inputStream) {
		if (AETempTest.TEST) {
			return loadAssetTemplates();
		}

		String jsonStr = null;
		try {
			jsonStr = IOUtils.convertStreamToString(inputStream);
			MyArrayList<AETempData> templates = new MyArrayList<>();
			// hasmore falls back to true and baseurl to null when they cannot be converted.
			JSONObject jsonobj = new JSONObject(jsonStr);

			// 从json对象中获取hasmore，baseurl
			templates.hasMore = ConvertUtils.convertToBoolean(jsonobj.get("hasmore"), true);
			templates.baseURL = ConvertUtils.convertToString(jsonobj.get("baseurl"), null);

			Object objLi = null;
			// Server replies use "list" and cache files use "li"; org.json throws when a key is
			// absent, so a missing "list" is swallowed here and "li" is tried next.
			try {
                objLi = jsonobj.get("list");
            } catch (Exception e) {
                // ignore
            }

            if (objLi == null) {
                objLi = jsonobj.get("li");
            }

			// If neither key exists, the second get throws and the outer catch returns null.
			List<AETempData> tempDataList = GsonUtils.jsonToList(objLi.toString(), AETempData.class);

			if (tempDataList == null) {
				return null;
			}

			// URLs are rewritten only when baseurl is present, covering the preview picture,
			// preview video, template zip and every non-null font entry.
			if (templates.baseURL != null) {
				for (AETempData tempData : tempDataList) {
					tempData.setPreview_pic(CommonUtil.convertToFullUrl(templates.baseURL,
							tempData.getPreview_pic()));
					tempData.setPreview_video_url(CommonUtil.convertToFullUrl(templates.baseURL,
							tempData.getPreview_video_url()));
					tempData.setUrl(CommonUtil.convertToFullUrl(templates.baseURL, tempData.getUrl()));
					if (tempData.getFont() != null) {
						for (FontData font : tempData.getFont()) {
							if (font != null) {
								font.setUrl(CommonUtil.convertToFullUrl(templates.baseURL, font.getUrl()));
							}
						}
					}
				}
			}

			templates.addAll(tempDataList);


			return templates;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds templates from the tab-separated asset "ae_temp.txt", one per line, with columns id,
	 * title, description, category, ratio, source, type and an optional font name.
	 */
	private MyArrayList<AETempData> loadAssetTemplates() {
		MyArrayList<AETempData> templates = new MyArrayList<>();
		templates.baseURL = "";
		templates.hasMore = false;
		templates.fromNet = false;
		AssetManager assetManager = BaseApplication.getContext().getAssets();
		String aeTempDir = App.getConfig().config().getAETemplateDir();
		// A null folder is fatal, since every preview copy below is written under it.
		if(aeTempDir==null){
			throw new RuntimeException("The AE template cache folder cannot be null!");
		}
		try {
			InputStream inputStream = assetManager.open("ae_temp.txt");
			BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
			String str;
			while ((str = br.readLine()) != null) {
				String[] items = str.split("\t");
				// Lines with fewer than 7 columns cannot fill the required fields and are skipped.
				if (items.length < 7) {
					continue;
				}
				AETempData data = new AETempData();
				data.setId(ConvertUtils.convertToInt(items[0], -1));
				// Ids below 21222 are skipped and the first id above 21261 stops reading, so later
				// lines in the range are never reached; a non-numeric id becomes -1 and is
				// skipped.
				if (data.getId() < 21222) {
					continue;
				}
				if(data.getId()>21261){
					break;
				}
				// aeTempDir is joined directly with "image" and "video", so it must end with a
				// separator.
				FileUtils.mkdirs(aeTempDir + "image");
				FileUtils.mkdirs(aeTempDir + "video");
                data.setTitle(items[1]);
				try {
					inputStream = assetManager.open("ae_img/" + items[0] + ".jpg");
					String preview_pic = aeTempDir + "image/" + items[0] + ".jpg";
					// The asset image is copied to aeTempDir/image/<id>.jpg, and that local path
					// replaces a URL as the preview picture.
					FileUtils.fileCopy(inputStream, new File(preview_pic));
					data.setPreview_pic(preview_pic);
				} catch (Exception e) {
					e.printStackTrace();
					// 没有预览图的模板跳过
					continue;
				}
				try {
					// Unlike the image, a missing video is only logged and the template is kept
					// without a preview video URL.
					inputStream = assetManager.open("ae_video/" + items[0] + ".mp4");
					String preview_pic = aeTempDir + "video/" + items[0] + ".mp4";
					FileUtils.fileCopy(inputStream, new File(preview_pic));
					data.setPreview_video_url(aeTempDir + "video/" + items[0] + ".mp4");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// In test mode the template URL is an asset path, not a network address.
				data.setUrl("ae_zip/" + items[0] + ".zip");
				data.setDesp(items[2]);
                data.setCate(items[3]);
				data.setDate("");
				data.setFrom(items[5]);
				data.setRatio(items[4]);
				data.setType(ConvertUtils.convertToInt(items[6], -1));
                // A font column yields one FontData with the template's id, an asset path
                // "font_zip/<name>.zip", a fixed pinyin and size 100.
                if (items.length > 7) {
					// 第8列为字体名称
					ArrayList<FontData> fontList = new ArrayList<>();
					FontData fontData = new FontData();
					fontData.setId(data.getId());
					fontData.setName(items[7]);
					fontData.setUrl("font_zip/" + items[7] + ".zip");
					fontData.setPinyin("test_font");
					fontData.setSize(100);
					fontList.add(fontData);
					data.setFont(fontList);
				}
				templates.add(data);
			}
			// On an IOException the templates parsed so far are still returned.
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return templates;
	}

	@Override
	public void update(Observable o, EventInfo arg) {
		// Events without a bundle, or whose key_list_id (default -1) differs from this list's id,
		// are ignored.
		Bundle bd = arg.getBundle();
		if(bd == null){
			return;
		}

		// 点赞事件中的id必须和本list的id一样
		int listId = bd.getInt("key_list_id", -1);
		if(listId != mID){
			return;
		}

		if (arg.getEventName().equalsIgnoreCase("event_aetemp_addpraisenum")) {
			increasePraiseNum(bd.getInt("key_praiseanddiss_id",-1));
		}
	}

	/**
	 * Does a linear search for the first item with this id, adds one to its praise count, then
	 * rewrites the whole list to the cache so the count survives a reload; ids of 0 or less and
	 * unknown ids change nothing.
	 */
	private void increasePraiseNum(int id) {
		if (mData != null && id > 0) {
			AETempData tempData = null;
			for (int i = 0; i < mData.size(); i++) {
				if (mData.get(i) != null && mData.get(i).getId() == id) {
					tempData = mData.get(i);
					break;
				}
			}

			if (tempData == null) {
				return;
			}

			tempData.setPraisenum(tempData.getPraisenum() + 1);


			if (mCache != null) {
				mCache.writeCache(mData);
			}
		}
	}
}
