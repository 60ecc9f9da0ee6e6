/*
 * Pages through the album ids the user has collected, which CollectManager.ALBUM holds locally,
 * and fetches album details from the server one page at a time. getCollectList takes the ids that
 * follow lastId, asks requestList for those albums, and returns them with a hasmore flag as JSON
 * bytes. parseContent reads that same JSON back into a MyArrayList of AlbumData with hasMore set.
 * requestList calls the media API with type "album", checks err, then reads the XML in the data
 * field node by node with WallpaperXmlParse.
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
import com.soldaren.common.utils.XmlUtils;
import com.soldaren.wallpaper.data.cache.CacheKeyManager;
import com.soldaren.wallpaper.data.parser.WallpaperXmlParse;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.list.cache.CollectAlbumCache;
import com.soldaren.wallpaper.manager.CollectManager;
import com.soldaren.wallpaper.model.AlbumData;
import com.soldaren.wallpaper.model.BaseData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 获取用户收藏的专辑列表
 */
public class CollectAlbumList extends BaseCollectList{
    private static final String TAG = "CollectAlbumList";

    /**
     * The list id ties this list to LID_USER_ALBUM_LIST; the cache key comes from CacheKeyManager.
     */
    public CollectAlbumList() {
        super(WallpaperListManager.LID_USER_ALBUM_LIST);
        mCache = new CollectAlbumCache(CacheKeyManager.getInstance().getUserAlbumListKey());
    }

    /**
     * Builds one page from the local id list, so paging goes by the position of lastId, not by a
     * server cursor.
     */
    @Override
    protected byte[] getCollectList(int lastId, int pageSize) {
        DDLog.d(TAG,"lastId == " + lastId + " pageSize == " + pageSize);
        List<Integer> postIds = CollectManager.ALBUM.get();
        if (ListUtils.isEmpty(postIds)) {
            //表示本地没有任何数据
            return getEmptyByte();
        }
        DDLog.d(TAG,"total size == " + postIds.size());
        // indexOf gives -1 when lastId is not in the list, for example on the first page, so
        // paging then starts at index 0.
        int lastIndex = postIds.indexOf(lastId);
        boolean hasMore = false;

        // With 25 ids and pageSize 10: lastIndex -1 gives 9 < 24, so hasMore is true; lastIndex 19
        // gives 29 < 24, so hasMore is false.
        if (lastIndex + pageSize < postIds.size() - 1) {
            //表示还有数据
            hasMore = true;
        }
        // Math.max turns the -1 from a missing lastId into start index 0.
        int startPos = Math.max(lastIndex + 1,0);
        int s = startPos + pageSize;
        // Math.min caps the end at the list size, so lastIndex 19 of 25 ids takes subList(20, 25),
        // which is 5 ids.
        List<Integer> idList = postIds.subList(startPos,Math.min(s,postIds.size()));

        DDLog.d(TAG,"idList size == " + idList.size() + " hasMore == " + hasMore);
        try {
            //获取专辑数据
            List<BaseData> baseDataList = CollectAlbumList.requestList(idList);
            // A null result means the request or its err check failed, so the whole page is null.
            // An empty list still yields a page.
            if (baseDataList == null) {
                return null;
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("hasmore",hasMore);
            // The albums go in as a JSON string inside the JSON object, so parseContent has to
            // read "data" as a string and parse it again.
            jsonObject.put("data",GsonUtils.toJsonString(baseDataList));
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
            List<AlbumData> dataList = new ArrayList<>();
            //获取对象数据
            String data = JsonUtils.getString(jsonObject,"data");
            ArrayList<AlbumData> serverList = GsonUtils.jsonToList(data,AlbumData.class);
            if (!ListUtils.isEmpty(serverList)) {
                dataList.addAll(serverList);
            }
            MyArrayList<BaseData> baseDataList = new MyArrayList<>();
            // A missing "hasmore" reads as false, which ends paging.
            baseDataList.hasMore = JsonUtils.getBoolean(jsonObject,"hasmore",false);
            baseDataList.addAll(dataList);
            return baseDataList;
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON gives null instead of an empty page.
            return null;
        }
    }

    /**
     * Returns an empty list for empty input, null when the response fails, err is not 0, data is
     * empty or the document cannot be read, and the parsed albums otherwise.
     */
    public static List<BaseData> requestList(List<Integer> baseDataList) {
        List<BaseData> albumDataList = new ArrayList<>();
        if (ListUtils.isEmpty(baseDataList)) {
            return albumDataList;
        }
        ApiResponse<String> response = AppDepend.Ins.provideDataManager().getMedias(baseDataList, "album").execute();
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
                WallpaperXmlParse wallpaperXmlParse = new WallpaperXmlParse();
                //解析数据
                Document doc = XmlUtils.getDocument(new ByteArrayInputStream(data.getBytes()));
                BaseData resData;
                if(doc == null)
                    return null;
                try {
                    //获取结点
                    Element root = doc.getDocumentElement();
                    if (root == null) {
                        return null;
                    }
                    //读取结点
                    NodeList infoList = root.getChildNodes();
                    if (infoList == null) {
                        return albumDataList;
                    }
                    for (int i = 0; i < infoList.getLength(); i++) {
                        resData = wallpaperXmlParse.parse(infoList.item(i));
                        if (resData != null) {
                            albumDataList.add(resData);
                        }
                    }
                } catch (Exception parseException) {
                    parseException.printStackTrace();
                }
                return albumDataList;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
