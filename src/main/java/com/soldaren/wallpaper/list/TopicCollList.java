/*
 * Fetches the paged list of topic collections, sorted hot or new, and marks each one as new when
 * it was updated within four days and has not been clicked. The page size is set to 30 on each
 * request, and the page number comes from the count of items already held. Parsed lists are cached
 * in a file as a JSON object with hasmore and lists fields, a shape parseContent accepts. Cache
 * reads go back through parseContent, so the new flags are worked out again from the current click
 * state each time.
 */
package com.soldaren.wallpaper.list;

import com.soldaren.common.duoduolist.MelnodexCache;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.engine.DateFormatController;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.common.utils.SPUtils;
import com.soldaren.wallpaper.data.cache.CacheKeyManager;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.TopicCollData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import org.json.JSONObject;

/**
 * 获取话题集列表
 */

public class TopicCollList extends MelnodexList<TopicCollData> {
    private static final String TAG = "TopicCollList";

    /**
     * The value chooses the server sort order and also the cache key, so each sort order has its
     * own cache.
     */
    private String sortType = "hot";

    public TopicCollList(boolean isHot) {
        super(-1);

        if (!isHot) {
            // 按最新排序
            sortType = "new";
        }
        mCache = new TopicCollCache(CacheKeyManager.getInstance().getTopicCollListKey(sortType));
    }

    @Override
    protected byte[] getListContent(boolean forceUpdate) {
        // Set at each request, so 30 applies whatever the base class holds; with 60 items held
        // this requests page 2.
        mPageSize = 30;
        int pageNum;
        if (mData == null || forceUpdate) {
            pageNum = 0;
        } else {
            pageNum = mData.size() / mPageSize;
        }

        return AppDepend.Ins.provideDataManager().getAllTopicLists(pageNum, mPageSize, sortType).execute().getData();
    }

    @Override
    protected MyArrayList<TopicCollData> parseContent(InputStream inputStream) {
        try {
            String content = IOUtils.convertStreamToString(inputStream);

            MyArrayList<TopicCollData> list = new MyArrayList<>();
            JSONObject jsonObject = new JSONObject(content);
            // hasmore is read before the items; if the key is missing, get throws, the catch below
            // handles it, and the parse yields null.
            list.hasMore = ConvertUtils.convertToBoolean(jsonObject.get("hasmore"), true);
            // 从json string中解析出话题集列表
            List<TopicCollData> posts = GsonUtils.jsonToList(jsonObject.get("lists").toString(), TopicCollData.class);
            if (posts == null) {
                return null;
            }

            for (TopicCollData topicCollData : posts) {
                if (topicCollData == null) {
                    continue;
                }
                // Clicks are stored per topic id in shared preferences under
                // "topic_coll_click_<id>", and a missing entry counts as not clicked.
                boolean isClicked = SPUtils.loadPrefBoolean(CommonUtils.getAppContext(), "topic_coll_click_" + topicCollData.getId(), false);
                // 4天以内更新且未点击过的标记为新
                boolean newUpdate = !DateFormatController.getInstance().isDateOut(topicCollData.getUpdate_date(), 4) && !isClicked;
                topicCollData.setNewData(newUpdate);
            }

            list.addAll(posts);

            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * An inner class so that reading the cache can reuse the enclosing list's parseContent.
     */
    private class TopicCollCache extends MelnodexCache<MyArrayList<TopicCollData>> {

        TopicCollCache(String key) {
            super(key);
        }

        @Override
        public MyArrayList<TopicCollData> onReadCache() {
            MyArrayList<TopicCollData> list;
            FileInputStream inputStream;
            try {
                inputStream = new FileInputStream(mCachePath + mCacheKey);
                // Reading the cache runs the new-flag check again, so clicks made after the cache
                // was written are reflected.
                list = parseContent(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
                list = null;
            }
            return list;
        }

        @Override
        public boolean onWriteCache(MyArrayList<TopicCollData> data) {
            boolean ret;
            try {
                JSONObject object = new JSONObject();
                object.put("hasmore", data.hasMore);
                // lists is stored as a JSON string; parseContent calls toString on that value,
                // which gives back the same text, so Gson reads it as it would a server array.
                object.put("lists", GsonUtils.toJsonString(data));
                ret = FileUtils.writeString2SDCardFile(mCachePath + mCacheKey, object.toString());
            } catch (Exception e) {
                // A null list also ends up here, because reading data.hasMore throws, and the
                // method reports false.
                DDLog.e(TAG, "onWriteCache: " + e.getMessage());
                return false;
            }
            return ret;
        }
    }
}
