/*
 * Wraps a caller-supplied list of wallpaper and video items as a fixed, single-page MelnodexList,
 * and can keep their praise, diss and comment counters in step with app-wide events. When built
 * with registerEvents true, the constructor subscribes this object to five EventManager events.
 * update filters those events by list id and routes each one to a counter method, which finds the
 * item by data id. onDestroy unsubscribes the same five events and, unless keep_data_destroy is
 * true, empties the shared list, so it must be called when the list is finished with. A selection
 * list with its limit and a loading-ad flag are only stored for callers.
 */
package com.soldaren.wallpaper.ui.local;

import android.os.Bundle;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.wallpaper.list.CommentList;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;

import java.io.InputStream;
import java.util.ArrayList;

public class TempMediaList extends MelnodexList<BaseData> implements Observer{
    /**
     * Held by reference, not copied, so the caller's list and this one are the same object;
     * clearing it in onDestroy empties the caller's list too.
     */
    private ArrayList<BaseData> dataList;
    /**
     * Fixed at construction; later additions to or removals from dataList do not change what
     * getListSize reports.
     */
    private int listSize;

    private ArrayList<BaseData> selectDatas;
    private int selectMaxSize;

    private boolean eventsRegistered = false;    // 是否要订阅互动的事件
    private boolean keepDataOnDestroy = true;
    private boolean showLoadingAd = false;

    /**
     * Defaults to no event subscription and to keeping the list contents on destroy.
     */
    public  TempMediaList(ArrayList<BaseData> basedata){
        this(basedata, false, true);
    }

    public  TempMediaList(ArrayList<BaseData> basedata, boolean registerEvents, boolean keep_data_destroy){
        super(999999991);
        dataList = basedata;
        listSize = basedata.size();
        eventsRegistered = registerEvents;
        keepDataOnDestroy = keep_data_destroy;

        // Each registration here has a matching unregisterEvent in onDestroy; adding an event name
        // means adding it in both places and handling it in update.
        if (eventsRegistered) {
            // 注册需要的事件
            EventManager.getInstance().registerEvent("event_pic_addpraisenum", 4, this);
            EventManager.getInstance().registerEvent("event_pic_adddissnum", 4, this);

            EventManager.getInstance().registerEvent("event_video_addpraisenum", 4, this);
            EventManager.getInstance().registerEvent("event_video_adddissnum", 4, this);

            EventManager.getInstance().registerEvent("event_comment_add", 4, this);
        }
    }

    @Override
    public int getListID() {
        // mID comes from the base class; update compares incoming key_list_id values against it,
        // so senders must tag their events with this id.
        return mID;
    }

    @Override
    public BaseData getListData(int position) {
        // Bounds are checked against the live list rather than listSize, so an out-of-range
        // position or a list released by onDestroy yields null instead of throwing.
        if (dataList == null || position < 0 || position >= dataList.size()) {
            return null;
        }
        return dataList.get(position);
    }

    @Override
    public int getListSize() {
        return listSize;
    }

    @Override
    public void forceRetrieveData() {

    }

    @Override
    protected byte[] getListContent(boolean off_line) {
        return new byte[0];
    }

    @Override
    protected MyArrayList<BaseData> parseContent(InputStream content_stream) {
        return null;
    }

    @Override
    public void retrieveData() {

    }

    @Override
    public boolean hasMoreData() {
        // All items are supplied through the constructor, so there is never a further page to
        // load.
        return false;
    }

    public ArrayList<BaseData> getSelectDatas() {
        return selectDatas;
    }

    public int getSelectMaxSize() {
        return selectMaxSize;
    }

    /**
     * Stores the caller's selection list by reference together with its limit; nothing here checks
     * the list against the limit, and getSelectDatas returns null until this is called.
     */
    public void setCurSelectDatas(ArrayList<BaseData> input_select_data, int _select_max_size) {
        selectDatas = input_select_data;
        selectMaxSize = _select_max_size;
    }

    public boolean isShowLoadingAd() {
        return showLoadingAd;
    }

    public void setShowLoadingAd(boolean show) {
        showLoadingAd = show;
    }

    /**
     * Without this call, an object built with registerEvents true is not unregistered from the
     * EventManager singleton.
     */
    public void onDestroy() {
        if (dataList != null) {
            // 不保留数据时清空并释放列表
            if (keepDataOnDestroy == false) {
                // The list is cleared before the field is nulled, and because the object is
                // shared, the caller's list is emptied as well.
                dataList.clear();
                dataList = null;
            }
        }
        if (eventsRegistered) {
            // 取消订阅的事件
            EventManager.getInstance().unregisterEvent("event_pic_addpraisenum", this);
            EventManager.getInstance().unregisterEvent("event_pic_adddissnum", this);

            EventManager.getInstance().unregisterEvent("event_video_addpraisenum", this);
            EventManager.getInstance().unregisterEvent("event_video_adddissnum", this);

            EventManager.getInstance().unregisterEvent("event_comment_add", this);
        }
    }

