/*
 * Searches users through searchV2, with paging driven by MelnodexList's mPage, and parses the JSON
 * hits into UserAttentionData. When a user is logged in, each result is checked against that
 * user's follow list from WallpaperListManager and marked as followed. Error code 501 yields null,
 * a failed parse, while a missing or unparsable hit value yields an empty list.
 */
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索用户
 */

public class SearchUserList extends MelnodexList<UserAttentionData> {
    private static final String TAG = TopicCollList.class.getSimpleName();

    private String keyword = "";
    private String source = "";
    private String category = "";

    public SearchUserList(String keyword, String source, String category) {
        super(0);

        this.keyword = keyword;
        this.source = source;
        this.category = category;
    }

    @Override
    protected byte[] getListContent(boolean forceUpdate) {

        // A forced update requests page 0 in place of the current mPage.
        return AppDepend.Ins.provideDataManager().searchV2(keyword, forceUpdate ? 0 : mPage, source, category, forceUpdate).execute().getData();
    }

    @Override
    protected MyArrayList<UserAttentionData> parseContent(InputStream inputStream) {
        try {
            String content = IOUtils.convertStreamToString(inputStream);
            JSONObject baseJson = new JSONObject(content);
            int err = JsonUtils.getInt(baseJson, "err");
            if (err == 501) {
                // 无法搜索用户内容
                return null;
            }

            JSONObject dataJson = JsonUtils.getJsonObject(baseJson, "data");

            String hitJsonStr = JsonUtils.getString(dataJson, "hit");
            if (StringUtils.isEmpty(hitJsonStr)) {
                return new MyArrayList<>();
            }

            MyArrayList<UserAttentionData> userList = GsonUtils.jsonToMyList(hitJsonStr, UserAttentionData.class);
            if (userList == null) {
                return new MyArrayList<>();
            }

            // 更新用户的关注状态
            UserData userData = WallpaperLoginUtils.getInstance().getUserData();
            if (userData != null) {
                // The follow list is fetched with 1 and the logged-in user's suid and token, and
                // it is looked up while parsing, on whichever thread runs parseContent.
                UserAttentionList userAttentionList = WallpaperListManager.getInstance().getUserAttentionList(1, userData.getSuid(), userData.getUtoken());
                for (UserAttentionData user : userList) {
                    if (user == null) {
                        continue;
                    }
                    // This only ever sets the flag to true; a user not found in the follow list
                    // keeps the value parsed from the JSON.
                    if (userAttentionList.isAttention(user.getSuid())) {
                        user.setIs_followee(true);
                    }
                }
            }

            // Reached only for a non-empty parsed list; the early empty returns skip setting
            // hasMore.
            userList.hasMore = JsonUtils.getBoolean(dataJson, "hasmore");

            return userList;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
