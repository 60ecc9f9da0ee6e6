/*
 * Loads one topic's list off the main thread and reports it to a single callback on the main
 * thread. getServiceData sets the retrieving flag and queues fetchTopicList on the network
 * executor. That method runs the request synchronously, parses the response bytes into
 * TopicListData and clears the new marker on items already clicked. The result then goes to
 * dispatchResult, or a failed response to notifyError; both are posted to the main thread and both
 * clear the retrieving flag. The callback and sort order are read when the fetch runs, so set them
 * before calling getServiceData.
 */
package com.soldaren.wallpaper.ui.topic.presenter;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.common.utils.SPUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.data.parser.TopicListParse;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.model.topic.TopicListData;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.io.ByteArrayInputStream;

public class TopicListPresenter {
    /**
     * Fixed at construction; used in the request and in every click key.
     */
    private final int topicId;
    private OnServiceDataCallback serviceDataCallback;
    /**
     * True from getServiceData until the main-thread result or error handler has run.
     */
    private boolean retrieving;
    /**
     * Passed both to the request and to the parser; a change takes effect on the next fetch.
     */
    private boolean listSort = true;

    public TopicListPresenter(int id) {
        topicId = id;
    }

    /**
     * Runs on the network executor; execute() blocks this thread until the response returns.
     */
    private void fetchTopicList(boolean isRefresh, boolean showSuccess) {
        ApiResponse response = AppDepend.Ins.provideDataManager()
                .getTopicList(topicId, "all", 0, listSort, isRefresh).execute();
        if (response != null && response.isSucceed()) {
            // The raw byte array becomes a string before parsing; a null parse result is reported
            // as an error later by dispatchResult.
            TopicListData data = TopicListParse.parse(IOUtils.convertStreamToString(new ByteArrayInputStream((byte[]) response.getData())), topicId, listSort);
            // Done here, off the main thread, because each item needs a preference lookup.
            markClickedItems(data);
            AppExecutors.getInstance().mainThread().execute(() -> dispatchResult(data, isRefresh, showSuccess));
        } else {
            AppExecutors.getInstance().mainThread().execute(() -> notifyError());
        }
    }

    /**
     * Runs on the main thread. With no callback set the result is dropped, but retrieving is still
     * reset so isForceRetrieving reports false again.
     */
    private void dispatchResult(TopicListData topicListData, boolean isRefresh, boolean showSuccess) {
        if (serviceDataCallback != null) {
            if (topicListData != null) {
                serviceDataCallback.success(topicListData);
                // The toast appears only for a refresh that the caller asked to confirm.
                if (isRefresh && showSuccess) {
                    ToastUtils.showShort("刷新成功");
                }
            } else {
                serviceDataCallback.error();
            }
        }
        retrieving = false;
    }

    private void notifyError() {
        if (serviceDataCallback != null) {
            serviceDataCallback.error();
        }
        retrieving = false;
    }

    /**
     * An item keeps its new marker only if it already had one and no click flag is stored under
     * its key.
     */
    private void markClickedItems(TopicListData data) {
        if (data == null) {
            return;
        }
        MelnodexList pics = data.getPics();
        if (pics != null && pics.getListSize() > 0) {
            for (BaseData baseData : (MyArrayList<BaseData>) pics.getData()) {
                if (baseData instanceof WallpaperData) {
                    boolean isClick = SPUtils.loadPrefBoolean(CommonUtils.getAppContext(), getTopicListClickKey(baseData.getDataid()), false);
                    WallpaperData wallpaperData = (WallpaperData) baseData;
                    // Example: isnew true with a stored flag gives false; isnew false stays false
                    // whatever the flag.
                    wallpaperData.isnew = wallpaperData.isnew && !isClick;
                }
            }
        }

        MelnodexList videos = data.getVideos();
        if (videos != null && videos.getListSize() > 0) {
            for (BaseData baseData : (MyArrayList<BaseData>) videos.getData()) {
                if (baseData instanceof VideoData) {
                    boolean isClick = SPUtils.loadPrefBoolean(CommonUtils.getAppContext(), getTopicListClickKey(baseData.getDataid()), false);
                    VideoData newWallpaperData = (VideoData) baseData;
                    // Video items use an int marker: only a value of 1 with no stored click stays
                    // 1; any other value, or a stored click, becomes 0.
                    newWallpaperData.isnew = (newWallpaperData.isnew == 1 && !isClick) ? 1 : 0;
                }
            }
        }
    }

    public void getServiceData(boolean isRefresh, boolean showSuccess) {
        retrieving = true;
        AppExecutors.getInstance().networkIO().execute(() -> fetchTopicList(isRefresh, showSuccess));
    }

    /**
     * Example: topicId 12 and dataid 345 give "topic_list_click_12_345", so the same item in two
     * topics has separate flags.
     */
    public String getTopicListClickKey(int dataid) {
        return "topic_list_click_" + topicId + "_" + dataid;
    }

    /**
     * @return 数据是否处于刷新中
     */
    public boolean isForceRetrieving() {
        return retrieving;
    }

    public void setListSort(boolean listSort) {
        this.listSort = listSort;
    }

    public void setServiceDataCallback(OnServiceDataCallback serviceDataCallback) {
        this.serviceDataCallback = serviceDataCallback;
    }

    public interface OnServiceDataCallback {
        void success(TopicListData data);

        void error();
    }
}
