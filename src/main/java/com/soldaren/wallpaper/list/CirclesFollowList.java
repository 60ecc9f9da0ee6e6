package com.soldaren.wallpaper.list;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.manager.CircleFollowManager;
import com.soldaren.wallpaper.model.CirclesData;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 当前用户关注的圈子列表，不使用缓存。获取到的圈子都记为已关注。
 */
public class CirclesFollowList extends MelnodexList<CirclesData> {

    public CirclesFollowList() {
        super(-1);
    }

    @Override
    protected byte[] getListContent(boolean isRefresh) {
        return AppDepend.Ins.provideDataManager()
                .getFollowCirclesTags(isRefresh ? getDefaultPage() : mPage)
                .execute()
                .getData();
    }

    @Override
    protected MyArrayList<CirclesData> parseContent(InputStream inputStream) {
        try {
            String ret = IOUtils.convertStreamToString(inputStream);
            if (StringUtils.isEmpty(ret)) {
                return null;
            }
            // {"err":0,"data":"{\"circles_tags\":[...],\"hasmore\":..}"}
            JSONObject jsonObject = new JSONObject(ret);
            int err = JsonUtils.getInt(jsonObject, "err");
            String data = JsonUtils.getString(jsonObject, "data");
            if (err != 0 || data == null) {
                return null;
            }
            jsonObject = new JSONObject(data);
            MyArrayList<CirclesData> list = GsonUtils.jsonToMyList(JsonUtils.getString(jsonObject, "circles_tags"), CirclesData.class);
            if (list == null) {
                return new MyArrayList<>();
            }
            list.hasMore = JsonUtils.getBoolean(jsonObject, "hasmore", false);

            // 记录关注的圈
            List<Integer> followList = new ArrayList<>();
            for (CirclesData circlesData : list) {
                if (circlesData != null) {
                    followList.add(circlesData.getId());
                }
            }
            if (followList.size() > 0) {
                CircleFollowManager.getInstance().addFollow(followList);
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
