/*
 * Holds the state for a pager of medals: the medal list, one MedalShowFragment per non-null medal,
 * the selected position and the medal at that position. setMedalDataList builds the fragments.
 * setPosition followed by updateCurrentMedalData refreshes the current medal.
 * getOnePromotionsTaskReward claims a medal's reward from the server; on success it marks the
 * medal earned and signals observers through rewardLiveData. onCleared drops all of this state.
 */
package com.soldaren.wallpaper.ui.medal;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;

import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.ui.base.BaseViewModel;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.medal.MedalData;
import com.soldaren.wallpaper.user.UserSysMessageFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 勋章展示viewModel
 */
public class MedalShowViewModel extends BaseViewModel {
    private int position;
    private MedalData currentMedalData;
    private List<MedalData> medalDataList;
    /**
     * Null medals get no fragment, so when nulls are present this list is shorter than
     * medalDataList and page indexes no longer match medal indexes.
     */
    private List<Fragment> fragmentDataList;

    /**
     * Carries no value; each setValue(null) only signals that a reward was claimed.
     */
    private MutableLiveData<Void> rewardLiveData;

    public MedalShowViewModel(@NonNull Application application) {
        super(application);
    }

    public MedalData getCurrentMedalData() {
        return currentMedalData;
    }

    public List<Fragment> getFragmentDataList() {
        return fragmentDataList;
    }

    public int getListSize() {
        return medalDataList != null ? medalDataList.size() : 0;
    }

    public List<MedalData> getMedalDataList() {
        return medalDataList;
    }

    public void getOnePromotionsTaskReward(MedalData data) {
        // Uses the medal's promotions task id, so data must be non-null.
        AppDepend.Ins.provideDataManager().getPromotionsReward(data.getPromotionsTaskId()).enqueue(new HttpCallback<String>() {
            @Override
            public void onSuccess(ApiResponse<String> response) {
                EventManager.getInstance().sendEvent("EVENT_PROMOTIONS_REWARD_SUCCESS");
                UserSysMessageFragment.isRefreshData = true;

                data.setGot(true);
                // Stored in seconds: System.currentTimeMillis() is divided by 1000 with integer
                // division, so 12345678 ms becomes 12345.
                data.setAchievedTime(System.currentTimeMillis() / 1000);

                // 更新
                MedalDialogManage.markMedalGot(data);
                toast("奖励领取成功");
                // LiveData.setValue must be called on the main thread, so this callback has to run
                // there.
                getRewardLiveData().setValue(null);
            }

            @Override
            public void onFail(String errorMsg, int errorCode) {
                toast(errorMsg, "奖励领取失败");
            }
        });
    }

    public int getPosition() {
        return position;
    }

    public MutableLiveData<Void> getRewardLiveData() {
        if(rewardLiveData == null){
            rewardLiveData = new MutableLiveData<>();
        }
        return rewardLiveData;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        medalDataList = null;
        currentMedalData = null;
        if(fragmentDataList != null){
            fragmentDataList.clear();
            fragmentDataList = null;
        }
    }

    /**
     * Appends to any existing fragment list rather than replacing it, so two calls without
     * onCleared produce pages for both lists. A null or empty list keeps the earlier fragments.
     */
    public void setMedalDataList(List<MedalData> dataList) {
        this.medalDataList = dataList;

        if(!ListUtils.isEmpty(medalDataList)){
            if(fragmentDataList == null){
                fragmentDataList = new ArrayList<>();
            }
            for (MedalData data : medalDataList){
                if(data != null){
                    fragmentDataList.add(MedalShowFragment.getInstance(data));
                }
            }
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void updateCurrentMedalData() {
        // An empty list or a position past the end gives null. For example, position 3 with three
        // medals leaves currentMedalData null.
        if (!ListUtils.isEmpty(medalDataList) && position < medalDataList.size()) {
            currentMedalData = medalDataList.get(position);
        } else {
            currentMedalData = null;
        }
    }
}
