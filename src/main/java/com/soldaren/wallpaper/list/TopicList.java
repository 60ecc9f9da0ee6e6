/*
 * Loads one topic list from the server and hands the result to a single registered callback.
 * getServiceData sets the busy flag and runs the request on the network executor. There it decodes
 * the bytes as UTF-8, parses them and clears the new flag on items already clicked. It then
 * switches to the main thread to call success or error and to clear the flag. Click records live
 * in shared preferences under keys built by getTopicListClickKey.
 */
package com.soldaren.wallpaper.list;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.utils.SPUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.data.parser.TopicDataParse;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.model.topic.TopicData;
import com.soldaren.wallpaper.utils.CommonUtils;

public class TopicList {
    private final int listId;
    /**
     * Sent to the server as the sort argument of every request; set it before calling
     * getServiceData.
     */
    private boolean listSort = true; // 列表排序参数
    /**
     * Set to true synchronously by getServiceData and set back to false only on the main thread
     * once that request finishes, whether it succeeds or fails.
     */
    private boolean forceRetrieving;// 是否正在刷新数据
    private OnServiceDataCallback serviceDataCallback;

    public TopicList(int listId) {
        this.listId = listId;
    }

    public void getServiceData(boolean refresh, boolean showSuccessMsg) {
        // Set before the background work starts, so isForceRetrieving reports true at once.
        forceRetrieving = true;
        AppExecutors.getInstance().networkIO().execute(() -> {
            ApiResponse<byte[]> response = AppDepend.Ins.provideDataManager().getTopicList(listId, "all", 0, listSort, refresh).execute();
            if (response == null || !response.isSucceed()) {
                AppExecutors.getInstance().mainThread().execute(() -> {
                    if (serviceDataCallback != null) {
                        serviceDataCallback.error();
                    }
                    forceRetrieving = false;
                });
            } else {
                // Parsing and marking run on the network thread; only the finished TopicData is
                // handed to the main thread.
                final TopicData topicData = TopicDataParse.parse(new String(response.getData(), java.nio.charset.StandardCharsets.UTF_8));
                // 根据点击记录更新新数据标记
                markNewItems(topicData);
                AppExecutors.getInstance().mainThread().execute(() -> {
                    if (serviceDataCallback != null) {
                        if (topicData != null) {
                            serviceDataCallback.success(topicData);
                            // The toast shows only after a successful forced refresh when the
                            // caller asked for it.
                            if (refresh && showSuccessMsg) {
                                ToastUtils.showShort("刷新成功");
                            }
                        } else {
                            serviceDataCallback.error();
                        }
                    }
                    // Cleared even when no callback is registered.
                    forceRetrieving = false;
                });
            }
        });
    }

    /**
     * 得到某个专辑列表下某个item的点击时使用的sp key
     *
     * @param dataId 对应item id
     * @return 点击时使用的sp key
     */
    public String getTopicListClickKey(int dataId) {
        // For example, listId 5 and dataId 42 give "topic_list_click_5_42".
        return "topic_list_click_" + listId + "_" + dataId;
    }

    public boolean isForceRetrieving() {
        return forceRetrieving;
    }

    public void setListSort(boolean listSort) {
        this.listSort = listSort;
    }

    public void setServiceDataCallback(OnServiceDataCallback serviceDataCallback) {
        this.serviceDataCallback = serviceDataCallback;
    }

    // 标记新的item（之前没有点过的）
    private void markNewItems(TopicData topicData) {
        if (topicData == null) {
            return;
        }
        // 处理图片数据
        MelnodexList picList = topicData.getPics();
        if (picList != null && picList.getListSize() > 0) {
            // Unchecked cast: the list data is treated as a MyArrayList of BaseData.
            MyArrayList<BaseData> picItems = (MyArrayList<BaseData>) picList.getData();
            for (BaseData item : picItems) {
                // Only WallpaperData entries are checked in the picture list; any other item type
                // is skipped.
                if (item instanceof WallpaperData) {
                    boolean readed = SPUtils.loadPrefBoolean(CommonUtils.getAppContext(), getTopicListClickKey(item.getDataid()), false);
                    WallpaperData data = (WallpaperData) item;
                    data.isnew = data.isnew && !readed;
                }
            }
        }

        // 处理视频数据
        MelnodexList videoList = topicData.getVideos();
        if (videoList != null && videoList.getListSize() > 0) {
            MyArrayList<BaseData> videoItems = (MyArrayList<BaseData>) videoList.getData();
            for (BaseData item : videoItems) {
                if (item instanceof VideoData) {
                    boolean readed = SPUtils.loadPrefBoolean(CommonUtils.getAppContext(), getTopicListClickKey(item.getDataid()), false);
                    VideoData data = (VideoData) item;
                    // Video items use an int flag, with 1 meaning new and any other value treated
                    // as not new, so the result is always 0 or 1.
                    data.isnew = ((data.isnew == 1) && !readed) ? 1 : 0;
                }
            }
        }
    }

    // 数据下载完成的回调
    public interface OnServiceDataCallback {
        /**
         * 获取数据成功
         *
         * @param topicData 专辑列表数据，不为空
         */
        void success(TopicData topicData);

        /**
         * Called when the request fails, the response is not successful, or parsing yields null.
         */
        void error();
    }
}
