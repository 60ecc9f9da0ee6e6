/*
 * Presents hot comments followed by a wrapped CommentList's own comments as one list. Positions
 * below the hot count come from hotComments, the rest are shifted down into commentList, and the
 * size is the sum of both. Loading, paging, caching and listeners are all forwarded to
 * commentList. The instance subscribes to the praise and dislike events when built and changes
 * counts only on matching hot comments; onDestory drops those subscriptions.
 */
package com.soldaren.wallpaper.list;

import android.os.Bundle;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.IMelnodexListListener;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.wallpaper.model.CommentData;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 这个类是用来作为post详情页面的评论列表使用的。热门评论排在前面，普通评论由包装的
 * CommentList 提供。热门评论的点赞和踩的数量通过事件在这里实时更新。
 */

public class PostDetailCommentListWrapper extends MelnodexList<CommentData> implements Observer {
    /**
     * Receives every forwarded call, and its list id is the one an event must carry to be applied.
     */
    private CommentList commentList;
    // 热门评论
    private List<CommentData> hotComments;
    
    public PostDetailCommentListWrapper(CommentList commentList) {
        super(-1);
        this.commentList = commentList;

        // Both registrations are made on construction and stay until onDestory unregisters them.
        EventManager.getInstance().registerEvent("event_comment_addpraisenum",
                4, this);
        EventManager.getInstance().registerEvent("event_comment_adddissnum",
                4, this);
    }

    /**
     * Searches hot comments only; comments held by commentList are not touched here.
     */
    private void updatePraiseNum(int commentid, boolean isCancel) {
        if (this.hotComments == null || commentid <= 0) {
            return;
        }
        // 查找是否在热门评论列表中
        CommentData data = null;
        for (int i = 0; i < hotComments.size(); i++) {
            if (hotComments.get(i) != null && hotComments.get(i).getId() == commentid) {
                // 找到了
                data = hotComments.get(i);
                break;
            }
        }
        if (data == null) {
            return;
        }

        int num = data.getPraisenum();
        if (isCancel) {
            num --;
        } else {
            num++;
        }
        // Example: praisenum 0 with a cancel gives -1, which is stored as 0.
        data.setPraisenum(Math.max(num, 0));
    }

    /**
     * Uses the same lookup as updatePraiseNum but adjusts the dislike count.
     */
    private void updateDissNum(int commentid, boolean isCancel) {
        if (this.hotComments == null || commentid <= 0) {
            return;
        }
        // 查找是否在热门评论列表中
        CommentData data = null;
        for (int i = 0; i < hotComments.size(); i++) {
            if (hotComments.get(i) != null && hotComments.get(i).getId() == commentid) {
                // 找到了
                data = hotComments.get(i);
                break;
            }
        }
        if (data == null) {
            return;
        }

        int num = data.getDissnum();
        if (isCancel) {
            num --;
        } else {
            num++;
        }
        data.setDissnum(num);
    }

    /**
     * Creates the list lazily, so the first add also makes getHotCommentSize and getListData start
     * counting hot entries.
     */
    public void addCommentHotData(CommentData commentData) {
        if (this.hotComments == null) {
            this.hotComments = new ArrayList<>();
        }
        this.hotComments.add(commentData);
    }

    /**
     * index is a position inside commentList, not in the combined list, so hot comments are not
     * counted.
     */
    public void addData(int index, CommentData data) {
        commentList.addData(index, data);
    }

    public void addListener(IMelnodexListListener listener) {
        commentList.addListener(listener);
    }

    public void forceRetrieveData() {
        commentList.forceRetrieveData();
    }

    public int getHotCommentSize() {
        if (this.hotComments == null) {
            return 0;
        } else {
            return this.hotComments.size();
        }
    }

    /**
     * Example: with 3 hot comments, index 2 returns hotComments item 2 and index 5 returns
     * commentList item 2.
     */
    public CommentData getListData(int index) {
        if (hotComments == null) {
            return commentList.getListData(index);
        }
        if (hotComments.size() > index) {
            // 热门评论
            return hotComments.get(index);
        } else {
            return commentList.getListData(index - hotComments.size());
        }
    }


    @Override
    protected byte[] getListContent(boolean isNew) {
        // CommentList is in the same package, so its protected fetch and parse methods can be
        // called from here.
        return commentList.getListContent(isNew);
    }

    public int getListID() {
        return commentList.getListID();
    }

    /**
     * Both parts are added so callers can read positions 0 to size-1 through getListData.
     */
    public int getListSize() {
        if (hotComments != null) {
            return commentList.getListSize() + hotComments.size();
        } else {
            return commentList.getListSize();
        }
    }

    public int getPageSize() {
        return commentList.getPageSize();
    }

    public boolean hasMoreData() {
        return commentList.hasMoreData();
    }

    public boolean isForceRetrieving() {
        return commentList.isForceRetrieving();
    }

    public boolean isRetrieving() {
        return commentList.isRetrieving();
    }

    /**
     * Undoes the two registrations made in the constructor, so update is no longer called for
     * these events.
     */
    public void onDestory() {
        EventManager.getInstance().unregisterEvent("event_comment_addpraisenum", this);
        EventManager.getInstance().unregisterEvent("event_comment_adddissnum", this);
    }

    @Override
    protected MyArrayList<CommentData> parseContent(InputStream inputStream) {
        return commentList.parseContent(inputStream);
    }


    public void readCache() {
        commentList.readCache();
    }

    public void removeAllListener() {
        commentList.removeAllListener();
    }

    public void removeListener(IMelnodexListListener listener) {
        commentList.removeListener(listener);
    }

    public void retrieveData() {
        commentList.retrieveData();
    }

    /**
     * Keeps the caller's list object itself, so later changes to it show in this list; null turns
     * the hot part off.
     */
    public void setCommentHotList(List<CommentData> comments) {
        this.hotComments = comments;
    }

    public void setListener(IMelnodexListListener listener) {
        commentList.setListener(listener);
    }

    public void setPageSize(int pagesize) {
        commentList.setPageSize(pagesize);
    }

    @Override
    public void update(Observable obj, EventInfo arg) {
        Bundle data = arg.getBundle();
        if (data == null) {
            return;
        }
        // A missing key gives -1, which matches only a commentList whose id is also -1.
        int listId = data.getInt("key_list_id", -1);
        // 如果这个事件不是由当前的commentList 发出的，则不处理
        if (listId != commentList.getListID()) {
            return;
        }
        // A missing cancel flag counts as a new vote, so the count goes up.
        boolean isCancel = data.getBoolean("key_praiseanddiss_cancel", false);
        if (arg.getEventName().equalsIgnoreCase("event_comment_addpraisenum")) {
            // A missing id gives -1, which the update methods ignore because they require a
            // positive id.
            int cid = data.getInt("key_praiseanddiss_id", -1);
            updatePraiseNum(cid, isCancel);
        } else if (arg.getEventName().equalsIgnoreCase("event_comment_adddissnum")) {
            int cid = data.getInt("key_praiseanddiss_id", -1);
            updateDissNum(cid, isCancel);
        }
    }
}
