/*
 * Loads one category section of the wallpaper list page by page. getListContent requests the raw
 * bytes for the current page, and parseContent turns the JSON reply into BaseData items. The reply
 * is read as data, then the object named by categoryKey, and that object gives the hasmore flag
 * and a "res" string holding the items. The item type depends on categoryKey: "album" and "topic"
 * have their own models, and every other key is read as MediaData and converted.
 */
package com.soldaren.wallpaper.list;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.AlbumData;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.TopicCollData;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class CategoryV2List extends BaseWallpaperList {
    private static final String TAG = "CategoryV2List";

    private int categoryId;

    private int categoryType;

    private String categoryKey;

    private boolean isHot;



    public CategoryV2List(int categoryId, int categoryType, String categoryKey,boolean isHot) {
        super(categoryId, false);

        this.categoryId = categoryId;
        this.categoryType = categoryType;
        this.categoryKey = categoryKey;
        this.isHot=isHot;
    }

    @Override
    protected byte[] getListContent(boolean isRefresh) {
        // mPage is the page counter kept by the base list, and isRefresh and isHot are passed to
        // the data layer unchanged.
        return AppDepend.Ins.provideDataManager().getCategoryList(categoryId, categoryType,  categoryKey, mPage, isRefresh,isHot).execute().getData();
    }

    @Override
    protected int getDefaultPage() {
        return 1;
    }

    @Override
    protected MyArrayList<BaseData> parseContent(InputStream is) {
        try {
            String content = IOUtils.convertStreamToString(is);
            // Empty content, a non-zero err or a missing data object all return null, the value
            // that marks a failed load. A missing section returns an empty list instead.
            if (StringUtils.isEmpty(content)) {
                return null;
            }
            MyArrayList<BaseData> list = new MyArrayList<>();
            JSONObject jsonObject = new JSONObject(content);
            int err = JsonUtils.getInt(jsonObject, "err");
            if (err != 0) {
                return null;
            }

            jsonObject = JsonUtils.getJsonObject(jsonObject, "data");
            if (jsonObject == null) {
                return null;
            }
            // Example: with categoryKey "album", the items come from data.album.res and the flag
            // from data.album.hasmore.
            jsonObject = JsonUtils.getJsonObject(jsonObject, categoryKey);
            if (jsonObject == null) {
                return list;
            }

            // Read before the items are parsed, so it is kept even if the "res" string yields
            // nothing.
            list.hasMore = JsonUtils.getBoolean(jsonObject, "hasmore");
            String strList = JsonUtils.getString(jsonObject, "res");
            if ("album".equals(categoryKey)) {
                // The 套图 section holds albums, read as AlbumData (as the collected albums are).
                ArrayList<AlbumData> albums = GsonUtils.jsonToList(strList, AlbumData.class);
                if (albums != null) {
                    list.addAll(albums);
                }
                return list;
            }
            if ("topic".equals(categoryKey)) {
                // The 专题 section holds topics, read as TopicCollData (what its adapter binds).
                ArrayList<TopicCollData> topics = GsonUtils.jsonToList(strList, TopicCollData.class);
                if (topics != null) {
                    list.addAll(topics);
                }
                return list;
            }
            ArrayList<MediaData> arrList = GsonUtils.jsonToList(strList, MediaData.class);
            if (arrList == null) {
                return list;
            }

            // Items go in as VideoData / WallpaperData, the types the list pages and the detail
            // page work with.
            for (MediaData mediaData : arrList) {
                // Null entries from the JSON array are skipped.
                if (mediaData != null) {
                    list.add(mediaData.convertToBaseData());
                }
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
