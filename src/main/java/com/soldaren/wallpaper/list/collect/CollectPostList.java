/*
 * Builds a paged list of the user's collected posts from the id list held by CollectManager.POST.
 * Each page slices up to the page size of ids after the last loaded post, fetches their details
 * from the server and wraps them as JSON with a "hasmore" flag; parseContent then reads that JSON
 * back into PostData items. Insert, remove and clear edit mData, mark the cache with setForceOld
 * and dispatch listeners. When built with event registration, it also listens for praise, diss,
 * comment, share and detail-update events, adjusts the matching post, media or comment counter in
 * place, and rewrites the whole cached list.
 */
package com.soldaren.wallpaper.list.collect;

import android.os.Bundle;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.data.cache.CacheKeyManager;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.CommentList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.list.cache.CollectPostCache;
import com.soldaren.wallpaper.manager.CollectManager;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.CommentData;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.utils.WallpaperShareUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：收藏的帖子
 */
public class CollectPostList extends MelnodexList<PostData> implements Observer, ICollectList {
    private static final String TAG = CollectPostList.class.getSimpleName();
    /**
     * Page size handed to the base list; getListContent passes it on as pageSize, so each request
     * asks for at most 20 collected ids.
     */
    private static final int PAGE_SIZE = 20;

    public CollectPostList() {
        // Uses the list id from WallpaperListManager and registers for events. The two-argument
        // constructor allows another id, and passing false there leaves the instance without any
        // counter updates.
        this(WallpaperListManager.LID_USER_FAVORATE_POST_LIST, true);
    }

    public CollectPostList(int id, boolean registerEvents) {
        super(id);
        // The cache key comes from CacheKeyManager, and mCache is set to a CollectPostCache under
        // that key before any paging starts.
        String cacheName = CacheKeyManager.getInstance().getUserPostListKey();
        mCache = new CollectPostCache(cacheName);
        setPageSize(PAGE_SIZE);

        // This instance is registered as the observer for each event name. update filters by event
        // name, and for every event except share success it also filters by key_list_id.
        if (registerEvents) {
            // 注册事件
            EventManager.getInstance().registerEvent("event_post_addpraisenum", 4, this);
            EventManager.getInstance().registerEvent("event_post_adddissnum", 4, this);
            EventManager.getInstance().registerEvent("event_pic_addpraisenum", 4, this);
            EventManager.getInstance().registerEvent("event_pic_adddissnum", 4, this);
            EventManager.getInstance().registerEvent("event_video_addpraisenum", 4, this);
            EventManager.getInstance().registerEvent("event_video_adddissnum", 4, this);
            EventManager.getInstance().registerEvent("event_comment_addpraisenum", 4, this);
            EventManager.getInstance().registerEvent("event_comment_adddissnum", 4, this);
            EventManager.getInstance().registerEvent("event_comment_add", 4, this);
            EventManager.getInstance().registerEvent("event_share_success", 4, this);
            EventManager.getInstance().registerEvent("event_update_res_detail", 4, this);
        }
    }

