/*
 * Holds one paged list of comments for a single resource, named by a comment type and resource id,
 * and keeps it in step with like, dislike, new-comment and detail-update events. The event bus
 * calls update, which drops events for other lists and passes each known event to a helper. The
 * helper finds the matching comment or media item in mData, changes one counter and rewrites the
 * whole list through CommentCache. Every helper but syncCounts also stamps the last comment
 * operation time. getListContent reads that stamp to tell the server whether the user acted in the
 * last two hours, and parseContent decodes both server replies and the cache file.
 */
package com.soldaren.wallpaper.list;

import android.os.Bundle;

import com.soldaren.common.duoduolist.MelnodexCache;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.wallpaper.data.cache.CacheKeyManager;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.CommentData;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.utils.ConvertUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论列表
 */

public class CommentList extends MelnodexList<CommentData> implements Observer {
    private static final String TAG = "CommentList";
    /**
     * Kind of resource whose comments are listed; name() goes into the cache key, and POST and
     * COMMENT are matched case-insensitively against the key_comment_type event extra.
     */
    public enum COMMENT_TYPE {
        POST, VIDEO, PIC, COMMENT
    };
    // 近两小时有操作则认为是最近有过操作的
    private static final long RECENT_OPER_MILLIS = 2 * 60 * 60 * 1000;
    private COMMENT_TYPE commentType;
    private int resourceId;
    /**
     * Sent to the server as toString(); it starts as SORT_BY_NEW and no code in this class
     * reassigns it.
     */
    private WallpaperList.ESortType sortType = WallpaperList.ESortType.SORT_BY_NEW;

    /**
     * Same as the three-argument form with event registration turned on.
     */
    public CommentList(COMMENT_TYPE type, int id) {
        this(type, id, true);
    }

    public CommentList(COMMENT_TYPE type, int id, boolean bEventEnable) {
        super(WallpaperListManager.LID_COMMENT_LIST);
        commentType = type;
        resourceId = id;

        // The key combines the type name and resource id, so each resource keeps its own cache
        // file.
        mCache = new CommentCache(CacheKeyManager.getInstance().getCommentListKey(commentType.name(), resourceId));
        // When bEventEnable is false this constructor registers nothing, so update is not reached
        // through these subscriptions; the eight names match the branches in update.
        if (bEventEnable) {
            EventManager.getInstance().registerEvent("event_pic_addpraisenum", 4, this);
            EventManager.getInstance().registerEvent("event_pic_adddissnum", 4, this);

            EventManager.getInstance().registerEvent("event_video_addpraisenum", 4, this);
            EventManager.getInstance().registerEvent("event_video_adddissnum", 4, this);

            EventManager.getInstance().registerEvent("event_comment_addpraisenum", 4, this);
            EventManager.getInstance().registerEvent("event_comment_adddissnum", 4, this);

            EventManager.getInstance().registerEvent("event_comment_add", 4, this);
            EventManager.getInstance().registerEvent("event_update_res_detail", 4, this);
        }
    }

    /**
     * Finds the first non-null comment with this id and moves its dislike count by one, never
     * below zero: a count of 0 that is cancelled gives -1, clamped to 0. It then saves the whole
     * list and stamps the operation time; a non-positive id, no data or no match returns without
     * writing anything.
     */
    private void updateCommentDiss(int id, boolean bIsCancel) {
        if (mData == null || id <= 0) {
            return;
        }

        CommentData res = null;
        for (int i=0; i<mData.size(); i++) {
            if (mData.get(i) != null && mData.get(i).getId() == id) {
                res = mData.get(i);
                break;
            }
        }

        if (res == null) {
            return;
        }

        int diss = res.getDissnum();
        if (bIsCancel) {
            --diss;
        } else {
            ++diss;
        }
        diss = Math.max(diss,  0);
        res.setDissnum(diss);
        if (mCache != null) {
            mCache.writeCache(mData);
        }
        AppDepend.Ins.provideDataManager().updateLastOperCommentTime();
    }

    /**
     * Adds one to the reply count of the matching comment, for example 3 becomes 4; there is no
     * clamp because the count only rises. It then saves the list and stamps the operation time.
     */
    private void incrementCommentNum(int id) {
        if (mData == null || id <= 0) {
            return;
        }

        CommentData res = null;
        for (int i=0; i<mData.size(); i++) {
            if (mData.get(i) != null && mData.get(i).getId() == id) {
                res = mData.get(i);
                break;
            }
        }

        if (res == null) {
            return;
        }

        int num = res.getCommentnum();
        ++num;
        res.setCommentnum(num);

        if (mCache != null) {
            mCache.writeCache(mData);
        }
        AppDepend.Ins.provideDataManager().updateLastOperCommentTime();
    }

