/*
 * Pages through the image ids the user has collected, which CollectManager.PIC holds locally, in
 * the same way as the album list. getCollectList slices the ids that follow lastId, fetches those
 * images through requestList with media type "image", and stores them as a JSON string with a
 * hasmore flag. parseContent reads the MediaData back and turns each into BaseData through
 * convertToBaseData. Unlike the album list, the server data is read as JSON, not XML.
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
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.list.cache.CollectMediaCache;
import com.soldaren.wallpaper.manager.CollectManager;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.MediaData;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户收藏的图片列表
 */
public class CollectImageList extends BaseCollectList {
    private static final String TAG = "CollectImageList";

    /**
     * Ties this list to LID_USER_IMAGE_LIST, with a media cache keyed by CacheKeyManager.
     */
    public CollectImageList() {
        super(WallpaperListManager.LID_USER_IMAGE_LIST);
        mCache = new CollectMediaCache(CacheKeyManager.getInstance().getUserImageListKey());
    }

    /**
     * Public here, unlike the album list's protected override.
     */
    @Override
    public byte[] getCollectList(int lastId, int pageSize) {
        DDLog.d(TAG,"lastId == " + lastId + " pageSize == " + pageSize);
        List<Integer> postIds = CollectManager.PIC.get();
        if (ListUtils.isEmpty(postIds)) {
            //表示本地没有任何数据
            return getEmptyByte();
        }
        DDLog.d(TAG,"total size == " + postIds.size());
        // With 12 ids, pageSize 10 and lastId not found, lastIndex is -1: 9 < 11 sets hasMore and
        // the page is subList(0, 10). The next page from lastIndex 9 gives 19 < 11, which is
        // false, and takes subList(10, 12).
        int lastIndex = postIds.indexOf(lastId);
        boolean hasMore = false;

        if (lastIndex + pageSize < postIds.size() - 1) {
            //表示还有数据
            hasMore = true;
        }
        int startPos = Math.max(lastIndex + 1,0);
        int s = startPos + pageSize;
        List<Integer> idList = postIds.subList(startPos,Math.min(s,postIds.size()));

        DDLog.d(TAG,"idList size == " + idList.size() + " hasMore == " + hasMore);
        try {
            //获取图片数据
            List<MediaData> mediaDataList = CollectImageList.requestList(idList);
            // A null result from requestList, meaning a failed request or a non-zero err, makes
            // the page null.
            if (mediaDataList == null) {
                return null;
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("hasmore",hasMore);
            // Stored as a nested JSON string, which parseContent parses a second time.
            jsonObject.put("data",GsonUtils.toJsonString(mediaDataList));
            return jsonObject.toString().getBytes();
        } catch (JSONException e) {
            DDLog.e(TAG,e.getMessage());
        }
        return null;
    }

    @Override
    protected MyArrayList<BaseData> parseContent(InputStream inputStream) {
        try {
            String content = IOUtils.convertStreamToString(inputStream);
            JSONObject jsonObject = new JSONObject(content);
            List<MediaData> dataList = new ArrayList<>();
            //获取对象数据
            String data = JsonUtils.getString(jsonObject,"data");
            ArrayList<MediaData> serverList = GsonUtils.jsonToList(data,MediaData.class);
            if (!ListUtils.isEmpty(serverList)) {
                dataList.addAll(serverList);
            }
            MyArrayList<BaseData> baseDataList = new MyArrayList<>();
            // Null entries are skipped; every other entry is converted to BaseData before it is
            // added.
            for (MediaData data1 : dataList) {
                if (data1 != null) {
                    baseDataList.add(data1.convertToBaseData());
                }
            }
            // A missing "hasmore" defaults to false.
            baseDataList.hasMore = JsonUtils.getBoolean(jsonObject,"hasmore",false);
            return baseDataList;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns an empty list for empty input, null when the request fails, err is not 0, data is
     * empty or parsing throws, and otherwise the MediaData parsed straight from the JSON in data.
     */
    public static List<MediaData> requestList(List<Integer> baseDataList) {
        List<MediaData> mediaDataList = new ArrayList<>();
        if (ListUtils.isEmpty(baseDataList)) {
            return mediaDataList;
        }
        ApiResponse<String> response = AppDepend.Ins.provideDataManager().getMedias(baseDataList, "image").execute();
        if (response != null && response.isSucceed()) {
            try {
                JSONObject jsonObject = new JSONObject(response.getData());
                //判断err
                int err = JsonUtils.getInt(jsonObject,"err",-1);
                if (err != 0) {
                    return null;
                }
                //解析data
                String data = JsonUtils.getString(jsonObject,"data");
                if (StringUtils.isEmpty(data)) {
                    return null;
                }

                return GsonUtils.jsonToList(data,MediaData.class);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