    private void increaseCommentNum(int data_id) {  // 添加评论后评论数加一
        // A data_id of zero or below is ignored, including the -1 that update uses when the key is
        // missing.
        if (dataList == null || dataList.size() <= 0 || data_id <= 0) {
            return;
        }

        BaseData wpInfo = null;
        // Linear scan; only the first item with a matching id is updated, so duplicate ids leave
        // later copies untouched.
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i) != null && dataList.get(i).getDataid() == data_id) {
                wpInfo = dataList.get(i);
                break;
            }
        }
        if(wpInfo == null) {
            return;
        }
        // Only VideoData and WallpaperData carry a comment counter here; any other BaseData
        // subtype is found but left unchanged.
        if(wpInfo instanceof VideoData) {
            ((VideoData)wpInfo).commentnum ++;
        } else if(wpInfo instanceof WallpaperData) {
            ((WallpaperData)wpInfo).commentnum ++;
        }
    }

    private void updatePraiseNum(int data_id, boolean isCancel) {
        if (dataList == null || dataList.size() <= 0 || data_id <= 0) {
            return;
        }

        BaseData bdData = null;
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i) != null && dataList.get(i).getDataid() == data_id) {
                bdData = dataList.get(i);
                break;
            }
        }
        if(bdData == null) {
            return;
        }
        // A cancel decrements and anything else increments, then the result is clamped at zero:
        // praisenum 0 with isCancel true gives -1, which is stored as 0, while 5 with isCancel
        // false gives 6.
        if(bdData instanceof VideoData) {
            int data = ((VideoData)bdData).praisenum;
            if(isCancel)
                data --;
            else
                data ++;
            ((VideoData)bdData).praisenum = Math.max(data, 0);
        } else if(bdData instanceof WallpaperData) {
            int data = ((WallpaperData)bdData).praisenum;
            if(isCancel)
                data --;
            else
                data ++;
            ((WallpaperData)bdData).praisenum = Math.max(data, 0);
        }
    }

    private void updateDissNum(int data_id, boolean isCancel) {
        if (dataList == null || dataList.size() <= 0 || data_id <= 0) {
            return;
        }

        BaseData bdData = null;
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i) != null && dataList.get(i).getDataid()== data_id) {
                bdData= dataList.get(i);
                break;
            }
        }
        if(bdData == null) {
            return;
        }
        // Same clamp as updatePraiseNum, applied to dissnum: 0 cancelled stays 0, and 3 added
        // becomes 4.
        if(bdData instanceof VideoData) {
            int data = ((VideoData)bdData).dissnum;
            if(isCancel)
                data --;
            else
                data ++;
            ((VideoData)bdData).dissnum = Math.max(data, 0);
        } else if(bdData instanceof WallpaperData) {
            int data = ((WallpaperData)bdData).dissnum;
            if(isCancel)
                data --;
            else
                data ++;
            ((WallpaperData)bdData).dissnum = Math.max(data, 0);
        }
    }

    @Override
    public void update(Observable obj, EventInfo info) {
        Bundle bundle = info.getBundle();
        // An event without a bundle carries no list id or item id, so it is dropped.
        if (bundle == null) {
            return;
        }
        int listId = bundle.getInt("key_list_id", -1);
        // Events for other lists are ignored; a missing key_list_id reads as -1 and matches only a
        // list whose id is -1.
        if (listId != mID) {
            return;
        }
        // Read once for both praise and diss events; a missing flag counts as an add, not a
        // cancel.
        boolean isCancel = info.getBundle().getBoolean("key_praiseanddiss_cancel", false);

        // Picture and video events share one handler because the counter methods dispatch on the
        // item's runtime type, not on the event name.
        if (info.getEventName().equalsIgnoreCase("event_pic_addpraisenum")
                || info.getEventName().equalsIgnoreCase("event_video_addpraisenum")) {
            int data_id = bundle.getInt("key_praiseanddiss_id", -1);
            updatePraiseNum(data_id, isCancel);
        } else if (info.getEventName().equalsIgnoreCase("event_pic_adddissnum")
                || info.getEventName().equalsIgnoreCase("event_video_adddissnum")) {
            int data_id = bundle.getInt("key_praiseanddiss_id", -1);
            updateDissNum(data_id, isCancel);
        } else if (info.getEventName().equalsIgnoreCase("event_comment_add")) {
            String comment_type = bundle.getString("key_comment_type");
            // Only picture and video comments bump a counter, with the type compared
            // case-insensitively against the enum names; a missing or other comment type is
            // ignored.
            if (comment_type != null && (comment_type.equalsIgnoreCase(CommentList.COMMENT_TYPE.PIC.name())
                    || comment_type.equalsIgnoreCase(CommentList.COMMENT_TYPE.VIDEO.name()))) {
                int data_id = bundle.getInt("key_comment_id", -1);
                increaseCommentNum(data_id);
            }
        }
    }
}
