/*
 * Keeps the items of a loaded list in step with praise, diss, comment and detail events posted
 * through EventManager. When built with registerEvent true, it subscribes to eight event names.
 * update drops events meant for other lists and sends the rest to one of four private helpers.
 * Each helper finds the first item with the matching data id, changes its counters in place, and
 * rewrites the whole list to mCache when a cache exists. Owners must call onDestroy to
 * unsubscribe, because the manager is handed this instance and only onDestroy removes it.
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
import com.soldaren.wallpaper.model.AlbumData;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.CommentData;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;

import java.util.ArrayList;
import java.util.List;

/**
 * 壁纸列表的基类，主要用来响应点赞、评论事件，需要在壁纸列表的onDestroy函数中调用该类的onDestroy函数。
 */

public abstract class BaseWallpaperList extends MelnodexList<BaseData> implements Observer {
    /**
     * Records whether the constructor subscribed, so onDestroy unregisters only what was
     * registered and does nothing for lists built with registerEvent false.
     */
    private boolean eventRegistered = false;    // 是否已经注册了观察者

    public BaseWallpaperList(int id, boolean registerEvent) {
        super(id);
        eventRegistered = registerEvent;

        if (registerEvent) {
            // All eight registrations pass the same value 4. These names must match the ones
            // removed in onDestroy and the ones compared in update. Otherwise events are missed or
            // the list stays subscribed.
            EventManager.getInstance().registerEvent("event_pic_addpraisenum", 4, this);
            EventManager.getInstance().registerEvent("event_pic_adddissnum", 4, this);
            EventManager.getInstance().registerEvent("event_video_addpraisenum", 4, this);
            EventManager.getInstance().registerEvent("event_video_adddissnum", 4, this);
            EventManager.getInstance().registerEvent("event_album_addpraisenum", 4, this);
            EventManager.getInstance().registerEvent("event_album_adddissnum", 4, this);
            EventManager.getInstance().registerEvent("event_comment_add", 4, this);

            EventManager.getInstance().registerEvent("event_update_res_detail", 4, this);
        }
    }

    /**
     * Handles a new comment on a video or wallpaper. The comment count rises by one, and the given
     * comment becomes the only hot comment, but only when the item has none yet. Example: an item
     * with commentnum 5 and one hot comment ends with commentnum 6 and the same hot comment. Items
     * of other types, unknown ids, and ids of zero or less leave the list unchanged.
     */
    private void addHotComment(int dataid, CommentData commentData) {
        if (mData == null || mData.size() <= 0 || dataid <= 0) {
            return;
        }
        BaseData baseData = null;
        // The linear search stops at the first match, so if two entries share a data id only the
        // earlier one is updated. The same search appears in each helper below.
        for (int i = 0; i < mData.size(); ++i) {
            if (mData.get(i) != null && mData.get(i).getDataid() == dataid) {
                baseData = mData.get(i);
                break;
            }
        }
        if (baseData == null) {
            return;
        }

        if (baseData instanceof VideoData) {
            VideoData video = (VideoData) baseData;
            video.commentnum++;
            // A null commentData still increments the count but leaves the hot comments as they
            // are.
            if (commentData != null && (video.hotcmt == null || video.hotcmt.size() == 0)) {
                List<CommentData> list = new ArrayList<>();
                list.add(commentData);
                video.hotcmt = list;
            }
            if (mCache != null) {
                // The whole list is rewritten, not just the changed item, so the cache matches
                // memory after each event.
                mCache.writeCache(mData);
            }
        } else if (baseData instanceof WallpaperData) {
            WallpaperData wallpaperData = (WallpaperData) baseData;
            wallpaperData.commentnum++;
            if (commentData != null && (wallpaperData.hotcmt == null || wallpaperData.hotcmt.size() == 0)) {
                List<CommentData> list = new ArrayList<>();
                list.add(commentData);
                wallpaperData.hotcmt = list;
            }
            if (mCache != null) {
                mCache.writeCache(mData);
            }
        }
    }

