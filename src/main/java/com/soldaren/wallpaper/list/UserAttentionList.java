/*
 * Holds either the users someone follows or that user's followers, fetched in pages and kept in a
 * per-user file cache. The constructor picks the list kind and cache key. getListContent builds
 * the request, and parseContent turns the reply into a list while recording each entry's follow
 * state in FollowManager. The inner cache reads its file back through the same parseContent and
 * writes the same JSON shape. addData and deleteData change mData in place, rewrite the whole
 * cache, then send an event whose Bundle carries position, suid, list kind, user id and token.
 */
package com.soldaren.wallpaper.list;

import android.os.Bundle;

import com.soldaren.common.duoduolist.MelnodexCache;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.wallpaper.data.cache.CacheKeyManager;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.manager.FollowManager;
import com.soldaren.wallpaper.model.UserAttentionData;
import com.soldaren.wallpaper.utils.ConvertUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户关注列表
 */
public class UserAttentionList extends MelnodexList<UserAttentionData> {
    private static final String TAG = "UserAttentionList";

    /**
     * Bundle keys for the events sent by addData and deleteData.
     */
    public static final String KEY_TYPE = "key_type";
    public static final String KEY_USER_ID = "key_user_id";
    public static final String KEY_USER_TOKEN = "key_user_token";
    public static final String KEY_POSITION = "key_position";
    public static final String KEY_OPER_SUID = "key_oper_suid";

    public static final int TYPE_USER_ATTENTION = 1;
    public static final int TYPE_USER_FANS = 2;

    private int userId;
    private String userToken;
    private int listType;

    public UserAttentionList(int type, int userId, String userToken) {
        super(WallpaperListManager.LID_USER_ATTENTION_LIST);

        this.userId = userId;
        this.userToken = userToken;
        listType = type;

        // Any type other than TYPE_USER_FANS is stored as TYPE_USER_ATTENTION, so e.g. type 0
        // gives an attention list with the attention cache key.
        if (type == TYPE_USER_FANS) {
            mCache = new UserAttentionCache(CacheKeyManager.getInstance().getUserFansListKey(this.userId));
        } else {
            listType = TYPE_USER_ATTENTION;
            mCache = new UserAttentionCache(CacheKeyManager.getInstance().getUserAttentionListKey(this.userId));
        }
    }

    /**
     * New entries go to the head, so the event position is always 0. A null entry is ignored and
     * sends no event.
     */
    public void addData(UserAttentionData attentionData) {
        if (attentionData == null) {
            return;
        }

        if (mData == null) {
            mData = new MyArrayList<>();
        }

        mData.add(0, attentionData);
        // The whole list is rewritten to the cache before the event is sent.
        updateCache();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_POSITION, 0);
        bundle.putInt(KEY_OPER_SUID, attentionData.getSuid());
        bundle.putInt(KEY_TYPE, listType);
        bundle.putInt(KEY_USER_ID, userId);
        bundle.putString(KEY_USER_TOKEN, userToken);

