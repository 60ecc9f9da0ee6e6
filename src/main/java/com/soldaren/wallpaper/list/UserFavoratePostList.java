/*
 * Loads and keeps the user's favorite posts as a paged list, and keeps their counters in step with
 * app events. Favorites exist locally only as an ordered id list; getListContent passes the last
 * loaded post id to the static pager, which slices that id list and resolves each id to a PostData
 * from a per-post file cache or else the network. The pager packs each page into JSON bytes that
 * parseContent turns back into a list. Registered events find a post, picture, video or comment
 * inside mData by id and change its praise, diss, comment or share counts in place.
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
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.CommentData;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.WallpaperShareUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// 我的收藏列表
public class UserFavoratePostList extends MelnodexList<PostData> implements Observer {

    private static final String LOG_TAG = "UserFavoratePostList";

    /**
     * isRegisterEvent decides whether the list listens for counter events at all; when false,
     * update is never called from these registrations and loaded counts stay as fetched. Page size
     * is fixed at 10 ids per request.
     */
    public UserFavoratePostList(int id, boolean isRegisterEvent) {
        super(id);
        // 收藏列表不使用列表缓存
        this.mCache = null;
        this.setPageSize(10);
        if (isRegisterEvent) {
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
            // 更新帖子点赞、点踩、评论、分享数
            EventManager.getInstance().registerEvent("event_update_res_detail", 4, this);
        }
    }

    /**
     * Convenience form that always registers for the counter events.
     */
    public UserFavoratePostList(int id) {
        this(id, true);
    }

    /**
     * Picks the paging cursor: a publish-list request, or an empty or missing mData, starts from
     * the top with -1, otherwise the id of the last loaded post is the cursor for the next page.
     */
    @Override
    protected byte[] getListContent(boolean isPublishList) {
        int lastDataId = -1;
        if (mData != null && mData.size() > 0 && !isPublishList) {
            lastDataId = mData.get(mData.size() - 1).getId();
        }
        return getFavoratePostList(lastDataId, mPageSize);
    }

    /**
     * Builds one page as JSON bytes of the form {"hasmore": bool, "post": "<json array string>"}.
     * The cursor lastId is matched against getDataid of the entries in the local favorite id list,
     * and the page starts right after it. Example: ids [5, 8, 3, 9], lastId 8, pageSize 2 starts
     * at index 2, takes 3 and 9, stops at index 4, so hasmore is false. Returns null when lastId
     * is not in the list or JSON building fails.
     */
    public static byte[] getFavoratePostList(int lastId, int pageSize) {
        // 本地只保存收藏的ID列表，用lastId做分页
        DDLog.d(LOG_TAG, "lastId == " + lastId + " pageSize == " + pageSize);
        UserFavoratePostIdList idList = WallpaperListManager.getInstance().getUserFavoratePostIdList();

        DDLog.d(LOG_TAG, "total size == " + idList.getListSize());
        int i;
        boolean hasMore;

        // Any lastId of zero or less, including the -1 from getListContent, means the first page.
        if (lastId > 0) {
            for (i = 0; i < idList.getListSize(); i++) {
                BaseData data = idList.getListData(i);
                if (data != null && data.getDataid() == lastId) {
                    break;
                }
            }
            // 没有找到lastId对应的数据
            if (i >= idList.getListSize()) {
                return null;
            }
            // 找到了lastId对应的数据，此处i+1，开始准备返回的数据
            i++;
        } else {
            i = 0;
        }

        List<Integer> idList2Return = new ArrayList<>();
        // Null entries are skipped without using up pageSize, so a page can span more than
        // pageSize positions of the id list. A pageSize of zero or less takes no ids at all.
        while (i < idList.getListSize()) {
            if (pageSize <= 0) {
                break;
            }
            BaseData data = idList.getListData(i);
            if (data == null) {
                i++;
                continue;
            }
            idList2Return.add(data.getDataid());
            i++;
            pageSize--;
        }

        // hasMore only checks whether positions remain after the loop stopped, so it is true even
        // when every remaining entry is null.
        hasMore = i < idList.getListSize();
        DDLog.d(LOG_TAG, "idList size == " + idList2Return.size() + " hasMore == " + hasMore);
        try {
            // Posts come back in id-list order, minus any that failed to load, so a page may hold
            // fewer posts than ids.
            List<PostData> datas = getFavoratePostList(idList2Return).getData();
            if (datas == null) {
                return null;
            }
            JSONObject json2Return = new JSONObject();
            json2Return.put("hasmore", hasMore);
            // The post list is stored as a JSON string value, not a nested array; parseContent
            // relies on this by calling toString on the "post" value before handing it to Gson.
            json2Return.put("post", GsonUtils.toJsonString(datas));
            return json2Return.toString().getBytes();
        } catch (JSONException e) {
            DDLog.e(LOG_TAG, "httpGetFavoratePostList: " + e.getMessage());
            return null;
        }
    }

    /**
     * Resolves ids to posts one at a time: a fresh FavoratePostCache hit is used directly;
     * otherwise the post detail request runs through execute() and, on err 0, the post is added
     * and written to that id's cache file. Ids whose request returns a nonzero err are dropped
     * silently. The response always carries err 0 and a non-null list, empty for a null or empty
     * input.
     */
    public static ApiResponse<List<PostData>> getFavoratePostList(List<Integer> idList) {
        List<PostData> postDataList = new ArrayList<>();
        if (idList == null || idList.size() == 0) {
            return new ApiResponse<>(0, "获取成功", postDataList);
        }
        for (Integer id : idList) {
            MelnodexCache<PostData> cache = new FavoratePostCache(id);
            PostData data = cache.readCache();
            if (data != null) {
                // 读取到缓存
                DDLog.d(LOG_TAG, "get from cache == " + id);
                postDataList.add(data);
                continue;
            }
            // 使用postdetail获取帖子信息
            ApiResponse<PostData> dataResponse =
                    AppDepend.Ins.provideDataManager().getPostResDetail(ConvertUtils.convertToString(id, "")).execute();
            if (dataResponse.getErr() != 0) {
                continue;
            }
            DDLog.d(LOG_TAG, "get from net == " + id);
            postDataList.add(dataResponse.getData());
            // Writing after a network load lets the next page request for the same id read from
            // the file until the cache reports it out of date.
            cache.writeCache(dataResponse.getData());
        }
        return new ApiResponse<>(0, "获取成功", postDataList);
    }

    /**
     * Reverses the format written by getFavoratePostList: "hasmore" becomes result.hasMore,
     * converted with true passed as the fallback, and the "post" string is parsed into PostData
     * objects. A missing "hasmore" or "post" key makes get throw JSONException, so the whole page
     * yields null, as does a null result from Gson.
     */
    @Override
    protected MyArrayList<PostData> parseContent(InputStream content) {
        try {
            String json = IOUtils.convertStreamToString(content);
            MyArrayList<PostData> result = new MyArrayList<>();
            JSONObject resJson = new JSONObject(json);
            result.hasMore = ConvertUtils.convertToBoolean(resJson.get("hasmore"), true);
            List<PostData> datas = GsonUtils.jsonToList(resJson.get("post").toString(), PostData.class);
            if (datas == null) {
                return null;
            }
            result.addAll(datas);
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            // json解析失败，返回null
            return null;
        }
    }

    /**
     * Returns false only when mData has not been created yet; clearing an already empty list still
     * returns true.
     */
    public boolean removeAll() {
        if (mData != null) {
            mData.clear();
            return true;
        }
        return false;
    }

    /**
     * Returns false when mData is missing or position is at or past the end; otherwise the post is
     * removed in place.
     */
    public boolean removeData(int position) {
        if (mData == null || position >= mData.size()) {
            return false;
        }

        mData.remove(position);
        return true;
    }

    /**
     * Pictures and videos share MediaData and are told apart by getVideo(): 0 here for a picture,
     * 1 in the video variants. Only the first media item with a matching id across all posts is
     * changed, so a media id shared by two posts is counted once. Ids of zero or less, including
     * the -1 default from update, are ignored.
     */
    private void addPicPraiseNum(int id) {
        if (mData == null || id <= 0) {
            return;
        }
        MediaData media = null;
        for (PostData postData : mData) {
            if (postData == null || postData.getMedia() == null || postData.getMedia().size() == 0) {
                continue;
            }
            for (MediaData mediaData : postData.getMedia()) {
                if (mediaData != null && mediaData.getVideo() == 0 && mediaData.getId() == id) {
                    media = mediaData;
                    break;
                }
            }
            if (media != null) {
                break;
            }
        }
        if (media == null) {
            return;
        }

        // The MediaData object is shared with mData, so this increment is visible to anything
        // already displaying the list.
        media.setPraise(media.getPraise() + 1);
        // 图片点赞后刷新缓存
        if (mCache != null) {
            mCache.writeCache(mData);
        }
    }

    /**
     * Same search as addPicPraiseNum but restricted to media whose getVideo() is 1.
     */
    private void addVideoPraiseNum(int id) {
        if (mData == null || id <= 0) {
            return;
        }
        MediaData media = null;
        for (PostData postData : mData) {
            if (postData == null || postData.getMedia() == null || postData.getMedia().size() == 0) {
                continue;
            }
            for (MediaData mediaData : postData.getMedia()) {
                if (mediaData != null && mediaData.getVideo() == 1 && mediaData.getId() == id) {
                    media = mediaData;
                    break;
                }
            }
            if (media != null) {
                break;
            }
        }
        if (media == null) {
            return;
        }

        media.setPraise(media.getPraise() + 1);
        // 视频点赞后刷新缓存
        if (mCache != null) {
            mCache.writeCache(mData);
        }
    }

    /**
     * Linear search by post id; the first matching post gets one more praise, and nothing happens
     * when the id is not loaded.
     */
    private void addPostPraiseNum(int id) {
        if (mData == null || id <= 0) {
            return;
        }
        PostData post = null;
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i) != null && mData.get(i).getId() == id) {
                post = mData.get(i);
                break;
            }
        }
        if (post == null) {
            return;
        }

        post.setPraisenum(post.getPraisenum() + 1);
        // 帖子点赞后刷新缓存
        if (mCache != null) {
            mCache.writeCache(mData);
        }
    }

    /**
     * Picture variant of the diss increment: first media with getVideo() 0 and the given id across
     * all posts.
     */
    private void addPicDissNum(int id) {
        if (mData == null || id <= 0) {
            return;
        }
        MediaData media = null;
        for (PostData postData : mData) {
            if (postData == null || postData.getMedia() == null || postData.getMedia().size() == 0) {
                continue;
            }
            for (MediaData mediaData : postData.getMedia()) {
                if (mediaData != null && mediaData.getVideo() == 0 && mediaData.getId() == id) {
                    media = mediaData;
                    break;
                }
            }
            if (media != null) {
                break;
            }
        }
        if (media == null) {
            return;
        }

        media.setDiss(media.getDiss() + 1);
        // 图片点踩后刷新缓存
        if (mCache != null) {
            mCache.writeCache(mData);
        }
    }

    /**
     * Video variant of the diss increment: first media with getVideo() 1 and the given id.
     */
    private void addVideoDissNum(int id) {
        if (mData == null || id <= 0) {
            return;
        }
        MediaData media = null;
        for (PostData postData : mData) {
            if (postData == null || postData.getMedia() == null || postData.getMedia().size() == 0) {
                continue;
            }
            for (MediaData mediaData : postData.getMedia()) {
                if (mediaData != null && mediaData.getVideo() == 1 && mediaData.getId() == id) {
                    media = mediaData;
                    break;
                }
            }
            if (media != null) {
                break;
            }
        }
        if (media == null) {
            return;
        }

        media.setDiss(media.getDiss() + 1);
        // 视频点踩后刷新缓存
        if (mCache != null) {
            mCache.writeCache(mData);
        }
    }

    /**
     * Same lookup as addPostPraiseNum, but increments the diss count instead.
     */
    private void addPostDissNum(int id) {
        if (mData == null || id <= 0) {
            return;
        }
        PostData post = null;
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i) != null && mData.get(i).getId() == id) {
                post = mData.get(i);
                break;
            }
        }
        if (post == null) {
            return;
        }

        post.setDissnum(post.getDissnum() + 1);
        // 帖子点踩后刷新缓存
        if (mCache != null) {
            mCache.writeCache(mData);
        }
    }

    /**
     * Searches the comments embedded in each post, not the posts themselves; the first comment
     * with the id across all posts is incremented.
     */
    private void addCommentPraiseNum(int id) {
        if (mData == null || id <= 0) {
            return;
        }
        CommentData comment = null;
        for (PostData data : mData) {
            if (data == null || data.getComment() == null || data.getComment().size() == 0) {
                continue;
            }
            for (CommentData commentData : data.getComment()) {
                if (commentData != null && commentData.getId() == id) {
                    comment = commentData;
                    break;
                }
            }
            if (comment != null) {
                break;
            }
        }
        if (comment == null) {
            return;
        }

        comment.setPraisenum(comment.getPraisenum() + 1);
        // 评论点赞后刷新缓存
        if (mCache != null) {
            mCache.writeCache(mData);
        }
    }

    /**
     * Same comment search as addCommentPraiseNum, incrementing the diss count.
     */
    private void addCommentDissNum(int id) {
        if (mData == null || id <= 0) {
            return;
        }
        CommentData comment = null;
        for (PostData data : mData) {
            if (data == null || data.getComment() == null || data.getComment().size() == 0) {
                continue;
            }
            for (CommentData commentData : data.getComment()) {
                if (commentData != null && commentData.getId() == id) {
                    comment = commentData;
                    break;
                }
            }
            if (comment != null) {
                break;
            }
        }
        if (comment == null) {
            return;
        }

        comment.setDissnum(comment.getDissnum() + 1);
        // 评论点踩后刷新缓存
        if (mCache != null) {
            mCache.writeCache(mData);
        }
    }

    /**
     * Called for a newly posted comment; id here is the post's id taken from key_comment_id, and
     * the post's comment count grows by one.
     */
    private void addPostCommentNum(int id) {
        if (mData == null || id <= 0) {
            return;
        }
        PostData post = null;
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i) != null && mData.get(i).getId() == id) {
                post = mData.get(i);
                break;
            }
        }
        if (post == null) {
            return;
        }

        post.setCommentnum(post.getCommentnum() + 1);
        // 帖子评论数增加后刷新缓存
        if (mCache != null) {
            mCache.writeCache(mData);
        }
    }

    /**
     * Dispatches events by name, compared ignoring case. Any event without a bundle is dropped
     * first. Each id read from the bundle defaults to -1, which the helpers reject through their
     * id <= 0 guard.
     */
    @Override
    public void update(Observable observable, EventInfo info) {
        if (info.getBundle() == null) {
            return;
        }
        // Share success is handled before the list-id check, so a shared post is counted in this
        // list whichever list raised the event; only shares whose type matches POST are counted.
        if (info.getEventName().equalsIgnoreCase("event_share_success")) {
            String typeStr = info.getBundle().getString("key_share_type");
            if (typeStr != null && typeStr.equalsIgnoreCase(WallpaperShareUtils.EShareType.POST.typeStr())) {
                int shareId = info.getBundle().getInt("key_share_id", -1);
                addPostShareNum(shareId);
            }
            return;
        }
        // All other events carry key_list_id and only apply when it equals this list's mID, so the
        // same action seen in another list with the same post does not count twice here.
        if (info.getBundle().getInt("key_list_id", -1) != mID) {
            return;
        }
        if (info.getEventName().equalsIgnoreCase("event_post_addpraisenum")) {
            int id = info.getBundle().getInt("key_praiseanddiss_id", -1);
            addPostPraiseNum(id);
        } else if (info.getEventName().equalsIgnoreCase("event_post_adddissnum")) {
            int id = info.getBundle().getInt("key_praiseanddiss_id", -1);
            addPostDissNum(id);
        } else if (info.getEventName().equalsIgnoreCase("event_pic_addpraisenum")) {
            int id = info.getBundle().getInt("key_praiseanddiss_id", -1);
            addPicPraiseNum(id);
        } else if (info.getEventName().equalsIgnoreCase("event_pic_adddissnum")) {
            int id = info.getBundle().getInt("key_praiseanddiss_id", -1);
            addPicDissNum(id);
        } else if (info.getEventName().equalsIgnoreCase("event_video_addpraisenum")) {
            int id = info.getBundle().getInt("key_praiseanddiss_id", -1);
            addVideoPraiseNum(id);
        } else if (info.getEventName().equalsIgnoreCase("event_video_adddissnum")) {
            int id = info.getBundle().getInt("key_praiseanddiss_id", -1);
            addVideoDissNum(id);
        } else if (info.getEventName().equalsIgnoreCase("event_comment_addpraisenum")) {
            int id = info.getBundle().getInt("key_praiseanddiss_id", -1);
            addCommentPraiseNum(id);
        } else if (info.getEventName().equalsIgnoreCase("event_comment_adddissnum")) {
            int id = info.getBundle().getInt("key_praiseanddiss_id", -1);
            addCommentDissNum(id);
        } else if (info.getEventName().equalsIgnoreCase("event_comment_add")) {
            // 发表评论后，帖子增加评论数
            String commentTypeStr = info.getBundle().getString("key_comment_type");
            // Only comments whose type matches the POST name bump a post's comment count; other
            // comment types are ignored.
            if (commentTypeStr != null && commentTypeStr.equalsIgnoreCase(CommentList.COMMENT_TYPE.POST.name())) {
                int id = info.getBundle().getInt("key_comment_id", -1);
                addPostCommentNum(id);
            }
        } else if (info.getEventName().equalsIgnoreCase("event_update_res_detail")) {
            String commentType = info.getBundle().getString("key_comment_type");
            // A detail refresh carries the full PostData under key_data and replaces the counters
            // instead of incrementing them.
            if (commentType != null && commentType.equalsIgnoreCase(CommentList.COMMENT_TYPE.POST.name())) {
                PostData postData = info.getBundle().getParcelable("key_data");
                updatePostCounts(postData);
            }
        }
    }

    /**
     * Copies praise, diss, comment and share counts from the given post onto the loaded post with
     * the same id; all other fields of the loaded post are kept. Ids of zero or less and posts not
     * in mData are ignored.
     */
    private void updatePostCounts(PostData postData) {
        if (mData == null || postData.getId() <= 0) {
            return;
        }
        PostData post = null;
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i) != null && mData.get(i).getId() == postData.getId()) {
                post = mData.get(i);
                break;
            }
        }
        if (post == null) {
            return;
        }
        post.setPraisenum(postData.getPraisenum());
        post.setDissnum(postData.getDissnum());
        post.setCommentnum(postData.getCommentnum());
        post.setSharenum(postData.getSharenum());

        // 帖子数字更新后写缓存
        if (mCache != null) {
            mCache.writeCache(mData);
        }
    }

    /**
     * Adds one share to the loaded post with the given id; ids of zero or less or not in the list
     * change nothing.
     */
    private void addPostShareNum(int id) {
        if (mData == null || id <= 0) {
            return;
        }
        PostData post = null;
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i) != null && mData.get(i).getId() == id) {
                post = mData.get(i);
                break;
            }
        }
        if (post == null) {
            return;
        }

        post.setSharenum(post.getSharenum() + 1);
        // 帖子分享后刷新缓存
        if (mCache != null) {
            mCache.writeCache(mData);
        }
    }

    /**
     * File cache for a single PostData, one instance and one file per post id, used only by the
     * static id-to-post loader.
     */
    private static class FavoratePostCache extends MelnodexCache<PostData> {
        FavoratePostCache(int postId) {
            // 此处，文件名用999999979 + postId来作为FavoratePostCache的唯一缓存文件名
            super("999999979." + postId + ".temp");
            setCacheValidTime(30);
        }

        @Override
        public boolean onWriteCache(PostData cache) {
            if (cache == null) {
                return false;
            }
            try {
                String jsonStr = GsonUtils.toJsonString(cache);
                return FileUtils.writeString2SDCardFile(mCachePath + mCacheKey, jsonStr);
            } catch (Exception e) {
                DDLog.e(LOG_TAG, "onWriteCache: " + e.getMessage());
                return false;
            }
        }

        @Override
        public PostData onReadCache() {
            if (isCacheOutOfDate()) {
                return null;
            }
            PostData data = null;
            try {
                FileInputStream in = new FileInputStream(mCachePath + mCacheKey);
                data = GsonUtils.jsonToBean(IOUtils.convertStreamToString(in), PostData.class);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                return null;
            }
            return data;
        }
    }
}
