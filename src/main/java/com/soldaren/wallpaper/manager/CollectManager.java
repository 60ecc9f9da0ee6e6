/*
 * Keeps, for each resource kind (images, videos, posts and albums), the ordered list of collected
 * item ids, with the newest first. Each enum constant loads its ids from its own database helper
 * when the enum is initialised. Every add, remove or clear then follows the same order: update the
 * in-memory list, mirror the change into the matching wallpaper list when that list supports it,
 * optionally push it to CloudManager, queue the database write on the disk IO executor, and
 * broadcast a change event. The public mutators are synchronized on the constant, so the id list
 * and the attached list change together under one lock.
 */
package com.soldaren.wallpaper.manager;

import android.os.Bundle;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.data.db.GreenDaoManager;
import com.soldaren.wallpaper.data.db.greendao.helper.ICollectDbHelper;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.list.collect.CollectImageList;
import com.soldaren.wallpaper.list.collect.ICollectList;
import com.soldaren.wallpaper.model.BaseData;

import java.util.ArrayList;
import java.util.List;

/**
 * +--------------------------------
 * + 收藏管理器
 * +--------------------------------
 */
public enum CollectManager {
    PIC("image"),
    VIDEO("video"),
    POST("post"),
    ALBUM("album");

    public static final String KEY_COLLECT_LIST_CHANGE = "key_collect_list_change";
    /**
     * All methods treat this list as the source of truth for contains() and getSize(). Index 0
     * holds the most recently collected id.
     */
    private final List<Integer> mIdList = new ArrayList<>();
    private String mResType;
    /**
     * Stays NO_NEED_CLOUD only if the constructor's switch matches no type, and each of the four
     * constants sets it.
     */
    private CloudManager.LIST_TYPE mCloudType = CloudManager.LIST_TYPE.NO_NEED_CLOUD;
    private ICollectDbHelper mDbHelper;
    private ICollectList mCollectList;

