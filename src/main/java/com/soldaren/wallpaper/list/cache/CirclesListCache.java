package com.soldaren.wallpaper.list.cache;

import com.soldaren.common.duoduolist.MelnodexCache;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.model.CirclesData;

import java.io.FileInputStream;

import org.json.JSONObject;

/**
 * 圈子列表缓存：{"hasmore":..,"circles_tags":"[圈子json]"}
 */
public class CirclesListCache extends MelnodexCache<MyArrayList<CirclesData>> {
    private static final String TAG = "CirclesListCache";

    public CirclesListCache(String cacheKey) {
        super(cacheKey);
    }

    @Override
    protected MyArrayList<CirclesData> onReadCache() {
        try {
            String content = IOUtils.convertStreamToString(new FileInputStream(mCachePath + mCacheKey));
            if (StringUtils.isEmpty(content)) {
                return null;
            }
            JSONObject object = new JSONObject(content);
            MyArrayList<CirclesData> list = GsonUtils.jsonToMyList(JsonUtils.getString(object, "circles_tags"), CirclesData.class);
            if (list != null) {
                list.hasMore = JsonUtils.getBoolean(object, "hasmore", false);
            }
            return list;
        } catch (Exception e) {
            DDLog.e(TAG, "onReadCache: " + e.getMessage());
            return null;
        }
    }

    @Override
    protected boolean onWriteCache(MyArrayList<CirclesData> list) {
        if (list == null) {
            return false;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("hasmore", list.hasMore);
            object.put("circles_tags", GsonUtils.toJsonString(list));
            return FileUtils.writeString2SDCardFile(mCachePath + mCacheKey, object.toString());
        } catch (Exception e) {
            DDLog.e(TAG, "onWriteCache: " + e.getMessage());
            return false;
        }
    }
}
