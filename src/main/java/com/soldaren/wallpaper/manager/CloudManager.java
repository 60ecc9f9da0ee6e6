/*
 * Keeps the user's local collections of pictures, videos, posts and albums in step with a cloud
 * copy. `mergeLocalCloud` starts a worker thread that, for each requested type, fetches the cloud
 * ids with a blocking request. It then adds cloud-only ids to the matching `CollectManager` and
 * uploads local-only ids, producing a two-way union, before preloading the first page. Listener
 * callbacks are posted to the UI thread. `add`, `remove` and `clear` fire asynchronous requests
 * only for a logged-in user and a type other than `NO_NEED_CLOUD`.
 */
package com.soldaren.wallpaper.manager;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.CloudData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CloudManager {

    public interface MergeLocalCloudListener {
        void onMergeStart();

        void onMergeFinish();

        void onMergeOnceStart();

        void onMergeOnceProgress(LIST_TYPE listType, int step, int total);

        void onMergeOnceFinish();
    }

    public enum LIST_TYPE {
        PIC_LIST, VIDEO_LIST, POST_LIST, ALBUM_LIST,
        UPLOAD_LIST,
        NO_NEED_CLOUD
    }

    /**
     * Makes blocking network calls on the calling thread, which `mergeLocalCloud` runs on its
     * worker thread. `UPLOAD_LIST` and `NO_NEED_CLOUD` map to no manager, so they only send start
     * and finish.
     */
    private static void mergeOnceWithLocal(LIST_TYPE listType, MergeLocalCloudListener listener) {
        if (listener != null) {
            CommonUtils.runOnUiThread(listener::onMergeOnceStart);
        }

        // 预先排除不需要更新的类型
        CollectManager collectManager = null;
        if (listType == LIST_TYPE.PIC_LIST) {
            collectManager = CollectManager.PIC;
        } else if (listType == LIST_TYPE.ALBUM_LIST) {
            collectManager = CollectManager.ALBUM;
        } else if (listType == LIST_TYPE.VIDEO_LIST) {
            collectManager = CollectManager.VIDEO;
        } else if (listType == LIST_TYPE.POST_LIST) {
            collectManager = CollectManager.POST;
        }
        if (collectManager == null) {
            if (listener != null) {
                CommonUtils.runOnUiThread(listener::onMergeOnceFinish);
            }
            return;
        }
        // 做并集
        List<Integer> localCollects = collectManager.get();
        List<Integer> cloudCollects = getCloudList(listType);
        // A failed cloud fetch ends the merge without uploading any local ids.
        if (cloudCollects == null) {
            if (listener != null) {
                CommonUtils.runOnUiThread(listener::onMergeOnceFinish);
            }
            return;
        }

        // Sets make the membership checks constant-time. The loops still walk the original lists.
        Set<Integer> localSet = new HashSet<>(localCollects);
        Set<Integer> cloudSet = new HashSet<>(cloudCollects);

        // 添加本地没有的收藏
        List<Integer> localAdds = new ArrayList<>();
        // Ids <= 0 are skipped in both directions. Example: local [1,2] and cloud [2,3,0] give
        // `localAdds` [3] and `cloudAdds` [1].
        for (int i = 0; i < cloudCollects.size(); i++) {
            int resId = cloudCollects.get(i);
            if (resId <= 0) {
                continue;
            }
            if (localSet.contains(resId)) {
                continue;
            }
            localAdds.add(resId);
        }

        if (!ListUtils.isEmpty(localAdds)) {
            collectManager.add(localAdds);
        }

        // 添加云端没有的收藏
        List<Integer> cloudAdds = new ArrayList<>();
        for (int i = 0; i < localCollects.size(); i++) {
            int resId = localCollects.get(i);
            if (resId <= 0) {
                continue;
            }
            if (cloudSet.contains(resId)) {
                continue;
            }
            cloudAdds.add(resId);
        }

        if (!ListUtils.isEmpty(cloudAdds)) {
            // Blocking upload: the finish callback is posted only after it returns, and the
            // response is not inspected.
            AppDepend.Ins.provideDataManager().cloudAdd(listType, cloudAdds).execute();
        }

        if (listener != null) {
            CommonUtils.runOnUiThread(listener::onMergeOnceFinish);
        }
    }

    /**
     * Returns null for empty data, unparsable JSON or a failure flag. A successful response with
     * an empty id list is returned as is and is not treated as failure.
     */
    private static List<Integer> getCloudList(LIST_TYPE listType) {
        ApiResponse<String> response = AppDepend.Ins.provideDataManager().cloudGet(listType).execute();
        String data = response.getData();
        if (StringUtils.isEmpty(data)) {
            return null;
        }
        CloudData cloudData = GsonUtils.jsonToBean(data, CloudData.class);
        if (cloudData != null && cloudData.isSuccess()) {
            List<Integer> idList = cloudData.getData();
            return idList;
        }
        return null;
    }

    public static void clear(LIST_TYPE listType) {
        if (listType == LIST_TYPE.NO_NEED_CLOUD) {
            return;
        }
        if (!WallpaperLoginUtils.getInstance().isLogin()) {
            return;
        }
        // Passes a null callback, so the result of the request is not observed.
        AppDepend.Ins.provideDataManager().cloudClear(listType).enqueue(null);
    }

    public static void add(LIST_TYPE listType, List<Integer> idList) {
        if (listType == LIST_TYPE.NO_NEED_CLOUD) {
            return;
        }
        if (!WallpaperLoginUtils.getInstance().isLogin()) {
            return;
        }
        if (ListUtils.isEmpty(idList)) {
            return;
        }
		AppDepend.Ins.provideDataManager().cloudAdd(listType, idList).enqueue(null);
    }

    public static void remove(LIST_TYPE listType, List<Integer> idList) {
        if (listType == LIST_TYPE.NO_NEED_CLOUD) {
            return;
        }
        if (!WallpaperLoginUtils.getInstance().isLogin()) {
            return;
        }
        if (ListUtils.isEmpty(idList)) {
            return;
        }
        AppDepend.Ins.provideDataManager().cloudRemove(listType, idList).enqueue(null);
    }

    /**
     * When logged out, `onMergeFinish` runs synchronously on the caller's thread without
     * `onMergeStart`. PIC and VIDEO are then preloaded whatever types were passed. When logged in,
     * types are merged and preloaded one at a time, in the order given.
     */
    public static void mergeLocalCloud(MergeLocalCloudListener listener, LIST_TYPE... listType) {
        if (!WallpaperLoginUtils.getInstance().isLogin()) {
            if (listener != null) {
                listener.onMergeFinish();
            }
            // 初始化列表
            preloadListData(LIST_TYPE.PIC_LIST, LIST_TYPE.VIDEO_LIST);
            return;
        }
        new Thread(() -> {
            if (listener != null) {
                CommonUtils.runOnUiThread(listener::onMergeStart);
            }
            for (LIST_TYPE type : listType) {
                mergeOnceWithLocal(type, listener);
                preloadListData(type);
            }
            if (listener != null) {
                CommonUtils.runOnUiThread(listener::onMergeFinish);
            }
        }).start();
    }

    /**
     * Only PIC and VIDEO have a first page to load. Every other type is passed over.
     */
    public static void preloadListData(LIST_TYPE... listType) {
        for (LIST_TYPE type : listType) {
            if (type == LIST_TYPE.PIC_LIST) {
                CollectManager.PIC.loadFirstPage();
            } else if (type == LIST_TYPE.VIDEO_LIST) {
                CollectManager.VIDEO.loadFirstPage();
            }
        }
    }
}
