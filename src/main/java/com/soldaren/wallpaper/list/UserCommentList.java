/*
 * Pages through comments written by one user, using the id of the last loaded comment as the
 * cursor, with a file cache per list and user. getListContent requests a page and parseContent
 * reads hasmore and the comment array. The inner cache writes the same JSON shape so it can be
 * read back through parseContent. deleteData removes one comment by id and rewrites the cache.
 */
package com.soldaren.wallpaper.list;

import com.soldaren.common.duoduolist.MelnodexCache;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.wallpaper.data.cache.CacheKeyManager;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.CommentData;
import com.soldaren.wallpaper.utils.ConvertUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCommentList extends MelnodexList<CommentData> {
    private static final String TAG = "UserCommentList";

    private int userId;

    public UserCommentList(int userId) {
        super(WallpaperListManager.LID_USER_COMMENT_LIST);

        this.userId = userId;
        // The key combines mID and userId, so each user's list gets its own cache file.
        mCache = new CommentCache(CacheKeyManager.getInstance().getUserCommentListKey(mID, this.userId));
    }

    /**
     * Compares by id rather than identity, removes the first match and returns true only if one
     * was found.
     */
    public boolean deleteData(CommentData data) {
        if (data == null || mData == null || mData.size() == 0) {
            return false;
        }

        for (CommentData item : mData) {
            if (item == null)
                continue;

            if (item.getId() == data.getId()) {
                mData.remove(item);
                if (mCache != null) {
                    mCache.writeCache(mData);
                }
                // Returning right after remove stops the for-each before the changed list's
                // iterator is advanced, which would otherwise throw
                // ConcurrentModificationException.
                return true;
            }
        }

        return false;
    }

    @Override
    protected byte[] getListContent(boolean loadNew) {
        // -1 is sent when loading fresh or when nothing is loaded. Otherwise the last entry's id
        // is sent, e.g. a list ending with comment id 80 sends 80.
        int lastCid = -1;
        if (loadNew != true && mData != null && mData.size() > 0) {
            lastCid = mData.get(mData.size() - 1).getId();
        }

        return AppDepend.Ins.provideDataManager().getUserCommentList(userId, lastCid, mPageSize).execute().getData();
    }

    @Override
    protected MyArrayList<CommentData> parseContent(InputStream is) {
        try {
            String retStr = IOUtils.convertStreamToString(is);
            MyArrayList<CommentData> dataList = new MyArrayList<CommentData>();
            JSONObject object = new JSONObject(retStr);

            // hasmore is converted with true as the fallback. A missing hasmore or comment key
            // makes get throw JSONException, which gives null.
            boolean hasmore = ConvertUtils.convertToBoolean(object.get("hasmore"), true);
            dataList.hasMore = hasmore;

            List<CommentData> temp = GsonUtils.jsonToList(object.get("comment").toString(), CommentData.class);
            if (temp == null) {
                return null;
            }

            dataList.addAll(temp);
            return dataList;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private class CommentCache extends MelnodexCache<MyArrayList<CommentData>> {

        public CommentCache(String key) {
            // No valid time is set here, so the base class's cache lifetime applies.
            super(key);
        }

        @Override
        protected MyArrayList<CommentData> onReadCache() {
            try {
                // Only a missing file and ArrayIndexOutOfBoundsException are caught here. JSON
                // errors are already handled inside parseContent.
                return parseContent(new FileInputStream(mCachePath + mCacheKey));
            } catch (FileNotFoundException e) {
                DDLog.e(TAG, "onReadCache: " + e.getMessage());
            } catch (ArrayIndexOutOfBoundsException e) {
                DDLog.e(TAG, "onReadCache: " + e.getMessage());
            }

            return null;
        }

        @Override
        protected boolean onWriteCache(MyArrayList<CommentData> data) {
            if (data == null) {
                return false;
            }

            try {
                JSONObject object = new JSONObject();
                // These keys match what parseContent reads. num is written but parseContent does
                // not read it.
                object.put("hasmore", data.hasMore);
                object.put("num", data.size());
                object.put("comment", GsonUtils.toJsonString(data));

                return FileUtils.writeString2SDCardFile(mCachePath + mCacheKey, object.toString());
            } catch (Exception e) {
                DDLog.e(TAG, "onWriteCache: " + e.getMessage());
                return false;
            }
        }
    }
}
