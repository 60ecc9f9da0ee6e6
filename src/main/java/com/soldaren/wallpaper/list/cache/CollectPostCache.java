package com.soldaren.wallpaper.list.cache;

import com.soldaren.common.duoduolist.MelnodexCache;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.model.PostData;

import java.io.FileInputStream;
import java.util.List;

import org.json.JSONObject;

/**
 * 收藏的帖子列表缓存：{"hasmore":..,"data":"[帖子json]"}，与收藏帖子列表的数据格式一致
 */
public class CollectPostCache extends MelnodexCache<MyArrayList<PostData>> {
    private static final String TAG = "CollectPostCache";

    public CollectPostCache(String cacheKey) {
        super(cacheKey);
    }

    @Override
    protected MyArrayList<PostData> onReadCache() {
        try {
            String content = IOUtils.convertStreamToString(new FileInputStream(mCachePath + mCacheKey));
            if (StringUtils.isEmpty(content)) {
                return null;
            }
            JSONObject object = new JSONObject(content);
            MyArrayList<PostData> list = new MyArrayList<>();
            list.hasMore = JsonUtils.getBoolean(object, "hasmore", false);
            List<PostData> data = GsonUtils.jsonToList(JsonUtils.getString(object, "data"), PostData.class);
            if (data != null) {
                list.addAll(data);
            }
            return list;
        } catch (Exception e) {
            DDLog.e(TAG, "onReadCache: " + e.getMessage());
            return null;
        }
    }

    @Override
    protected boolean onWriteCache(MyArrayList<PostData> list) {
        if (list == null) {
            return false;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("hasmore", list.hasMore);
            object.put("data", GsonUtils.toJsonString(list));
            return FileUtils.writeString2SDCardFile(mCachePath + mCacheKey, object.toString());
        } catch (Exception e) {
            DDLog.e(TAG, "onWriteCache: " + e.getMessage());
            return false;
        }
    }
}
