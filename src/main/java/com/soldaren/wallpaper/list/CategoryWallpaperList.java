/*
 * Pages through the wallpapers of one category, sorted by a given type, starting at page 1. Each
 * response nests its results under data and then under the object named by categoryKey. That
 * object's res array is converted by WallpaperJsonParse, and its hasmore flag marks further pages.
 */
package com.soldaren.wallpaper.list;

import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.data.parser.WallpaperJsonParse;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.BaseData;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * 分类壁纸列表。
 */
public class CategoryWallpaperList extends TempWallpaperList {
    private final int categoryId;
    private final int sortType;
    private final String categoryKey;
    private final boolean needRefresh;

    public CategoryWallpaperList(int categoryId, int sortType, String categoryKey, boolean needRefresh) {
        // The category id also serves as the list id, and true is passed on to the superclass.
        super(categoryId, true);
        this.categoryId = categoryId;
        this.sortType = sortType;
        this.categoryKey = categoryKey;
        this.needRefresh = needRefresh;
    }

    @Override
    protected byte[] getListContent(boolean isrefresh) {
        // The current page, the refresh flag and the constructor's needRefresh are all forwarded
        // with the request.
        return AppDepend.Ins.provideDataManager()
                .getCategoryList(categoryId, sortType, categoryKey, mPage, isrefresh, needRefresh)
                .execute()
                .getData();
    }

    @Override
    protected MyArrayList<BaseData> parseContent(InputStream inputStream) {
        try {
            String ret = IOUtils.convertStreamToString(inputStream);
            if (StringUtils.isEmpty(ret)) {
                return null;
            }
            JSONObject jsonObject = new JSONObject(ret);
            int err = JsonUtils.getInt(jsonObject, "err");
            if (err != 0) {
                return null;
            }

            JSONObject jdata = JsonUtils.getJsonObject(jsonObject, "data");
            if (jdata == null) {
                return null;
            }
            // The category key picks which sub-object of data to read. A response lacking that key
            // gives null, as do a non-zero err and a missing data object.
            JSONObject jlabels = JsonUtils.getJsonObject(jdata, categoryKey);
            if (jlabels == null) {
                return null;
            }
            MyArrayList<BaseData> list = WallpaperJsonParse.parse(JsonUtils.getJsonArray(jlabels, "res"));
            if (list == null) {
                return null;
            }
            // hasMore comes from the same sub-object as the results, so paging follows what the
            // response reports for this key.
            list.hasMore = JsonUtils.getBoolean(jlabels, "hasmore");
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected int getDefaultPage() {
        return 1;
    }
}
