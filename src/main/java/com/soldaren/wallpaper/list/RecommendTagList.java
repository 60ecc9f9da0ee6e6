package com.soldaren.wallpaper.list;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.model.UploadTagData;

import java.io.InputStream;
import java.util.List;

import org.json.JSONObject;

/**
 * 上传时推荐的标签：服务器推荐的圈子，转换为上传标签，不使用缓存
 */
public class RecommendTagList extends MelnodexList<UploadTagData> {

    public RecommendTagList() {
        super(-1);
    }

    @Override
    protected byte[] getListContent(boolean isRefresh) {
        return AppDepend.Ins.provideDataManager()
                .recommendCirclesTag()
                .execute()
                .getData();
    }

    @Override
    protected MyArrayList<UploadTagData> parseContent(InputStream inputStream) {
        try {
            String ret = IOUtils.convertStreamToString(inputStream);
            if (StringUtils.isEmpty(ret)) {
                return null;
            }
            // {"err":0,"data":"{\"circles_tags\":[...]}"}
            JSONObject jsonObject = new JSONObject(ret);
            int err = JsonUtils.getInt(jsonObject, "err");
            String data = JsonUtils.getString(jsonObject, "data");
            if (err != 0 || data == null) {
                return null;
            }
            jsonObject = new JSONObject(data);
            List<CirclesData> circlesList = GsonUtils.jsonToList(JsonUtils.getString(jsonObject, "circles_tags"), CirclesData.class);

            MyArrayList<UploadTagData> tagList = new MyArrayList<>();
            if (circlesList != null) {
                for (CirclesData circlesData : circlesList) {
                    if (circlesData != null) {
                        tagList.add(circlesData.convertUploadTagData());
                    }
                }
            }
            tagList.hasMore = false;
            return tagList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