    /**
     * Runs once per constant during enum initialisation, so the first use of any constant runs a
     * synchronous queryAll() on all four database helpers.
     */
    CollectManager(String resType) {
        mResType = resType;
        MelnodexList wallpaperList = null;
        switch (resType) {
            case "image":
                mCloudType = CloudManager.LIST_TYPE.PIC_LIST;
                mDbHelper = GreenDaoManager.getCollectImageDao();
                wallpaperList = WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST);
                break;
            case "video":
                mCloudType = CloudManager.LIST_TYPE.VIDEO_LIST;
                mDbHelper = GreenDaoManager.getCollectVideoDao();
                wallpaperList = WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_LIVEWALLPAPER_LIST);
                break;
            case "post":
                mCloudType = CloudManager.LIST_TYPE.POST_LIST;
                mDbHelper = GreenDaoManager.getCollectPostDao();
                wallpaperList = WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_FAVORATE_POST_LIST);
                break;
            case "album":
                mCloudType = CloudManager.LIST_TYPE.ALBUM_LIST;
                mDbHelper = GreenDaoManager.getCollectAlbumDao();
                wallpaperList = WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_ALBUM_LIST);
                break;
        }

        // Only lists that implement ICollectList are mirrored. Otherwise mCollectList stays null
        // and every mirror step is skipped.
        if (wallpaperList instanceof ICollectList) {
            mCollectList = (ICollectList) wallpaperList;
        }

        if (mDbHelper == null) {
            return;
        }

        List<Integer> allData = mDbHelper.queryAll();
        if (!ListUtils.isEmpty(allData)) {
            mIdList.addAll(allData);
        }
    }

    /**
     * 将资源插入list队列头部
     */
    private synchronized void insertIdAtFront(Integer dataId, boolean needCloud) {
        // dataId is unboxed here, so a null id throws. Negative ids are ignored with no side
        // effects.
        if (dataId < 0) {
            return;
        }

        if (mIdList != null) {
            mIdList.add(0, dataId);
        }

        if (needCloud) {
            List<Integer> list = new ArrayList<>();
            list.add(dataId);
            CloudManager.add(mCloudType, list);
        }

        // The memory list is already updated, so contains() sees the id at once even though the
        // row is written later on the disk thread.
        AppExecutors.getInstance().diskIO().execute(() -> insertIdToDb(dataId));

        notifyListChange();
    }

    private void insertIdToDb(Integer dataId) {
        if (mDbHelper != null) {
            mDbHelper.insert(dataId.intValue());
        }
    }

    private void insertBatchToDb(List<Integer> dataIds) {
        if (mDbHelper != null) {
            mDbHelper.insert(dataIds);
        }
    }

    private void insertIdsToDb(List<Integer> dataIdList) {
        if (mDbHelper != null) {
            mDbHelper.insert(dataIdList);
        }
    }

    private void clearDb() {
        if (mDbHelper != null) {
            mDbHelper.clear();
        }
    }

    private void removeIdFromDb(Integer dataId) {
        if (mDbHelper != null) {
            mDbHelper.remove(dataId.intValue());
        }
    }

    private void removeIdsFromDb(List<Integer> dataIdList) {
        if (mDbHelper != null) {
            mDbHelper.remove(dataIdList);
        }
    }

    public synchronized void add(BaseData data, boolean needCloud) {
        if (data == null) {
            return;
        }
        int dataId = data.getDataid();
        // Skips ids that are already collected, so repeated calls create no duplicates and repeat
        // no cloud or database writes.
        if (dataId < 0 || contains(dataId)) {
            return;
        }

        // The item goes into the attached list before insertIdAtFront fires the change event, so
        // listeners see both lists updated.
        if (mCollectList != null) {
            mCollectList.insert(data);
        }

        insertIdAtFront(dataId, needCloud);

    }

    public synchronized void clear(boolean needCloud) {
        if (mIdList != null) {
            mIdList.clear();
        }

        if (mCollectList != null) {
            mCollectList.clear();
        }

        if (needCloud) {
            CloudManager.clear(mCloudType);
        }

        // The method reference captures this constant, so only this type's table is cleared.
        AppExecutors.getInstance().diskIO().execute(this::clearDb);

        notifyListChange();
    }

    /**
     * Scans the ArrayList linearly, so the cost grows with the number of collected ids.
     */
    public synchronized boolean contains(Integer dataId) {
        if (mIdList != null) {
            return mIdList.contains(dataId);
        } else {
            return false;
        }
    }

    /**
     * Returns the internal list itself, not a copy. The caller sees later changes, and any change
     * it makes bypasses the database and the events.
     */
    public synchronized List<Integer> get() {
        return mIdList;
    }

    public synchronized int getSize() {
        if (mIdList != null) {
            return mIdList.size();
        } else {
            return 0;
        }
    }

    /**
     * Only the image type acts here. When the user image list holds fewer than 4 items but more
     * ids are collected, a fresh fetch is forced. Example: a list size of 2 with 5 ids gives 2 < 4
     * and 5 > 2, so it fetches; a list size of 4 never fetches.
     */
    public void loadFirstPage() {
        if (StringUtils.equalsIgnoreCase("image", mResType)) {
            MelnodexList list = WallpaperListManager.getInstance()
                                              .getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST);
            if (list instanceof CollectImageList) {
                if (list.getListSize() < 4 && getSize() > list.getListSize()) {
                    list.forceRetrieveData();
                }
            }
        } else if (StringUtils.equalsIgnoreCase("video", mResType)) {
        }
    }

    /**
     * This is called from the synchronized mutators, so the event is sent while the lock is still
     * held. The bundle carries the type string, such as "image", under KEY_COLLECT_LIST_CHANGE.
     */
    public void notifyListChange() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_COLLECT_LIST_CHANGE, mResType);
        EventManager.getInstance().sendEvent("event_collect_list_change", bundle);

        loadFirstPage();
    }

    public synchronized void remove(Integer dataId, boolean needCloud) {
        if (dataId < 0) {
            return;
        }

        if (mIdList != null) {
            // dataId is an Integer, so this calls remove(Object) and deletes by value; an int
            // would remove by index.
            mIdList.remove(dataId);
        }

        if (mCollectList != null) {
            mCollectList.remove(dataId);
        }

        if (needCloud) {
            List<Integer> list = new ArrayList<>();
            list.add(dataId);
            CloudManager.remove(mCloudType, list);
        }

        AppExecutors.getInstance().diskIO().execute(() -> removeIdFromDb(dataId));

        notifyListChange();
    }

    public synchronized void add(List<BaseData> list, boolean needCloud) {
        if (list == null || list.size() == 0) {
            return;
        }

        List<Integer> idList = new ArrayList<>();
        for (BaseData data : list) {
            // Unlike the single-item add, this skips ids of zero as well as negative ones.
            if (data == null || data.getDataid() <= 0 || contains(data.getDataid())) {
                continue;
            }
            if (mCollectList != null) {
                mCollectList.insert(data);
            }
            idList.add(data.getDataid());
        }
        if (idList.size() == 0) {
            return; // 全是已经收藏过的
        }
        if (mIdList != null) {
            // The batch keeps its input order at the front. Example: existing ids [7, 3] and input
            // ids [5, 3, 9] give idList [5, 9] and a final list of [5, 9, 7, 3].
            mIdList.addAll(0, idList);
        }

        if (needCloud) {
            CloudManager.add(mCloudType, idList);
        }

        AppExecutors.getInstance().diskIO().execute(() -> insertBatchToDb(idList));

        notifyListChange();
    }

    public synchronized void remove(List<Integer> dataIdList, boolean needCloud) {
        if (mIdList != null) {
            // Removes every occurrence of each given id by value.
            mIdList.removeAll(dataIdList);
        }

        if (mCollectList != null) {
            mCollectList.remove(dataIdList);
        }

        if (needCloud) {
            CloudManager.remove(mCloudType, dataIdList);
        }

        AppExecutors.getInstance().diskIO().execute(() -> removeIdsFromDb(dataIdList));

        notifyListChange();
    }

    /**
     * Prepends the ids as given, with no filtering and no cloud sync, and empties the attached
     * list instead of inserting items into it.
     */
    public synchronized void add(List<Integer> dataIdList) {
        if (mIdList != null) {
            mIdList.addAll(0, dataIdList);
        }

        if (mCollectList != null) {
            mCollectList.clear();
        }

        AppExecutors.getInstance().diskIO().execute(() -> insertIdsToDb(dataIdList));

        notifyListChange();
    }
}