        EventManager.getInstance().sendEvent("event_user_attention_add", bundle);
    }

    /**
     * Removes only the first entry with a matching suid. The event reports the index that entry
     * had, e.g. a match at index 3 sends KEY_POSITION 3. A non-positive suid or empty data does
     * nothing.
     */
    public void deleteData(int suid) {
        if (mData == null || suid <= 0) {
            return;
        }

        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getSuid() == suid) {
                mData.remove(i);
                updateCache();
                Bundle bundle = new Bundle();
                bundle.putInt(KEY_POSITION, i);
                bundle.putInt(KEY_OPER_SUID, suid);
                bundle.putInt(KEY_TYPE, listType);
                bundle.putInt(KEY_USER_ID, userId);
                bundle.putString(KEY_USER_TOKEN, userToken);
                EventManager.getInstance().sendEvent("event_user_attention_delete", bundle);
                break;
            }
        }
    }

    @Override
    protected byte[] getListContent(boolean loadNew) {
        // Paging restarts at 0 when nothing is loaded yet or loadNew is set. Otherwise the base
        // class's mPage is sent.
        int page = (mData == null || loadNew == true) ? 0 : mPage;

        // Attention lists ask the server for followee_list and fans lists for follower_list.
        String type = "followee_list";

        if (listType == TYPE_USER_FANS) {
            type = "follower_list";
        }

        return AppDepend.Ins.provideDataManager()
                .getUserAttentionList(type, userId, userToken, page, mPageSize).execute().getData();
    }

    public int getType() {
        return listType;
    }

    public int getUserId() {
        return userId;
    }

    public String getUtoken() {
        return userToken;
    }

    public boolean isAttention(int suid) {
        if (mData == null) {
            return false;
        }

        for (UserAttentionData attentionData : mData) {
            if (attentionData.getSuid() == suid) {
                return true;
            }
        }

        return false;
    }

    public boolean isCacheOutOfDate() {
        // A missing cache counts as out of date.
        if (mCache == null || mCache.isCacheOutOfDate()) {
            return true;
        }

        return false;
    }

    @Override
    protected MyArrayList<UserAttentionData> parseContent(InputStream is) {
        try {
            String retStr = IOUtils.convertStreamToString(is);
            MyArrayList<UserAttentionData> dataList = new MyArrayList<UserAttentionData>();
            JSONObject object = new JSONObject(retStr);

            // has_more is converted with true as the fallback. object.get throws JSONException
            // when a key is absent, which is caught below and gives null.
            boolean hasmore = ConvertUtils.convertToBoolean(object.get("has_more"), true);
            dataList.hasMore = hasmore;

            List<UserAttentionData> temp = GsonUtils.jsonToList(object.get("user").toString(), UserAttentionData.class);
            if (temp == null) {
                return null;
            }

            for (UserAttentionData data : temp) {
                if (data == null) {
                    continue;
                }

                // On an attention list every user is followed, so is_followee is forced true. On a
                // fans list the server's flag decides whether FollowManager adds or cancels the
                // follow. Because reading the cache also goes through here, loading from the cache
                // updates FollowManager too.
                if (listType == TYPE_USER_ATTENTION || data.isIs_followee() == true) {
                    data.setIs_followee(true);
                    FollowManager.getInstance().addFollow(data.getSuid());
                } else {
                    FollowManager.getInstance().cancelFollow(data.getSuid());
                }
            }
            dataList.addAll(temp);

            return dataList;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void readCache() {
        if (mCache != null) {
            // mData takes whatever the cache returns, including null.
            mData = mCache.readCache();
        }
    }

    public void setForceOld() {
        if (mCache != null) {
            mCache.setForceOld();
        }
    }

    public void setType(int type) {
        listType = type;
    }

    public void setUserId(int id) {
        this.userId = id;
    }

    public void setUtoken(String token) {
        this.userToken = token;
    }

    public void updateCache() {
        if (mCache != null) {
            // Passes the current mData even when it is null; onWriteCache returns false in that
            // case.
            mCache.writeCache(mData);
        }
    }

    private class UserAttentionCache extends MelnodexCache<MyArrayList<UserAttentionData>> {
        private UserAttentionCache(String key) {
            super(key);
            // 99999999 ms is about 27.8 hours.
            setCacheValidTime(99999999);  // 缓存99999999毫秒
        }

        @Override
        protected MyArrayList<UserAttentionData> onReadCache() {
            try {
                // The file must have the has_more/user shape that onWriteCache produces. listType
                // at read time decides how follow states are applied.
                return parseContent(new FileInputStream(mCachePath + mCacheKey));
            } catch (Exception e) {
                DDLog.e(TAG, "onReadCache: " + e.getMessage());
                return null;
            }
        }

        @Override
        protected boolean onWriteCache(MyArrayList<UserAttentionData> allData) {
            if (allData == null) {
                return false;
            }

            try {
                JSONObject object = new JSONObject();
                object.put("has_more", allData.hasMore);
                object.put("num", allData.size());
                // user is stored as a JSON string, not an array. parseContent calls toString on it
                // and hands the text to GsonUtils, so both forms read back the same way.
                object.put("user", GsonUtils.toJsonString(allData));

                return FileUtils.writeString2SDCardFile(mCachePath + mCacheKey, object.toString());
            } catch (Exception e) {
                DDLog.e(TAG, "onWriteCache: " + e.getMessage());
                return false;
            }
        }
    }


}
