/*
 * Supplies collected videos page by page. getCollectList receives a cursor id and page size,
 * slices the id list from CollectManager.VIDEO after that cursor, fetches those items with the
 * "video" type and packs them as JSON with "hasmore" and a string-encoded "data" array.
 * parseContent turns that JSON back into BaseData items, and the class keys its CollectMediaCache
 * by the user video list key.
 */
package com.soldaren.wallpaper.list.collect;

import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.data.cache.CacheKeyManager;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.cache.CollectMediaCache;
import com.soldaren.wallpaper.manager.CollectManager;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.MediaData;

import java.io.InputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：收藏中的视频列表
 */
public class CollectVideoList extends BaseCollectList {
    private static final String TAG = CollectVideoList.class.getSimpleName();

    public CollectVideoList() {
        super(999999993);
        String cacheName = CacheKeyManager.getInstance().getUserVideoListKey();
        mCache = new CollectMediaCache(cacheName);
    }

    @Override
    protected byte[] getCollectList(int lastid, int pageSize) {
        DDLog.d(TAG, "lastId == " + lastid + " pageSize == " + pageSize);
        List<Integer> idList = CollectManager.VIDEO.get();
        if (ListUtils.isEmpty(idList)) {
            return getEmptyByte();
        }

        DDLog.d(TAG, "total size == " + idList.size());
        // Same paging as for collected posts: a cursor missing from the list gives -1 and restarts
        // at index 0. With 45 ids and size 20 the pages are 0..20, 20..40 and 40..45, and only the
        // last has hasMore false.
        int index = idList.indexOf(lastid);
        boolean hasMore = index + pageSize < idList.size() - 1;

        int startIndex = Math.max(index + 1, 0);
        int endIndex = Math.min(startIndex + pageSize, idList.size());
        List<Integer> current = idList.subList(startIndex, endIndex);

        DDLog.d(TAG, "idList size == " + current.size() + " hasMore == " + hasMore);

        try {
            List<MediaData> mediaDataList = requestList(current);
            // An empty slice, when the cursor is the last id, makes requestList return null, so
            // this method returns null too rather than an empty page.
            if (mediaDataList == null) {
                return null;
            }
            JSONObject result = new JSONObject();
            result.put("hasmore", hasMore);
            result.put("data", GsonUtils.toJsonString(mediaDataList));

            return result.toString().getBytes();
        } catch (JSONException e) {
            DDLog.e(TAG, e.getMessage());

            return null;
        }
    }

    @Override
    protected MyArrayList<BaseData> parseContent(InputStream inputStream) {
        String jsonString = "";
        try {
            jsonString = IOUtils.convertStreamToString(inputStream);

            JSONObject object = new JSONObject(jsonString);

            List<MediaData> data = GsonUtils.jsonToList(JsonUtils.getString(object, "data"),
                    MediaData.class);

            MyArrayList<BaseData> arrayList = new MyArrayList<>();
            if (data != null) {
                for (MediaData mediaData : data) {
                    if (mediaData != null) {
                        // Each video is converted with convertToBaseData and null entries are
                        // skipped, so the list can be shorter than the page.
                        arrayList.add(mediaData.convertToBaseData());
                    }
                }
            }

            // A missing "hasmore" reads as false.
            arrayList.hasMore = JsonUtils.getBoolean(object, "hasmore", false);

            return arrayList;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static List<MediaData> requestList(List<Integer> idList) {
        if (ListUtils.isEmpty(idList)) {
            return null;
        }

        ApiResponse<String> response = AppDepend.Ins.provideDataManager().getMedias(idList, "video").execute();
        if (response == null || !response.isSucceed()) {
            return null;
        } else {
            try {
                JSONObject object = new JSONObject(response.getData());
                // Only an explicit err of 0 passes, because a missing key defaults to -1.
                if (JsonUtils.getInt(object, "err", -1) != 0) {
                    return null;
                }

                String data = JsonUtils.getString(object, "data");
                if (StringUtils.isEmpty(data)) {
                    return null;
                }

                return GsonUtils.jsonToList(data, MediaData.class);
            } catch (Exception e) {
                return null;
            }
        }
    }
}
