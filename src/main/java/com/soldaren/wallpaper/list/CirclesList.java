/*
 * Loads circle tags from one of several sources chosen by the list id: the tag ground, the top
 * followed circles, circles built by a user, or the tags of a given id. Responses carry a data
 * string holding a circles_tags array, which Gson turns into CirclesData items. Lists with ids
 * 99999999 and 99999998 get no cache, and for them the ids of the parsed circles are also handed
 * to CircleFollowManager.
 */
package com.soldaren.wallpaper.list;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.data.cache.CacheKeyManager;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.cache.CirclesListCache;
import com.soldaren.wallpaper.manager.CircleFollowManager;
import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CirclesList extends MelnodexList<CirclesData> {
    /**
     * Holds the constructor's id, kept here because the superclass receives -1. It selects both
     * the request and the cache key.
     */
    private final int listId;

    public CirclesList(int id) {
        super(-1);
        listId = id;

        // 这两个列表不使用缓存
        if (id != 99999999 && id != 99999998) {
            mCache = new CirclesListCache(CacheKeyManager.getInstance().getCirclesListKey(id));
        }
    }

    @Override
    protected byte[] getListContent(boolean isrefresh) {
        // The id is compared against WallpaperListManager constants first. 99999998 requests
        // circles for the id from WallpaperLoginUtils.getUserId, and any other id falls through to
        // a tag fetch by that id.
        if (listId == WallpaperListManager.LID_CIRCLES_TAG_GROUND) {
            return AppDepend.Ins.provideDataManager()
                    .getCirclesTagGround()
                    .execute()
                    .getData();
        } else if (listId == WallpaperListManager.LID_TOP_FOLLOW_CIRCLES_LIST) {
            return AppDepend.Ins.provideDataManager()
                    .getTopFollowCirclesTag()
                    .execute()
                    .getData();
        } else if (listId == 99999998) {
            return AppDepend.Ins.provideDataManager()
                    .getUserBuildCircles(WallpaperLoginUtils.getInstance().getUserId())
                    .execute()
                    .getData();
        }

        return AppDepend.Ins.provideDataManager()
                .getCirclesTags(listId)
                .execute()
                .getData();
    }

    @Override
    protected MyArrayList<CirclesData> parseContent(InputStream inputStream) {
        MyArrayList<CirclesData> list;
        try {
            String ret = IOUtils.convertStreamToString(inputStream);
            if (StringUtils.isEmpty(ret)) {
                return null;
            }

            JSONObject jsonObject = new JSONObject(ret);
            int err = JsonUtils.getInt(jsonObject, "err");
            String data = JsonUtils.getString(jsonObject, "data");
            if (err != 0 || data == null) {
                return null;
            }

            // The data field is itself JSON text, so it is parsed a second time to reach
            // circles_tags.
            jsonObject = new JSONObject(data);

            list = GsonUtils.jsonToMyList(JsonUtils.getString(jsonObject, "circles_tags"), CirclesData.class);

            // mCache is null only for the two uncached ids, so only those lists record follows.
            // Null entries are skipped, and an empty or null result records nothing.
            if (mCache == null && list != null && list.size() > 0) {
                // 记录关注的圈
                List<Integer> followList = new ArrayList<>();
                for (CirclesData circlesData : list) {
                    if (circlesData != null) {
                        followList.add(circlesData.getId());
                    }
                }

                CircleFollowManager.getInstance().addFollow(followList);
            }

            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
