/*
 * Fetches the combined original feed of pictures and videos in one request and hands the parsed
 * result to a single callback. getServiceData starts the work on the network executor. requestData
 * calls getOriginList synchronously, parses the bytes with OriginComplexParse and clears the new
 * flag on items already clicked. It then posts onDataReceived or onRequestFailed to the main
 * thread. isLoading blocks a second request until one of those two main-thread handlers resets it.
 */
package com.soldaren.wallpaper.list;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.common.utils.SPUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.data.parser.OriginComplexParse;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.OriginData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.io.ByteArrayInputStream;

/**
 * 原创推荐列表，包括图片和视频
 *
 */

public class OriginalList {
    private final int listId;
    /**
     * Set on the calling thread in getServiceData and cleared only on the main thread, after a
     * reply or a failure.
     */
    private boolean isLoading;
    /**
     * May be null; results are then dropped, but isLoading is still reset.
     */
    private OnServiceDataCallback callback;

    public interface OnServiceDataCallback {
        void error();
        void success(OriginData originData);
    }

    public OriginalList(int listId) {
        this.listId = listId;
    }

    private void requestData(boolean isNew) {
        // Always page 0 with type "all"; isNew is passed through to the data manager.
        ApiResponse response = AppDepend.Ins.provideDataManager().getOriginList(listId, 0, "all", isNew).execute();
        if (response == null || !response.isSucceed()) {
            AppExecutors.getInstance()
                    .mainThread()
                    .execute(() -> OriginalList.this.onRequestFailed());
        } else {
            // Parsing and preference reads run here, on the network thread, before anything
            // reaches the main thread.
            OriginData originData = OriginComplexParse.parse(IOUtils.convertStreamToString(new ByteArrayInputStream((byte[]) response.getData())));
            markNewItems(originData);

            AppExecutors.getInstance().mainThread().execute(() -> onDataReceived(originData, isNew));
        }
    }


    /**
     * A null parse result is reported as an error; the refresh toast is shown only for a
     * successful fresh load.
     */
    private void onDataReceived(OriginData originData, boolean isNew) {
        if (callback != null) {
            if (originData != null) {
                callback.success(originData);
                if (isNew) {
                    ToastUtils.showShort("刷新成功");
                }
            } else {
                callback.error();
            }
        }
        isLoading = false;
    }
    
    private void onRequestFailed() {
        if (callback != null) {
            callback.error();
        }
        isLoading = false;
    }

    /**
     * An item stays new only when the server flagged it and no click has been stored under its
     * key.
     */
    private void markNewItems(OriginData originData) {
        if (originData == null) {
            return;
        }

        MelnodexList<BaseData> list = originData.getPics();
        if (list != null && list.getListSize() > 0) {
            for (BaseData baseData : list.getData()) {
                if (baseData instanceof WallpaperData) {
                    // Example: the server flags item 5 as new, but a true value is stored under
                    // origin_list_click_90001_5, so isnew becomes false.
                    boolean isOldClicked = SPUtils.loadPrefBoolean(CommonUtils.getAppContext(), getOriginListClickKey(baseData.getDataid()), false);
                    ((WallpaperData) baseData).isnew = ((WallpaperData) baseData).isnew && !isOldClicked;
                }
            }
        }

        list = originData.getVideos();
        if (list != null && list.getListSize() > 0) {
            for (BaseData baseData : list.getData()) {
                if (baseData instanceof VideoData) {
                    // Videos keep isnew as an int: a server value of 1 with no stored click stays
                    // 1, and every other combination becomes 0.
                    boolean isOldClicked = SPUtils.loadPrefBoolean(CommonUtils.getAppContext(), getOriginListClickKey(baseData.getDataid()), false);
                    ((VideoData) baseData).isnew = ((VideoData) baseData).isnew == 1 && !isOldClicked ? 1 : 0;
                }
            }
        }
    }

    /**
     * Public and static, so the key can be built without an instance; the prefix does not depend
     * on listId.
     */
    public static String getOriginListClickKey(int dataId) {
        // 如：作品id=5 的点击key为
        // origin_list_click_90001_5
        return "origin_list_click_90001_" + dataId;
    }

    public void getServiceData(boolean isNew) {
        // A call made while a request is in flight is ignored, not queued.
        if (isLoading) {
            return;
        }
        
        isLoading = true;
        
        // Both media types are logged as page 0 because one request returns both.
        UmengEvent.logOriginalListLoadPage("pic", 0);
        UmengEvent.logOriginalListLoadPage("video", 0);

        AppExecutors.getInstance()
                .networkIO()
                .execute(() -> OriginalList.this.requestData(isNew));
    }
    
    /**
     * True from getServiceData until the main-thread handler runs.
     */
    public boolean isForceRetrieving() {
        return isLoading;
    }

    public void setServiceDataCallback(OnServiceDataCallback callback) {
        this.callback = callback;
    }
}