    /**
     * Same search and clamped ±1 step as updateCommentDiss, applied to the like count.
     */
    private void updateCommentPraise(int id, boolean bIsCancel) {
        if (mData == null || id <= 0) {
            return;
        }
        CommentData res = null;
        for (int i=0; i<mData.size(); i++) {
            if (mData.get(i) != null && mData.get(i).getId() == id) {
                res = mData.get(i);
                break;
            }
        }

        if (res == null) {
            // Even when no comment in this list matches, the operation time is stamped, so a fetch
            // within the next two hours still sends the recent flag.
            AppDepend.Ins.provideDataManager().updateLastOperCommentTime();
            return;
        }

        int praise = res.getPraisenum();
        if (bIsCancel) {
            --praise;
        } else {
            ++praise;
        }
        praise = Math.max(praise,  0);
        res.setPraisenum(praise);

        if (mCache != null) {
            mCache.writeCache(mData);
        }
        AppDepend.Ins.provideDataManager().updateLastOperCommentTime();
    }


    /**
     * Searches the media attached to every comment, taking only items whose getVideo() is 0 and
     * stopping at the first id match in any comment. It then moves that item's dislike count by
     * one, never below zero, saves and stamps.
     */
    private void updatePicDiss(int id, boolean bIsCancel) {
        if (mData == null || id <= 0) {
            return;
        }
        MediaData res = null;
        for (CommentData data : mData) {
            if (data != null && data.getMedia() != null && data.getMedia().size() != 0) {
                for (MediaData mediaData : data.getMedia()) {
                    // getVideo() == 0 separates picture items; a video item with the same id is
                    // skipped here.
                    if (mediaData != null && mediaData.getVideo() == 0) {
                        if (mediaData.getId() == id) {
                            res = mediaData;
                            break;
                        }
                    }
                }
                // The inner break only leaves the media loop; this one stops the scan over
                // comments once a match is found.
                if (res != null) {
                    break;
                }
            }
        }

        if (res == null) {
           return;
        }

        int diss = res.getDiss();
        if (bIsCancel) {
            --diss;
        } else {
            ++diss;
        }
        diss = Math.max(diss,  0);
        res.setDiss(diss);
        if (mCache != null) {
            mCache.writeCache(mData);
        }
        AppDepend.Ins.provideDataManager().updateLastOperCommentTime();
    }

    /**
     * Picture like count, found and clamped the same way as updatePicDiss.
     */
    private void updatePicPraise(int id, boolean bIsCancel) {
        if (mData == null || id <= 0) {
            return;
        }
        MediaData res = null;
        for (CommentData data : mData) {
            if (data != null && data.getMedia() != null && data.getMedia().size() != 0) {
                for (MediaData mediaData : data.getMedia()) {
                    if (mediaData != null && mediaData.getVideo() == 0) {
                        if (mediaData.getId() == id) {
                            res = mediaData;
                            break;
                        }
                    }
                }
                if (res != null) {
                    break;
                }
            }
        }

        if (res == null) {
            return;
        }

        int praise = res.getPraise();
        if (bIsCancel) {
            --praise;
        } else {
            ++praise;
        }
        praise = Math.max(praise,  0);
        res.setPraise(praise);
        if (mCache != null) {
            mCache.writeCache(mData);
        }
        AppDepend.Ins.provideDataManager().updateLastOperCommentTime();
    }

    /**
     * Like updatePicDiss, but only media items whose getVideo() is 1 can match.
     */
    private void updateVideoDiss(int id, boolean bIsCancel){
        if (mData == null || id <= 0) {
            return;
        }
        MediaData res = null;
        for (CommentData data : mData) {
            if (data != null && data.getMedia() != null && data.getMedia().size() != 0) {
                for (MediaData mediaData : data.getMedia()) {
                    if (mediaData != null && mediaData.getVideo() == 1) {
                        if (mediaData.getId() == id) {
                            res = mediaData;
                            break;
                        }
                    }
                }
                if (res != null) {
                    break;
                }
            }
        }
        if (res == null) {
            return;
        }

        int diss = res.getDiss();
        if (bIsCancel) {
            --diss;
        } else {
            ++diss;
        }
        diss = Math.max(diss,  0);

        res.setDiss(diss);
        if (mCache != null) {
            mCache.writeCache(mData);
        }
        AppDepend.Ins.provideDataManager().updateLastOperCommentTime();
    }