    // cancle为true时diss数减少，否则diss数增加，最小为0
    private void updateDissNum(int dataid, boolean cancle) {
        if (mData == null || mData.size() <= 0 || dataid <= 0) {
            return;
        }
        BaseData baseData = null;
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i) != null && mData.get(i).getDataid() == dataid) {
                baseData = mData.get(i);
                break;
            }
        }
        if (baseData == null) {
            return;
        }

        // Only VideoData and WallpaperData carry a diss count here. A matching AlbumData or other
        // entry falls through with no change and no cache write.
        if (baseData instanceof VideoData) {
            int dissnum = ((VideoData) baseData).dissnum;
            if (cancle) {
                dissnum--;
            } else {
                dissnum++;
            }
            ((VideoData) baseData).dissnum = Math.max(dissnum, 0);
            if (mCache != null) {
                mCache.writeCache(mData);
            }
        } else if (baseData instanceof WallpaperData) {
            int dissnum = ((WallpaperData) baseData).dissnum;
            if (cancle) {
                dissnum--;
            } else {
                dissnum++;
            }
            ((WallpaperData) baseData).dissnum = Math.max(dissnum, 0);
            if (mCache != null) {
                mCache.writeCache(mData);
            }
        }
    }

    // cancle为true时点赞数减少，否则点赞数增加，最小为0
    private void updatePraiseNum(int dataid, boolean cancle) {
        if (mData == null || mData.size() <= 0 || dataid <= 0) {
            return;
        }

        BaseData baseData = null;
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i) != null && mData.get(i).getDataid() == dataid) {
                baseData = mData.get(i);
                break;
            }
        }
        if (baseData == null) {
            return;
        }

        if (baseData instanceof VideoData) {
            int praisenum = ((VideoData) baseData).praisenum;
            if (cancle) {
                praisenum--;
            } else {
                praisenum++;
            }
            ((VideoData) baseData).praisenum = Math.max(praisenum, 0);
            if (mCache != null) {
                mCache.writeCache(mData);
            }
        } else if (baseData instanceof WallpaperData) {
            int praisenum = ((WallpaperData) baseData).praisenum;
            if (cancle) {
                praisenum--;
            } else {
                praisenum++;
            }
            ((WallpaperData) baseData).praisenum = Math.max(praisenum, 0);
            if (mCache != null) {
                mCache.writeCache(mData);
            }
        } else if (baseData instanceof AlbumData) {
            int praise = ((AlbumData) baseData).praise;
            if (cancle) {
                praise--;
            } else {
                praise++;
            }
            ((AlbumData) baseData).praise = Math.max(praise, 0);
            if (mCache != null) {
                mCache.writeCache(mData);
            }
        }
    }

    /**
     * Unlike the increment helpers, this copies absolute praise, diss, comment and share counts
     * from a detail record onto the matching video or wallpaper. It matches the record's id
     * against each entry's data id. data must be non-null, and update checks this before calling.
     */
    private void updateResDetail(MediaData data) {
        if (mData == null || mData.size() <= 0 || data.getId() <= 0) {
            return;
        }

        BaseData baseData = null;
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i) != null && mData.get(i).getDataid() == data.getId()) {
                baseData = mData.get(i);
                break;
            }
        }
        if (baseData == null) {
            return;
        }

        if (baseData instanceof VideoData) {
            VideoData video = (VideoData) baseData;
            video.praisenum = data.getPraise();
            video.dissnum = data.getDiss();
            video.commentnum = data.getComment();
            // Videos store shares in sharenum while wallpapers use share_count; both take the same
            // getShare value.
            video.sharenum = data.getShare();
            if (mCache != null) {
                mCache.writeCache(mData);
            }
        } else if (baseData instanceof WallpaperData) {
            WallpaperData wallpaperData = (WallpaperData) baseData;
            wallpaperData.praisenum = data.getPraise();
            wallpaperData.dissnum = data.getDiss();
            wallpaperData.commentnum = data.getComment();
            wallpaperData.share_count = data.getShare();
            if (mCache != null) {
                mCache.writeCache(mData);
            }
        }
    }

    /**
     * Removes the same eight subscriptions the constructor added. For a list built with
     * registerEvent false it does nothing.
     */
    public void onDestroy() {
        if (eventRegistered) {
            EventManager.getInstance().unregisterEvent("event_pic_addpraisenum", this);
            EventManager.getInstance().unregisterEvent("event_pic_adddissnum", this);
            EventManager.getInstance().unregisterEvent("event_video_addpraisenum", this);
            EventManager.getInstance().unregisterEvent("event_video_adddissnum", this);
            EventManager.getInstance().unregisterEvent("event_album_addpraisenum", this);
            EventManager.getInstance().unregisterEvent("event_album_adddissnum", this);
            EventManager.getInstance().unregisterEvent("event_comment_add", this);

            EventManager.getInstance().unregisterEvent("event_update_res_detail", this);
        }
    }

    @Override
    public void update(Observable observable, EventInfo info) {
        // Events without a bundle carry no list id and are dropped.
        Bundle bundle = info.getBundle();
        if (bundle == null) {
            return;
        }
        // A missing list id reads as -1, so an event only reaches the list whose mID equals the
        // posted id. For example, an event for list 12 is ignored by list 7.
        int listid = bundle.getInt("key_list_id", -1);
        if (listid != mID) {
            // 不是本列表的事件，不处理
            return;
        }

        // The cancel flag is read once and used by both the praise and diss branches. It defaults
        // to false, meaning an increase.
        boolean cancle = bundle.getBoolean("key_praiseanddiss_cancel", false);
        // Event names are compared ignoring case. Picture, video and album praise events all go to
        // the same helper, which picks the field from the item's runtime type rather than from the
        // event name.
        if (info.getEventName().equalsIgnoreCase("event_pic_addpraisenum")
                || info.getEventName().equalsIgnoreCase("event_video_addpraisenum")
                || info.getEventName().equalsIgnoreCase("event_album_addpraisenum")) {
            int dataid = bundle.getInt("key_praiseanddiss_id", -1);
            updatePraiseNum(dataid, cancle);
        } else if (info.getEventName().equalsIgnoreCase("event_pic_adddissnum")
                || info.getEventName().equalsIgnoreCase("event_video_adddissnum")
                || info.getEventName().equalsIgnoreCase("event_album_adddissnum")) {
            int dataid = bundle.getInt("key_praiseanddiss_id", -1);
            updateDissNum(dataid, cancle);
        } else if (info.getEventName().equalsIgnoreCase("event_comment_add")) {
            // Only comments whose type matches PIC or VIDEO by name, ignoring case, update the
            // list; other comment types are ignored.
            String pageType = bundle.getString("key_comment_type");
            if (pageType != null && (pageType.equalsIgnoreCase(CommentList.COMMENT_TYPE.PIC.name())
                    || pageType.equalsIgnoreCase(CommentList.COMMENT_TYPE.VIDEO.name()))) {
                int dataid = bundle.getInt("key_comment_id", -1);
                CommentData data = bundle.getParcelable("key_comment_preview_data");
                addHotComment(dataid, data);
            }
        } else if (info.getEventName().equalsIgnoreCase("event_update_res_detail")) {
            String pageType = bundle.getString("key_comment_type", null);
            if (pageType == null) {
                return;
            }
            // Unlike the comment branch, this lookup is case-sensitive, so the string must exactly
            // match a COMMENT_TYPE constant name.
            CommentList.COMMENT_TYPE commentType = CommentList.COMMENT_TYPE.valueOf(pageType);
            if (commentType == CommentList.COMMENT_TYPE.PIC || commentType == CommentList.COMMENT_TYPE.VIDEO) {
                MediaData data = bundle.getParcelable("key_data");
                if (data == null) {
                    return;
                }
                updateResDetail(data);
            }
        }
    }

}
