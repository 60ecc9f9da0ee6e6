/*
 * Fetches the labels under one category by id, parses them from an err/data response envelope, and
 * caches them on disk. The cache file's key is derived by CacheKeyManager from that id. The nested
 * cache writes an object whose data field holds the label array as JSON text, and reads it back
 * through Gson.
 */
package com.soldaren.wallpaper.list;

import com.soldaren.common.duoduolist.MelnodexCache;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.data.cache.CacheKeyManager;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.reqeust.CategoryLabelData;

import java.io.FileInputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * 获得某个分类下的标签列表。
 */
public class CategoryLabelList extends MelnodexList<CategoryLabelData> {
    private static final String TAG = "CategoryLabelList";
    /**
     * The category id given to the constructor. It is used both for the network request and for
     * the cache key, and it also goes to the superclass as the list id.
     */
    private int labelId;

    public CategoryLabelList(int id) {
        super(id);
        labelId = id;
        // Each category id gets its own cache key, so label lists of different categories do not
        // overwrite one another.
        mCache = new CategoryLabelCache(CacheKeyManager.getInstance().getCategoryLabelKey(labelId));
    }

    @Override
    protected byte[] getListContent(boolean isrefresh) {
        return AppDepend.Ins.provideDataManager()
                .getCategoryLabel(labelId)
                .execute()
                .getData();
    }

    @Override
    protected MyArrayList<CategoryLabelData> parseContent(InputStream inputStream) {
        try {
            String ret = IOUtils.convertStreamToString(inputStream);
            if (StringUtils.isEmpty(ret)) {
                return null;
            }

            JSONObject jsonObject = new JSONObject(ret);
            int err = JsonUtils.getInt(jsonObject, "err");
            String data = JsonUtils.getString(jsonObject, "data");
            if (err != 0 || data == null) {
                return null;
            }

            return GsonUtils.jsonToMyList(data, CategoryLabelData.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static class CategoryLabelCache extends MelnodexCache<MyArrayList<CategoryLabelData>> {
        public CategoryLabelCache(String key) {
            super(key);
        }

        @Override
        protected MyArrayList<CategoryLabelData> onReadCache() {
            try {
                InputStream is = new FileInputStream(mCachePath + mCacheKey);
                String s = IOUtils.convertStreamToString(is);
                if (StringUtils.isEmpty(s)) {
                    return null;
                }
                JSONObject jObject = new JSONObject(s);
                String data = JsonUtils.getString(jObject, "data");

                return (MyArrayList) GsonUtils.jsonToMyList(data, CategoryLabelData.class);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected boolean onWriteCache(MyArrayList<CategoryLabelData> data) {
            // Skips writing empty or null lists and returns false. Otherwise it returns what the
            // file write reports, or false if building the JSON or writing throws.
            if (ListUtils.isEmpty(data)) {
                return false;
            }
            try {
                JSONObject root = new JSONObject();
                root.put("data", GsonUtils.toJsonString(data));
                return FileUtils.writeString2SDCardFile(mCachePath + mCacheKey, root.toString());
            } catch (Exception ignored) {
            }
            return false;
        }
    }
}