    /**
     * Video like count: video items only (getVideo() == 1), first id match, clamped at zero.
     */
    private void updateVideoPraise(int id, boolean bIsCancel) {
        if (mData == null || id <= 0) {
            return;
        }

        MediaData res = null;
        for (CommentData data : mData) {
            if (data != null && data.getMedia() != null && data.getMedia().size() != 0) {
                for (MediaData mediaData : data.getMedia()) {
                    if (mediaData != null && mediaData.getVideo() == 1) {
                        if (mediaData.getId() == id) {
                            res = mediaData;
                            break;
                        }
                    }
                }
                if (res != null) {
                    break;
                }
            }
        }
        if (res == null) {
            return;
        }

        int praise = res.getPraise();
        if (bIsCancel) {
            --praise;
        } else {
            ++praise;
        }
        praise = Math.max(praise,  0);
        res.setPraise(praise);
        if (mCache != null) {
            mCache.writeCache(mData);
        }
        AppDepend.Ins.provideDataManager().updateLastOperCommentTime();
    }

    /**
     * Copies the like, dislike, reply and share counts from an event's CommentData onto the
     * comment with the same id, then saves. Unlike the other helpers it does not stamp the
     * operation time, and with no match the cache is left as it was.
     */
    private void syncCounts(CommentData dataInput) {
        if (mData == null || dataInput.getId() <= 0) {
            return;
        }
        CommentData res = null;
        for (int i=0; i<mData.size(); i++) {
            if (mData.get(i) != null && mData.get(i).getId() == dataInput.getId()) {
                res = mData.get(i);
                break;
            }
        }

        if (res == null) {
            return;
        } else {
            res.setPraisenum(dataInput.getPraisenum());
            res.setDissnum(dataInput.getDissnum());
            res.setCommentnum(dataInput.getCommentnum());
            res.setSharenum(dataInput.getSharenum());
            if (mCache != null) {
                mCache.writeCache(mData);
            }
        }
    }

    /**
     * Inserts at nIndex. When no list exists yet it first creates an empty one marked as having no
     * more pages. Unlike the counter helpers it does not write the cache.
     */
    public void addData(int nIndex, CommentData data) {
        if (mData == null) {
            mData = new MyArrayList<>();
            mData.hasMore = false;
            mData.baseURL = "";
        }
        mData.add(nIndex, data);
    }

    /*
     * 评论列表的缓存
     */
    class CommentCache extends MelnodexCache<MyArrayList<CommentData>> {
        /**
         * Validity is set to 5 in MelnodexCache's own units.
         */
        CommentCache(String key) {
            super(key);
            setCacheValidTime(5);
        }