    @Override
    protected MyArrayList<PostData> parseContent(InputStream inputStream) {
        String jsonString = "";
        try {
            jsonString = IOUtils.convertStreamToString(inputStream);

            MyArrayList<PostData> arrayList = new MyArrayList<>();
            // The body is the JSON built by getCollectPostList: "hasmore" is a boolean and "data"
            // holds the post array as a JSON string, which is why it is read with getString and
            // then parsed a second time by Gson.
            JSONObject object = new JSONObject(jsonString);
            // A missing "hasmore", as in the "{}" body returned for an empty collection, reads as
            // false.
            arrayList.hasMore = JsonUtils.getBoolean(object, "hasmore", false);

            List<PostData> data = GsonUtils.jsonToList(JsonUtils.getString(object, "data"), PostData.class);
            if (data != null) {
                arrayList.addAll(data);
            }

            return arrayList;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void insert(BaseData data) {
        // Other BaseData types are ignored entirely: nothing is inserted, the cache is not flagged
        // and no listener is dispatched.
        if (data instanceof PostData) {
            if (mData != null) {
                // The new item goes to the front, so the last element, which getListContent uses
                // as the paging cursor, does not change.
                mData.add(0, (PostData) data);
            }

            if (mCache != null) {
                mCache.setForceOld();
            }
            dispatchListener(-1);
        }
    }

    @Override
    public void insert(List<BaseData> dataList) {
        //do nothing
    }

    @Override
    public void remove(Integer id) {
        // Only the first post with a matching id is removed. The cache is flagged and listeners
        // are dispatched even when no post matched.
        if (mData != null) {
            for (int i = 0; i < mData.size(); i++) {
                PostData data = mData.get(i);
                if (data != null) {
                    if (data.getId() == id) {
                        mData.remove(i);
                        break;
                    }
                }
            }
        }

        if (mCache != null) {
            mCache.setForceOld();
        }
        dispatchListener(-1);
    }

    @Override
    public void remove(List<Integer> idList) {
        //do nothing
    }

    /**
     * Unlike clear, removeAll and removeData touch neither the cache nor the listeners. The return
     * value only reports whether mData existed and, for removeData, whether index was below the
     * size.
     */
    public boolean removeAll() {
        if (mData != null) {
            mData.clear();
            return true;
        }
        return false;
    }

    public boolean removeData(int index) {
        // Only the upper bound is checked, so callers must pass a non-negative index.
        if (mData != null && index < mData.size()) {
            mData.remove(index);
            return true;
        }
        return false;
    }

    @Override
    public void clear() {
        if (mData != null) {
            mData.clear();
        }
        if (mCache != null) {
            mCache.setForceOld();
        }
        dispatchListener(-1);
    }

    @Override
    protected byte[] getListContent(boolean isUpdate) {
        int id = -1;
        // A refresh (isUpdate) or an empty list uses -1 as the cursor, so paging starts at the
        // first collected id. Otherwise the id of the last loaded post marks where the next page
        // begins.
        if (mData != null && mData.size() > 0 && !isUpdate) {
            id = mData.get(mData.size() - 1).getId();
        }

        return getCollectPostList(id, mPageSize);
    }

    /**
     * 获取收藏的帖子列表内容。
     *
     * @return 如果请求结果出错，返回null，否则返回结果的byte数组
     */
    public byte[] getCollectPostList(int lastid, int pageSize) {
        DDLog.d(TAG, "lastId == " + lastid + " pageSize == " + pageSize);
        // The whole collection is an ordered id list. A page is a slice of it, and only the sliced
        // ids are sent to the server.
        List<Integer> idList = CollectManager.POST.get();
        if (ListUtils.isEmpty(idList)) {
            // An empty collection yields "{}" without any request, and parseContent reads it as
            // hasMore false.
            return "{}".getBytes();
        }

        DDLog.d(TAG, "total size == " + idList.size());
        // indexOf returns -1 both for the first page's -1 cursor and for a cursor no longer in the
        // collection, so either case restarts from index 0.
        int index = idList.indexOf(lastid);
        // Example with 45 ids and page size 20: cursor -1 gives 19 < 44, true, page 0..20; cursor
        // at index 19 gives 39 < 44, true, page 20..40; cursor at index 39 gives 59 < 44, false,
        // final page 40..45.
        boolean hasMore = index + pageSize < idList.size() - 1;

        int startIndex = Math.max(index + 1, 0);
        int endIndex = Math.min(startIndex + pageSize, idList.size());
        // subList is a view backed by idList. When the cursor is the last id, startIndex equals
        // the size and the slice is empty.
        List<Integer> current = idList.subList(startIndex, endIndex);

        DDLog.d(TAG, "idList size == " + current.size() + " hasMore == " + hasMore);

        try {
            // An empty slice comes back as an empty list, so a valid page with no posts is still
            // produced. A null result means the request failed and is passed on as null.
            List<PostData> postDataList = requestPostList(current);
            if (postDataList == null) {
                return null;
            }
            JSONObject result = new JSONObject();
            result.put("hasmore", hasMore);
            // The post list is stored as a JSON string value, matching the getString read in
            // parseContent.
            result.put("data", GsonUtils.toJsonString(postDataList));

            return result.toString().getBytes();
        } catch (JSONException e) {
            DDLog.e(TAG, e.getMessage());

            return null;
        }
    }

    /**
     * An empty id list gives an empty list, so the caller still writes a valid empty page. Null is
     * returned for a failed response, a non-zero "err", empty "data" or a parse exception.
     */
    public static List<PostData> requestPostList(List<Integer> idList) {
        if (ListUtils.isEmpty(idList)) {
            return new ArrayList<>();
        }

        ApiResponse<String> response = AppDepend.Ins.provideDataManager().getMedias(idList, "post").execute();
        if (response == null || !response.isSucceed()) {
            return null;
        } else {
            try {
                JSONObject object = new JSONObject(response.getData());
                // A missing "err" defaults to -1, so only a body with an explicit err of 0 is
                // accepted.
                if (JsonUtils.getInt(object, "err", -1) != 0) {
                    return null;
                }

                String data = JsonUtils.getString(object, "data");
                if (StringUtils.isEmpty(data)) {
                    return null;
                }

                return GsonUtils.jsonToList(data, PostData.class);
            } catch (Exception e) {
                DDLog.e(TAG, e.getMessage());
                return null;
            }
        }
    }

    @Override
    public void update(Observable o, EventInfo arg) {
        // An event without a bundle carries no ids and is dropped.
        Bundle bundle = arg.getBundle();
        if (bundle == null) {
            return;
        }
        String type;
        // Share events are matched by share type only, not by list id, so every instance
        // registered for events counts a post share.
        if (arg.getEventName().equalsIgnoreCase("event_share_success")) {
            type = bundle.getString("key_share_type");
            if (type != null && type.equalsIgnoreCase(WallpaperShareUtils.EShareType.POST.typeStr())) {
                addPostSharenum(bundle.getInt("key_share_id", -1));
            }
            return;
        } else if (bundle.getInt("key_list_id", -1) != mID) {
            return;
        }
        // When true, the praise or diss is being withdrawn and the counter is decremented instead
        // of incremented.
        boolean isCancel = bundle.getBoolean("key_praiseanddiss_cancel", false);
        if (arg.getEventName().equalsIgnoreCase("event_post_addpraisenum")) {
            updatePostPraisenum(bundle.getInt("key_praiseanddiss_id", -1), isCancel);
        } else if (arg.getEventName().equalsIgnoreCase("event_post_adddissnum")) {
            updatePostDissnum(bundle.getInt("key_praiseanddiss_id", -1), isCancel);
        } else if (arg.getEventName().equalsIgnoreCase("event_pic_addpraisenum")) {
            updatePicPraise(bundle.getInt("key_praiseanddiss_id", -1), isCancel);
        } else if (arg.getEventName().equalsIgnoreCase("event_pic_adddissnum")) {
            updatePicDiss(bundle.getInt("key_praiseanddiss_id", -1), isCancel);
        } else if (arg.getEventName().equalsIgnoreCase("event_video_addpraisenum")) {
            updateVideoPraise(bundle.getInt("key_praiseanddiss_id", -1), isCancel);
        } else if (arg.getEventName().equalsIgnoreCase("event_video_adddissnum")) {
            updateVideoDiss(bundle.getInt("key_praiseanddiss_id", -1), isCancel);
        } else if (arg.getEventName().equalsIgnoreCase("event_comment_addpraisenum")) {
            updateCommentPraisenum(bundle.getInt("key_praiseanddiss_id", -1), isCancel);
        } else if (arg.getEventName().equalsIgnoreCase("event_comment_adddissnum")) {
            updateCommentDissnum(bundle.getInt("key_praiseanddiss_id", -1), isCancel);
        } else if (arg.getEventName().equalsIgnoreCase("event_comment_add")) {
            type = bundle.getString("key_comment_type");
            // A new comment is counted only when the comment type is POST; comments on other kinds
            // of targets are ignored here.
            if (type != null && type.equalsIgnoreCase(CommentList.COMMENT_TYPE.POST.name())) {
                addPostCommentnum(bundle.getInt("key_comment_id", -1));
            }
        } else if (arg.getEventName().equalsIgnoreCase("event_update_res_detail")) {
            type = bundle.getString("key_comment_type");
            if (type != null && type.equalsIgnoreCase(CommentList.COMMENT_TYPE.POST.name())) {
                // A detail update carries a full PostData under key_data, and updatePostData
                // copies only its counters.
                PostData postData = bundle.getParcelable("key_data");
                updatePostData(postData);
            }
        }
    }

    private void addPostCommentnum(int id) {
        // Ids of zero or below are ignored, including the -1 default for a missing bundle key.
        if (mData == null || id <= 0) {
            return;
        }

        PostData data = null;
        for (int i = 0; i < mData.size(); i++) {
            PostData postData = mData.get(i);
            if (postData != null) {
                if (postData.getId() == id) {
                    data = postData;
                    break;
                }
            }
        }

        if (data == null) {
            return;
        } else {
            // Only the first post with this id is changed, and then the whole mData list is
            // written to the cache, not just the changed post.
            data.setCommentnum(data.getCommentnum() + 1);
            if (mCache != null) {
                mCache.writeCache(mData);
            }
        }
    }

    private void addPostSharenum(int id) {
        if (mData == null || id <= 0) {
            return;
        }

        PostData data = null;
        for (int i = 0; i < mData.size(); i++) {
            PostData postData = mData.get(i);
            if (postData != null) {
                if (postData.getId() == id) {
                    data = postData;
                    break;
                }
            }
        }

        if (data == null) {
            return;
        } else {
            // Each successful share adds exactly one, and the full list is rewritten to the cache
            // the same way as for comments.
            data.setSharenum(data.getSharenum() + 1);
            if (mCache != null) {
                mCache.writeCache(mData);
            }
        }
    }

    private void updatePostPraisenum(int id, boolean isCancel) {
        if (mData == null || id <= 0) {
            return;
        }

        PostData data = null;
        for (int i = 0; i < mData.size(); i++) {
            PostData postData = mData.get(i);
            if (postData != null) {
                if (postData.getId() == id) {
                    data = postData;
                    break;
                }
            }
        }

        if (data == null) {
            return;
        } else {
            int praisenum = data.getPraisenum();
            if (isCancel) {
                praisenum--;
            } else {
                praisenum++;
            }
            // Clamping keeps the counter non-negative: a post with 0 praises and a cancel goes to
            // -1, which is stored as 0.
            data.setPraisenum(Math.max(praisenum, 0));
            if (mCache != null) {
                mCache.writeCache(mData);
            }
        }
    }

    private void updatePostDissnum(int id, boolean isCancel) {
        if (mData == null || id <= 0) {
            return;
        }

        PostData data = null;
        for (int i = 0; i < mData.size(); i++) {
            PostData postData = mData.get(i);
            if (postData != null) {
                if (postData.getId() == id) {
                    data = postData;
                    break;
                }
            }
        }

        if (data == null) {
            return;
        } else {
            int dissnum = data.getDissnum();
            if (isCancel) {
                dissnum--;
            } else {
                dissnum++;
            }
            // Same clamping as praise: a cancel on 0 disses stores 0 rather than -1.
            data.setDissnum(Math.max(dissnum, 0));
            if (mCache != null) {
                mCache.writeCache(mData);
            }
        }
    }

    private void updateVideoPraise(int id, boolean isCancel) {
        if (mData == null || id <= 0) {
            return;
        }

        // Searches the media of every post, and the outer loop stops once a match is found, so
        // only the first media with this id across all posts changes.
        MediaData data = null;
        for (PostData postData : mData) {
            if (postData != null && postData.getMedia() != null && postData.getMedia().size() != 0) {
                for (MediaData mediaData : postData.getMedia()) {
                    if (mediaData != null) {
                        // A getVideo() of 1 selects video items here, while the picture handlers
                        // look for 0, so a picture and a video that share an id are updated
                        // separately.
                        if (mediaData.getVideo() == 1) {
                            if (mediaData.getId() == id) {
                                data = mediaData;
                                break;
                            }
                        }
                    }
                }

                if (data != null) {
                    break;
                }
            }
        }

        if (data == null) {
            return;
        } else {
            int praise = data.getPraise();
            if (isCancel) {
                praise--;
            } else {
                praise++;
            }
            data.setPraise(Math.max(praise, 0));
            if (mCache != null) {
                mCache.writeCache(mData);
            }
        }
    }

    private void updateVideoDiss(int id, boolean isCancel) {
        if (mData == null || id <= 0) {
            return;
        }

        MediaData data = null;
        for (PostData postData : mData) {
            if (postData != null && postData.getMedia() != null && postData.getMedia().size() != 0) {
                for (MediaData mediaData : postData.getMedia()) {
                    if (mediaData != null) {
                        if (mediaData.getVideo() == 1) {
                            if (mediaData.getId() == id) {
                                data = mediaData;
                                break;
                            }
                        }
                    }
                }

                if (data != null) {
                    break;
                }
            }
        }

        if (data == null) {
            return;
        } else {
            int diss = data.getDiss();
            if (isCancel) {
                diss--;
            } else {
                diss++;
            }
            data.setDiss(Math.max(diss, 0));
            if (mCache != null) {
                mCache.writeCache(mData);
            }
        }
    }

    private void updatePicPraise(int id, boolean isCancel) {
        if (mData == null || id <= 0) {
            return;
        }

        MediaData data = null;
        for (PostData postData : mData) {
            if (postData != null && postData.getMedia() != null && postData.getMedia().size() != 0) {
                for (MediaData mediaData : postData.getMedia()) {
                    if (mediaData != null) {
                        // Same search as the video handlers, but limited to media whose getVideo()
                        // is 0.
                        if (mediaData.getVideo() == 0) {
                            if (mediaData.getId() == id) {
                                data = mediaData;
                                break;
                            }
                        }
                    }
                }

                if (data != null) {
                    break;
                }
            }
        }

        if (data == null) {
            return;
        } else {
            int praise = data.getPraise();
            if (isCancel) {
                praise--;
            } else {
                praise++;
            }
            data.setPraise(Math.max(praise, 0));
            if (mCache != null) {
                mCache.writeCache(mData);
            }
        }
    }

    private void updatePicDiss(int id, boolean isCancel) {
        if (mData == null || id <= 0) {
            return;
        }

        MediaData data = null;
        for (PostData postData : mData) {
            if (postData != null && postData.getMedia() != null && postData.getMedia().size() != 0) {
                for (MediaData mediaData : postData.getMedia()) {
                    if (mediaData != null) {
                        if (mediaData.getVideo() == 0) {
                            if (mediaData.getId() == id) {
                                data = mediaData;
                                break;
                            }
                        }
                    }
                }

                if (data != null) {
                    break;
                }
            }
        }

        if (data == null) {
            return;
        } else {
            int diss = data.getDiss();
            if (isCancel) {
                diss--;
            } else {
                diss++;
            }
            data.setDiss(Math.max(diss, 0));
            if (mCache != null) {
                mCache.writeCache(mData);
            }
        }
    }

    private void updateCommentPraisenum(int id, boolean isCancel) {
        if (mData == null || id <= 0) {
            return;
        }

        // Comments are searched only in each post's embedded comment list. A comment that is not
        // embedded there is not found, and nothing changes.
        CommentData data = null;
        for (PostData postData : mData) {
            if (postData != null && postData.getComment() != null && postData.getComment().size() != 0) {
                for (CommentData commentData : postData.getComment()) {
                    if (commentData != null) {
                        if (commentData.getId() == id) {
                            data = commentData;
                            break;
                        }
                    }
                }

                if (data != null) {
                    break;
                }
            }
        }

        if (data == null) {
            return;
        } else {
            int praisenum = data.getPraisenum();
            if (isCancel) {
                praisenum--;
            } else {
                praisenum++;
            }
            data.setPraisenum(Math.max(praisenum, 0));
            if (mCache != null) {
                mCache.writeCache(mData);
            }
        }
    }

    private void updateCommentDissnum(int id, boolean isCancel) {
        if (mData == null || id <= 0) {
            return;
        }

        CommentData data = null;
        for (PostData postData : mData) {
            if (postData != null && postData.getComment() != null && postData.getComment().size() != 0) {
                for (CommentData commentData : postData.getComment()) {
                    if (commentData != null) {
                        if (commentData.getId() == id) {
                            data = commentData;
                            break;
                        }
                    }
                }

                if (data != null) {
                    break;
                }
            }
        }

        if (data == null) {
            return;
        } else {
            int dissnum = data.getDissnum();
            if (isCancel) {
                dissnum--;
            } else {
                dissnum++;
            }
            data.setDissnum(Math.max(dissnum, 0));
            if (mCache != null) {
                mCache.writeCache(mData);
            }
        }
    }

    private void updatePostData(PostData data) {
        // Only a post already in mData is updated; an unknown id does nothing.
        if (mData == null || data.getId() <= 0) {
            return;
        }

        PostData existData = null;
        for (int i = 0; i < mData.size(); i++) {
            PostData postData = mData.get(i);
            if (postData != null) {
                if (postData.getId() == data.getId()) {
                    existData = postData;
                    break;
                }
            }
        }

        if (existData == null) {
            return;
        } else {
            // Only the four counters are copied, and every other field of the existing post stays
            // as it was loaded.
            existData.setPraisenum(data.getPraisenum());
            existData.setDissnum(data.getDissnum());
            existData.setCommentnum(data.getCommentnum());
            existData.setSharenum(data.getSharenum());
            if (mCache != null) {
                mCache.writeCache(mData);
            }
        }
    }
}
