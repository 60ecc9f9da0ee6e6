package com.soldaren.wallpaper.list;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.UserAttentionData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * 推荐用户列表，一次获取全部，不分页
 */
public class RecommendUserList extends MelnodexList<UserAttentionData> {

    public RecommendUserList() {
        super(WallpaperListManager.LID_RECOMMEND_USER_LIST);
    }

    @Override
    protected byte[] getListContent(boolean isRefresh) {
        return AppDepend.Ins.provideDataManager()
                .getRecommendUserList()
                .execute()
                .getData();
    }

    @Override
    protected MyArrayList<UserAttentionData> parseContent(InputStream inputStream) {
        try {
            String ret = IOUtils.convertStreamToString(inputStream);
            if (StringUtils.isEmpty(ret)) {
                return null;
            }
            // {"err":0,"data":[推荐的用户]}
            JSONObject root = new JSONObject(ret);
            if (JsonUtils.getInt(root, "err") != 0) {
                return null;
            }
            MyArrayList<UserAttentionData> userList = GsonUtils.jsonToMyList(JsonUtils.getString(root, "data"), UserAttentionData.class);
            if (userList == null) {
                return new MyArrayList<>();
            }

            // 已登录时，把本地关注列表中的用户设置为已关注
            UserData userData = WallpaperLoginUtils.getInstance().getUserData();
            if (userData != null) {
                UserAttentionList attentionList = WallpaperListManager.getInstance()
                        .getUserAttentionList(1, userData.getSuid(), userData.getUtoken());
                for (UserAttentionData user : userList) {
                    if (user != null && attentionList.isAttention(user.getSuid())) {
                        user.setIs_followee(true);
                    }
                }
            }
            userList.hasMore = false;
            return userList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
