/*
 * Lists the logged-in user's followees or followers, putting mutual-follow users at the head of
 * the first page. On page 0, getListContent fetches the mutual list, parses it into cachedList and
 * collects its suids in suidSet, then requests the regular page. parseContent prepends cachedList
 * once, clears it, and drops regular entries whose suid is in suidSet. The user id and token are
 * read from UserInfoMgr on every request.
 */
package com.soldaren.wallpaper.list;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.commonres.userinfo.UserInfoMgr;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.manager.FollowManager;
import com.soldaren.wallpaper.model.UserAttentionData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户关注列表
 */
public class UserAttentionListV2 extends MelnodexList<UserAttentionData> {
    public static final int TYPE_USER_ATTENTION = 1;
    public static final int TYPE_USER_FANS = 2;
    private int listType = TYPE_USER_ATTENTION;
    /**
     * Suids from the most recent mutual list. It is cleared only when page 0 is loaded, so later
     * pages are filtered against the same set.
     */
    private final Set<Integer> suidSet = new HashSet<>();
    /**
     * Mutual users waiting to be prepended by the next parseContent call.
     */
    private MyArrayList<UserAttentionData> cachedList;

    public UserAttentionListV2(int listType) {
        super(WallpaperListManager.LID_USER_ATTENTION_LIST);
        this.listType = listType;
    }

    @Override
    protected byte[] getListContent(boolean loadNew) {
        // Same paging rule as UserAttentionList: 0 when empty or loadNew, else mPage.
        int page = (mData == null || loadNew == true) ? 0 : mPage;

        // The mutual list is refreshed only when paging restarts.
        if (page == 0) {
            suidSet.clear();
            byte[] bytes = AppDepend.Ins.provideDataManager().getUserMutualAttentionList().execute().getData();
            if (bytes != null) {
                // Parsing here also runs the follow-state updates for mutual users. Nothing is
                // filtered out because suidSet was just cleared.
                cachedList = parseContent(new ByteArrayInputStream(bytes));
                if (cachedList != null) {
                    for (UserAttentionData data : cachedList) {
                        if (data != null) {
                            suidSet.add(data.getSuid());
                        }
                    }
                }
            }
        }

        String type = "followee_list";

        if (listType == TYPE_USER_FANS) {
            type = "follower_list";
        }

        return AppDepend.Ins.provideDataManager()
                .getUserAttentionList(type, UserInfoMgr.getInstance().getUserId(), UserInfoMgr.getInstance()
                        .getUserToken(), page, mPageSize)
                .execute().getData();
    }

    @Override
    protected MyArrayList<UserAttentionData> parseContent(InputStream is) {
        try {
            String retStr = IOUtils.convertStreamToString(is);
            MyArrayList<UserAttentionData> dataList = new MyArrayList<UserAttentionData>();
            JSONObject object = new JSONObject(retStr);

            // true is passed as the default for has_more.
            boolean hasmore = JsonUtils.getBoolean(object, "has_more", true);
            dataList.hasMore = hasmore;

            List<UserAttentionData> temp = GsonUtils.jsonToList(object.get("user").toString(), UserAttentionData.class);
            if (temp == null) {
                return null;
            }

            // cachedList is used once, so only the first regular parse after a page-0 fetch gets
            // the mutual users at its head.
            if (cachedList != null) {
                dataList.addAll(cachedList);
                cachedList = null;
            }

            for (UserAttentionData data : temp) {
                if (data == null) {
                    continue;
                }

                if (listType == TYPE_USER_ATTENTION || data.isIs_followee() == true) {
                    data.setIs_followee(true);
                    FollowManager.getInstance().addFollow(data.getSuid());
                } else {
                    FollowManager.getInstance().cancelFollow(data.getSuid());
                }

                // 跳过已在互相关注列表中的用户
                if (!suidSet.contains(data.getSuid())) {
                    dataList.add(data);
                }
            }

            // For mutual suids 5 and 7 and a page holding 5, 6, 7, the result is 5, 7, 6, with
            // hasMore taken from the regular reply.
            return dataList;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
