/*
 * Loads the category class list from the data manager, unwraps it from an err/data response
 * envelope, and stores it in a JSON file cache under a fixed key. getListContent fetches raw bytes
 * and parseContent turns them into CategoryClassData items. The nested cache reads and writes the
 * same list as a file holding a single "data" string.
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
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.category.CategoryClassData;

import java.io.FileInputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class CategoryClassList extends MelnodexList<CategoryClassData> {
    private static final String TAG = "CategoryClassList";

    public CategoryClassList() {
        // Passes id 0 and a constant cache key, so every instance shares one cache file.
        super(0);
        mCache = new CategoryClassCache("category_classes_listv2");
    }

    @Override
    protected byte[] getListContent(boolean isrefresh) {
        return AppDepend.Ins.provideDataManager()
                .getCategoryV2()
                .execute()
                .getData();
    }

    @Override
    protected MyArrayList<CategoryClassData> parseContent(InputStream inputStream) {
        try {
            String ret = IOUtils.convertStreamToString(inputStream);
            if (StringUtils.isEmpty(ret)) {
                return null;
            }

            JSONObject jObject = new JSONObject(ret);
            int err = JsonUtils.getInt(jObject, "err");
            String data = JsonUtils.getString(jObject, "data");
            if (err != 0 || data == null) {
                return null;
            }

            return GsonUtils.jsonToMyList(data, CategoryClassData.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static class CategoryClassCache extends MelnodexCache<MyArrayList<CategoryClassData>> {
        public CategoryClassCache(String key) {
            super(key);
        }

        @Override
        protected MyArrayList<CategoryClassData> onReadCache() {
            try {
                // The path is the cache directory plus the key. A missing or unreadable file
                // raises an exception, and the catch turns that into null, read as no cache.
                InputStream is = new FileInputStream(mCachePath + mCacheKey);
                String s = IOUtils.convertStreamToString(is);
                if (StringUtils.isEmpty(s)) {
                    return null;
                }
                JSONObject jObject = new JSONObject(s);
                String data = JsonUtils.getString(jObject, "data");

                return (MyArrayList) GsonUtils.jsonToMyList(data, CategoryClassData.class);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected boolean onWriteCache(MyArrayList<CategoryClassData> classes) {
            // An empty or null list is never written; any earlier cache file is left untouched and
            // false is returned.
            if (ListUtils.isEmpty(classes)) {
                return false;
            }
            try {
                JSONObject root = new JSONObject();
                // The list is stored as a JSON string inside the data field, not as a nested
                // array, which is why onReadCache uses getString before parsing.
                root.put("data", GsonUtils.toJsonString(classes));
                return FileUtils.writeString2SDCardFile(mCachePath + mCacheKey, root.toString());
            } catch (Exception ignored) {
            }
            return false;
        }
    }
}
