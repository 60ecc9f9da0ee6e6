/*
 * Loads pages of authors for a list id and content type, and marks the authors that the logged-in
 * user already follows. parseContent unwraps data.author and turns its "author" array into
 * UserAttentionData entries. When a user is logged in, it checks each entry against the local
 * attention list from WallpaperListManager and sets is_followee on matches. hasmore is read from
 * the same author object.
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

import org.json.JSONObject;

public class OriginAuthorList extends MelnodexList<UserAttentionData> {
    private static final String logTag = "OriginAuthorList";
    /**
     * Sent as the content-type argument of every getOriginList request.
     */
    private String contentType;

    public OriginAuthorList(int listId, String contentType) {
        super(listId);
        this.contentType = contentType;
    }

    @Override
    protected byte[] getListContent(boolean isNew) {
        // mID is the list id from the constructor; a fresh load sends page 0 and passes isNew
        // through.
        return AppDepend.Ins.provideDataManager().getOriginList(mID, isNew ? 0 : mPage, contentType, isNew).execute().getData();
    }

    @Override
    protected MyArrayList<UserAttentionData> parseContent(InputStream inputStream) {
        try {
            String szContent = IOUtils.convertStreamToString(inputStream);
            if (StringUtils.isEmpty(szContent)) {
                return null;
            }
            JSONObject root = new JSONObject(szContent);
            int err = JsonUtils.getInt(root, "err");
            if (err != 0) {
                return null;
            }
            JSONObject dataObj = JsonUtils.getJsonObject(root, "data");
            if (null == dataObj) {
                return null;
            }

            // Authors sit two levels down, under data.author.author.
            dataObj = JsonUtils.getJsonObject(dataObj, "author");
            MyArrayList<UserAttentionData> authorList = GsonUtils.jsonToMyList(JsonUtils.getString(dataObj, "author"), UserAttentionData.class);

            if (authorList == null) {
                // No authors parses to an empty page rather than null, so the base list does not
                // treat it as a failure.
                return new MyArrayList<>();
            }

            // 在返回作者列表数据的时候需要修改关注的状态
            // 如果已登录，则把本地关注列表中的用户都设置为已关注
            UserData userData = WallpaperLoginUtils.getInstance().getUserData();
            if (userData != null) {
                // The attention list is looked up with the logged-in user's suid and token.
                UserAttentionList userAttentionList = WallpaperListManager.getInstance().getUserAttentionList(1, userData.getSuid(), userData.getUtoken());
                for (UserAttentionData userAttentionData : authorList) {
                    if (userAttentionData == null) {
                        continue;
                    }
                    // Only ever sets the flag to true; authors not in the local list keep whatever
                    // the server sent.
                    if (userAttentionList.isAttention(userAttentionData.getSuid())) {
                        // 设置为已关注。
                        userAttentionData.setIs_followee(true);
                    }
                }

            }

            authorList.hasMore = JsonUtils.getBoolean(dataObj, "hasmore");

            return authorList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
