/*
 * Loads the user's medal detail on the network executor and publishes it on the main thread
 * through LiveData. It derives from that value a cached flattened list of every medal and, for the
 * wear popup, a list of owned medals with worn ones first. Each new load clears the cache so it is
 * rebuilt from the fresh value. mCheckMedalCount is shared state: getGotMedalDataList sets it and
 * the fragment's click listener changes it. wearMedal sends the chosen ids and signals success
 * through a second LiveData and an app event.
 */
package com.soldaren.wallpaper.ui.medal;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.Call;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.ui.base.BaseViewModel;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.manager.UserDataManager;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.medal.MedalData;
import com.soldaren.wallpaper.model.medal.MedalDetailData;
import com.soldaren.wallpaper.model.medal.MedalListData;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserMedalListViewModel extends BaseViewModel {
    /**
     * Maps medal id to a position in which every section entry, even a null or empty one, takes
     * one slot ahead of its medals. For sections A{1, 2} and B{3}, the map is {1:1, 2:2, 3:4}.
     */
    public HashMap<Integer, Integer> mAllMedalPosMap;
    private MutableLiveData<MedalDetailData> userMedalLiveData;
    private MutableLiveData<Void> wearSuccessLiveData;
    private List<MedalData> allMedalDataList;
    private List<MedalData> gotMedalDataList;
    /**
     * Kept so onCleared can cancel a request that is still running.
     */
    private Call<String> medalCall;
    /**
     * Number of medals checked in the wear popup. Set to the worn count by getGotMedalDataList,
     * then changed by the fragment's MedalCheckClickListener.
     */
    public int mCheckMedalCount;


    public UserMedalListViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Runs on the network executor and blocks on execute. Each outcome is posted to the main
     * thread because LiveData.setValue and the view-state calls must run there.
     */
    private void requestUserMedal() {
        medalCall = AppDepend.Ins.provideDataManager().getUserMedal();
        ApiResponse<String> userMedalResponse = medalCall.execute();
        if (userMedalResponse != null && userMedalResponse.isSucceed()) {
            MedalDetailData detailData = GsonUtils.jsonToBean(userMedalResponse.getData(), MedalDetailData.class);
            if (detailData != null) {
                AppExecutors.getInstance().mainThread().execute(() -> onMedalDataLoaded(detailData));
            } else {
                // A successful response that fails to parse shows the failed view without a toast.
                AppExecutors.getInstance().mainThread().execute(this::showFailedView);
            }

        } else {
            AppExecutors.getInstance().mainThread().execute(() -> onMedalRequestFailed(userMedalResponse));
        }

    }

    private void onMedalDataLoaded(MedalDetailData detailData) {
        // The caches are cleared before setValue, because setValue notifies active observers at
        // once and they read getAllMedalDataList.
        allMedalDataList = null;
        mAllMedalPosMap = null;
        getUserMedalLiveData().setValue(detailData);
        showContentView();
        // Copies the owned-medal count into the logged-in user's data and broadcasts an event so
        // other screens can refresh.
        UserData userData = WallpaperLoginUtils.getInstance().getUserData();
        if (userData != null && userData.getUserMedalData() != null) {
            userData.getUserMedalData().setTotalCount(detailData.getGetMedalCount());
            EventManager.getInstance().sendEvent("event_update_user_medal_info");
        }


    }

    private void onMedalRequestFailed(ApiResponse<String> userMedalResponse) {
        showFailedView();
        if (userMedalResponse != null) {
            toast(userMedalResponse.getPrompt());
        }
    }

    /**
     * Built from the current LiveData value and cached. Each new load or onCleared drops it so it
     * is rebuilt. Returns null before the first load, and an empty list, with the position
     * map left null, when there are no sections.
     */
    public List<MedalData> getAllMedalDataList() {
        if (allMedalDataList != null) {
            return allMedalDataList;
        }
        MedalDetailData medalDetailData = getUserMedalLiveData().getValue();
        if (medalDetailData == null) {
            return allMedalDataList;
        }
        allMedalDataList = new ArrayList<>();
        ArrayList<MedalListData> medalListData = medalDetailData.getMedalList();
        if (ListUtils.isEmpty(medalListData)) {
            return allMedalDataList;
        }
        int position = 0;
        mAllMedalPosMap = new HashMap<>();

        for (MedalListData medalListDatum : medalListData) {
            // Counts the section's slot before its null and empty checks, so skipped sections
            // still move later positions.
            ++position;
            if (medalListDatum == null) {
                continue;
            }
            ArrayList<MedalData> mMedalDatumList = medalListDatum.getMedalList();
            if (ListUtils.isEmpty(mMedalDatumList)) {
                continue;
            }
            for (MedalData medalData : mMedalDatumList) {
                if (medalData != null) {
                    allMedalDataList.add(medalData);
                    mAllMedalPosMap.put(medalData.getId(), position);
                    ++position;
                }
            }

        }

        return allMedalDataList;
    }


    /**
     * Returns owned medals with worn ones first and sets each checked flag to match the worn set.
     * For owned ids [1, 2, 3] and worn ids {3}, it returns [3, 1, 2], checks only 3, and sets the
     * count to 1. Worn ids that match no owned medal are not counted. Returns null before the
     * first load.
     */
    public List<MedalData> getGotMedalDataList() {
        // 刷新 mCheckMedalCount
        mCheckMedalCount = 0;
        if (getAllMedalDataList() == null) {
            return null;
        }

        List<MedalData> wearMedalDataList = WallpaperLoginUtils.getInstance().getWearMedalData();
        Set<Integer> wearIds = new HashSet<>();
        if (wearMedalDataList != null) {
            for (MedalData medalData : wearMedalDataList) {
                if (medalData != null) {
                    wearIds.add(medalData.getId());
                }
            }
        }

        gotMedalDataList = new ArrayList<>();
        List<MedalData> checkMedalList = new ArrayList<>();
        for (MedalData medalData : allMedalDataList) {
            if (medalData != null && medalData.isGot()) {
                if (wearIds.contains(medalData.getId())) {
                    // These flags are set on the same MedalData objects held in the flattened
                    // list, so the grid and the popup see the same state.
                    medalData.setChecked(true);
                    checkMedalList.add(medalData);
                } else {
                    medalData.setChecked(false);
                    gotMedalDataList.add(medalData);
                }
            }
        }

        mCheckMedalCount = checkMedalList.size();
        // Worn medals are put at the front in their flattened-list order, and the other owned
        // medals follow.
        gotMedalDataList.addAll(0, checkMedalList);

        return gotMedalDataList;
    }

    /**
     * A swipe refresh skips the loading view; either way the request runs on the network executor.
     */
    public void getServiceData(boolean swipeRefresh) {
        if (!swipeRefresh) {
            showLoadingView();
        }
        AppExecutors.getInstance().networkIO().execute(() -> requestUserMedal());
    }

    public MutableLiveData<MedalDetailData> getUserMedalLiveData() {
        if (userMedalLiveData == null) {
            userMedalLiveData = new MutableLiveData<>();
        }
        return userMedalLiveData;
    }

    public MutableLiveData<Void> getWearSuccessLiveData() {
        if (wearSuccessLiveData == null) {
            wearSuccessLiveData = new MutableLiveData<>();
        }
        return wearSuccessLiveData;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Cancels any request still running and drops the cached lists and map.
        if (medalCall != null) {
            medalCall.cancel();
            medalCall = null;
        }

        if (allMedalDataList != null) {
            allMedalDataList.clear();
            allMedalDataList = null;
        }

        if (gotMedalDataList != null) {
            gotMedalDataList.clear();
            gotMedalDataList = null;
        }

        if (mAllMedalPosMap != null) {
            mAllMedalPosMap.clear();
            mAllMedalPosMap = null;
        }
    }

    /**
     * Shows a progress dialog and sends the ids of the non-null medals. An empty list is still
     * sent, and on success it shows a different toast from a list that has medals.
     */
    public void wearMedal(List<MedalData> checkMedalData) {
        showDialog("请稍后...");
        List<Integer> idList = new ArrayList<>();
        if (checkMedalData != null) {
            for (MedalData medalData : checkMedalData) {
                if (medalData != null) {
                    idList.add(medalData.getId());
                }
            }
        }
        AppDepend.Ins.provideDataManager().wearMedal(idList).enqueue(new HttpCallback<Void>() {
            @Override
            public void onFail(String desc, int code) {
                if (!StringUtils.isEmpty(desc)) {
                    ToastUtils.showShortCenter(desc);
                } else {
                    ToastUtils.showShortCenter("请求失败");
                }
                dismissDialog();
            }

            @Override
            public void onSuccess(ApiResponse<Void> response) {
                UmengEvent.logUserMedalWear(checkMedalData);
                UserDataManager.updateUserWearMedal(checkMedalData);
                ToastUtils.showShortCenter(!ListUtils.isEmpty(idList) ? "佩戴成功" : "操作成功");

                // Only the notification matters, so null is posted; the fragment's observer closes
                // the wear popup.
                getWearSuccessLiveData().setValue(null);
                EventManager.getInstance().sendEvent("event_user_wear_medal_change");
                dismissDialog();
            }
        });
    }
}