        /**
         * Opens the file at mCachePath + mCacheKey and decodes it with the outer parseContent, so
         * the file must keep the hasmore/cmt layout that onWriteCache produces. A missing file
         * gives null.
         */
        @Override
        public MyArrayList<CommentData> onReadCache() {
            try {
                InputStream is = new FileInputStream(mCachePath + mCacheKey);
                return parseContent(is);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch(ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * cmt holds the Gson output of the list as a JSON string rather than an array;
         * parseContent calls toString on it before converting, so the string form reads back the
         * same way. num is written but parseContent never reads it. A null list or any exception
         * returns false.
         */
        @Override
        public boolean onWriteCache(MyArrayList<CommentData> list) {
            if (list == null) {
                return false;
            }
            try {
                JSONObject json = new JSONObject();
                json.put("hasmore", list.hasMore);
                json.put("num", list.size());
                json.put("cmt", GsonUtils.toJsonString(list));
                return FileUtils.writeString2SDCardFile(mCachePath + mCacheKey, json.toString());
            } catch (Exception e) {
                DDLog.e(TAG, "onWriteCache: " + e.getMessage());
            }
            return false;
        }
    }

    /**
     * Builds the request from a paging cursor, a recent-activity flag, the inherited mPageSize and
     * the sort order, and returns the raw reply bytes for parseContent.
     */
    @Override
    protected byte[] getListContent(boolean bNewList) {
        int commentID = -1;
        // 新列表传 -1，否则以当前最后一条评论的id继续向后获取
        if (mData != null && mData.size() > 0 && !bNewList) {
            commentID = mData.get(mData.size()-1).getId();
        }

        boolean bRecentOper = false;
        AppDepend d = AppDepend.Ins;
        long lastOperTime = d.provideDataManager().getLastOperCommentTime();
        // 最近两小时有操作，则认为是最近有过操作
        if (System.currentTimeMillis() - lastOperTime < RECENT_OPER_MILLIS) {
            // Example: a last operation 30 minutes ago gives 1,800,000 ms, which is under
            // 7,200,000, so the flag sent is 1.
            bRecentOper = true;
        }

        return d.provideDataManager().getCommentList(commentType, resourceId, bRecentOper?1:0,
                commentID, mPageSize, sortType.toString()).execute().getData();
    }

    /**
     * hasmore falls back to true when ConvertUtils cannot convert it. A missing hasmore or cmt key
     * makes json.get throw JSONException, and that, like a null conversion of cmt, yields null
     * rather than an empty list.
     */
    @Override
    protected MyArrayList<CommentData> parseContent(InputStream inputStream) {
        try {
            String strContent = IOUtils.convertStreamToString(inputStream);
            MyArrayList<CommentData> dataList = new MyArrayList<>();

            JSONObject json = new JSONObject(strContent);
            dataList.hasMore = ConvertUtils.convertToBoolean(json.get("hasmore"), true);
            ArrayList<CommentData> list = GsonUtils.jsonToList(json.get("cmt").toString(), CommentData.class);
            if (list == null) {
                return null;
            }
            dataList.addAll(list);
            return dataList;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Replaces mData outright, possibly with null when there is no cache file. The counter helpers
     * then return early, and addData starts a fresh list.
     */
    public void readCache() {
        if (mCache != null) {
            mData = mCache.readCache();
        }
    }

    @Override
    public void update(Observable o, EventInfo arg) {
        Bundle b = arg.getBundle();
        if (b == null) {
            return;
        }

        int listid = b.getInt("key_list_id", -1);
        // key_list_id defaults to -1 when absent; any value other than this list's mID means the
        // event belongs to another list and is dropped.
        if (listid != mID) {
            return;
        }

        boolean bIsCancel = b.getBoolean("key_praiseanddiss_cancel", false); // 赞/踩/取消赞/取消踩,,true:取消，false：添加
        if (arg.getEventName().equalsIgnoreCase("event_pic_addpraisenum")) {
            // A missing id arrives as -1, which every helper rejects through its id <= 0 check.
            updatePicPraise(b.getInt("key_praiseanddiss_id", -1), bIsCancel);
        } else if (arg.getEventName().equalsIgnoreCase("event_pic_adddissnum")) {
            updatePicDiss(b.getInt("key_praiseanddiss_id", -1), bIsCancel);
        } else if (arg.getEventName().equalsIgnoreCase("event_video_addpraisenum")) {
            updateVideoPraise(b.getInt("key_praiseanddiss_id", -1), bIsCancel);
        } else if (arg.getEventName().equalsIgnoreCase("event_video_adddissnum")) {
            updateVideoDiss(b.getInt("key_praiseanddiss_id", -1), bIsCancel);
        } else if (arg.getEventName().equalsIgnoreCase("event_comment_addpraisenum")) {
            updateCommentPraise(b.getInt("key_praiseanddiss_id", -1), bIsCancel);
        } else if (arg.getEventName().equalsIgnoreCase("event_comment_adddissnum")) {
            updateCommentDiss(b.getInt("key_praiseanddiss_id", -1), bIsCancel);
        } else if (arg.getEventName().equalsIgnoreCase("event_comment_add")) {
            String type = b.getString("key_comment_type");
            // A new comment bumps the reply count of the comment given by key_comment_id only when
            // the type is POST.
            if (type != null && type.equalsIgnoreCase(COMMENT_TYPE.POST.name())) {
                incrementCommentNum(b.getInt("key_comment_id", -1));
            }
        } else if (arg.getEventName().equalsIgnoreCase("event_update_res_detail")) {
            String type = b.getString("key_comment_type");
            // Detail updates apply only when the type is COMMENT; the parcelable key_data supplies
            // the counts copied by syncCounts.
            if (type != null && type.equalsIgnoreCase(COMMENT_TYPE.COMMENT.name())) {
                syncCounts((CommentData) b.getParcelable("key_data"));
            }
        }
    }
}
