package com.soldaren.wallpaper.ui.category.presenter;

import com.soldaren.common.duoduolist.IMelnodexListListener;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.wallpaper.model.CategoryListData;

/**
 * Loads one label of a category: its topic, album, picture and video sections, each through its
 * own list, and delivers them together on the main thread through OnServiceDataCallback once every
 * section has answered.
 */
public class CategoryListPresenter {
    private final int classId;
    private final int labelId;
    private final boolean isSortTypeNew;
    private OnServiceDataCallback serviceDataCallback;
    private boolean retrieving;
    /**
     * The load in flight. An answer from an older load (or after onDestroy) no longer matches and
     * is dropped.
     */
    private CategoryListData loadingData;

    public CategoryListPresenter(int classId, int labelId, boolean isSortTypeNew) {
        this.classId = classId;
        this.labelId = labelId;
        this.isSortTypeNew = isSortTypeNew;
    }

    /**
     * A refresh skips the cache; otherwise each section reads its cache while it is valid.
     */
    public void getServiceData(boolean isRefresh) {
        retrieving = true;
        final CategoryListData data = new CategoryListData(classId, labelId, isSortTypeNew);
        loadingData = data;

        final MelnodexList[] lists = {data.topicList, data.albumList, data.imageList, data.videoList};
        final int[] pending = {lists.length};
        final boolean[] anySucceed = {false};
        for (MelnodexList list : lists) {
            list.addListener(new IMelnodexListListener() {
                private boolean answered;

                @Override
                public void onListUpdate(MelnodexList l, int what) {
                    // Only the first answer counts; later load-more answers belong to the page.
                    if (answered || what == MelnodexList.MESSAGE_BEGIN_LOAD_LIST) {
                        return;
                    }
                    answered = true;
                    if (what == MelnodexList.MESSAGE_SUCCESS_RETRIEVE_DATA) {
                        anySucceed[0] = true;
                    }
                    pending[0]--;
                    if (pending[0] == 0 && loadingData == data) {
                        dispatchResult(data, anySucceed[0]);
                    }
                }
            });
            if (isRefresh) {
                list.forceRetrieveData();
            } else {
                list.retrieveData();
            }
        }
    }

    private void dispatchResult(CategoryListData data, boolean succeed) {
        loadingData = null;
        // Cleared before the callback, so the page sees the load as finished.
        retrieving = false;
        if (serviceDataCallback != null) {
            if (succeed) {
                serviceDataCallback.success(data);
            } else {
                serviceDataCallback.error();
            }
        }
    }

    /**
     * @return 数据是否处于刷新中
     */
    public boolean isForceRetrieving() {
        return retrieving;
    }

    public void setServiceDataCallback(OnServiceDataCallback serviceDataCallback) {
        this.serviceDataCallback = serviceDataCallback;
    }

    /**
     * Drops the load in flight; its answers are ignored.
     */
    public void onDestroy() {
        loadingData = null;
        retrieving = false;
    }

    public interface OnServiceDataCallback {
        void success(CategoryListData data);

        void error();
    }
}
