/*
 * Loads pages of sticker entries for one category from the config service and keeps a file cache
 * of them. getListContent fetches raw bytes for the next page, or from the start on refresh, and
 * parseContent turns them into a MyArrayList carrying the more-pages flag and base URL. The nested
 * cache writes such a list back as JSON and reads it with the same parser; mData, mPageSize, mID,
 * mCache and the cache paths are inherited.
 */
package com.soldaren.template.ui.aetemp;

import com.soldaren.common.duoduolist.MelnodexCache;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.ConvertUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.template.App;
import com.soldaren.template.model.StickerInfo;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONObject;

public class StickerList extends MelnodexList<StickerInfo> {
    private static final String TAG = "StickerList";

    /**
     * Caches one list per list id and category in a file under mCachePath; 1440 is passed as the
     * cache valid time.
     */
    private class StickerCache extends MelnodexCache<MyArrayList<StickerInfo>> {
        StickerCache(String cate) {
            super(cate);
            setCacheValidTime(1440);
        }

        @Override
        protected MyArrayList<StickerInfo> onReadCache() {
            try {
                InputStream inputStream = new FileInputStream(mCachePath + mCacheKey);
                return StickerList.this.parseContent(inputStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected boolean onWriteCache(MyArrayList<StickerInfo> object) {
            if (object == null) {
                return false;
            }
            try {
                JSONObject obj_json = new JSONObject();
                obj_json.put("hasmore", object.hasMore);
                obj_json.put("baseurl", object.baseURL);
                obj_json.put("num", object.size());
                obj_json.put("li", GsonUtils.toJsonString(object));
                return FileUtils.writeString2SDCardFile(mCachePath + mCacheKey, obj_json.toString());
            } catch (Exception e) {
                DDLog.e(TAG, "onWriteCache: " + e.getMessage());
            }
            return false;
        }
    }

    private int cate;

    public StickerList(int listID, int cate) {
        super(listID);
        this.cate = cate;
        mCache = new StickerCache(listID + "_" + cate + ".list.tmp");
    }

    public int getCate() {
        return cate;
    }

    @Override
    protected byte[] getListContent(boolean isrefresh) {
        int start = 0;
        if (mData != null && !isrefresh) {
            // start is the number of full pages already loaded: 40 items with a page size of 20
            // give 2; a refresh always starts at 0.
            start = mData.size() / mPageSize;
        }

        // The request runs synchronously and its data is returned as raw bytes for parseContent.
        return (byte[]) App.getConfig().config().getStickerList(mID, cate, start, mPageSize).execute().getData();
    }

    @Override
    protected MyArrayList<StickerInfo> parseContent(InputStream content) {
        try {
            String s = IOUtils.convertStreamToString(content);

            MyArrayList<StickerInfo> list = new MyArrayList<>();
            JSONObject obj = new JSONObject(s);
            list.hasMore = ConvertUtils.convertToBoolean(obj.get("hasmore"), true);
            list.baseURL = ConvertUtils.convertToString(obj.get("baseurl"), null);
            List<StickerInfo> objList = GsonUtils.jsonToList(obj.get("li").toString(), StickerInfo.class);
            if(objList == null) {
                return null;
            }
            for (StickerInfo item : objList) {
                // Relative cover and file URLs get baseurl prepended; values starting with "http"
                // are kept as they are, and nothing changes when baseurl is absent.
                if (list.baseURL != null && item.getCover_url() != null && !item.getCover_url().startsWith("http")) {
                    item.setCover_url(list.baseURL + item.getCover_url());
                }
                if (list.baseURL != null && item.getUrl() != null && !item.getUrl().startsWith("http")) {
                    item.setUrl(list.baseURL + item.getUrl());
                }

            }
            list.addAll(objList);
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
