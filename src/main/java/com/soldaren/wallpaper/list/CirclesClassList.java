package com.soldaren.wallpaper.list;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.CategoryClassList.CategoryClassCache;
import com.soldaren.wallpaper.model.category.CategoryClassData;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * 圈子的分类列表，一次获取全部，与分类列表使用相同的缓存格式
 */
public class CirclesClassList extends MelnodexList<CategoryClassData> {

    public CirclesClassList() {
        super(0);
        mCache = new CategoryClassCache("circles_classes_list");
    }

    @Override
    protected byte[] getListContent(boolean isRefresh) {
        return AppDepend.Ins.provideDataManager()
                .getCirclesClasses()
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
            // {"err":0,"data":[圈子分类]}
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
}
