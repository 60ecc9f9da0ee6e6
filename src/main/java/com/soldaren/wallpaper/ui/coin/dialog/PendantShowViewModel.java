/*
 * Backs a pendant viewing dialog by holding a list of pendants, a cursor into it and the pendant
 * under that cursor, and exposes the results through lazily created LiveData. setPendantDataList
 * must run first to seed the list, the index and currentPendant. clickLeft and clickRight then
 * move the cursor, clamp it through updateArrowStates and post a null status so observers re-read
 * getPendantStatus. onClick picks one of four actions (cancel, wear, show promotion details, buy)
 * from the current pendant's owned, in-use and promotion flags. Each network action raises
 * loadingLiveData, lowers it in both callbacks and, on success, posts the status the button should
 * show next.
 */
package com.soldaren.wallpaper.ui.coin.dialog;

import android.app.Application;
import androidx.lifecycle.MutableLiveData;
import androidx.annotation.NonNull;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.ui.base.BaseViewModel;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.coin.IPendantData;
import com.soldaren.wallpaper.model.coin.OrderData;

import java.util.List;

/**
 * 挂件查看页面的viewModel
 */
public class PendantShowViewModel extends BaseViewModel {
    // 两个箭头的状态
    private int currentIndex = 0;
    /**
     * Arrow flags are read directly by code in this package and are recomputed only inside
     * updateArrowStates.
     */
    boolean hasPrevious = false;
    boolean hasNext = false;

    // 用于viewModel的liveData数据
    private MutableLiveData<Boolean> loadingLiveData;
    private MutableLiveData<Integer> pendantStatusLiveData;
    private MutableLiveData<Void> promotionsLiveData;
    private MutableLiveData<OrderData> buySuccessLiveData;

    /**
     * Stays null until setPendantDataList gets a non-empty list; while it is null or empty the
     * arrow clicks do nothing.
     */
    private List<IPendantData> pendantDataList = null;
    IPendantData currentPendant;

    /**
     * Status codes for the action button: BUY when the pendant is not owned, WEAR when it is owned
     * but not in use, USED when it is in use and the button takes it off.
     */
    public static final int PENDANT_STATUS_BUY = 1; // 购买
    public static final int PENDANT_STATUS_WEAR = 2; // 佩戴
    public static final int PENDANT_STATUS_USED = 3; // 取下

    public PendantShowViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Clamps currentIndex into 0..size-1 before deriving the arrows, so callers may step past
     * either end: with 3 items an index of 3 becomes 2 (previous only), and -1 becomes 0 (next
     * only). A single item gives both flags false. Every caller checks first that the list is
     * non-empty.
     */
    private void updateArrowStates() {
        if (pendantDataList!=null){
            if (currentIndex<0){
                currentIndex = 0;
            }
            if (currentIndex>=pendantDataList.size()){
                currentIndex = pendantDataList.size()-1;
            }
            if (currentIndex == 0){
                hasPrevious = false;
                hasNext = pendantDataList.size()>1;
            }else if (currentIndex == pendantDataList.size()-1){
                hasPrevious = true;
                hasNext = false;
            }else {
                hasPrevious = true;
                hasNext = true;
            }
        }
    }

    /**
     * 购买头像挂件
     */
    public void buyPendant() {
        // If the pendant cannot be bought, nothing happens and no loading state is shown.
        if (currentPendant != null && currentPendant.isCanBuy()) {
            getLoadingLiveData().setValue(true);
            // Orders a quantity of 1 of the goods identified by the pendant's id.
            AppDepend.Ins.provideDataManager().buyGoods(currentPendant.getId(), 1).enqueue(new HttpCallback<OrderData>() {
                @Override
                public void onSuccess(ApiResponse<OrderData> response) {
                    getLoadingLiveData().setValue(false);
                    if (response.getData() != null) {
                        // Checked again because onCleared may set currentPendant to null before
                        // the response arrives. The order is merged into the pendant before
                        // buySuccessLiveData notifies observers.
                        if (currentPendant != null) {
                            currentPendant.updateGoodsData(response.getData());
                        }
                        getBuySuccessLiveData().setValue(response.getData());
                    }
                    // After a purchase the pendant is owned but not yet worn, so the next action
                    // offered is wearing.
                    getPendantStatusLiveData().setValue(PENDANT_STATUS_WEAR);
                    if (currentPendant != null) {
                        // Wording follows the promotion flag: a promotional pendant is "claimed",
                        // anything else is "bought".
                        toast(currentPendant.isPromotions() ? "领取成功" : "购买成功");
                    }
                }

                @Override
                public void onFail(String errorMessage, int errorCode) {
                    getLoadingLiveData().setValue(false);
                    if (currentPendant != null) {
                        toast(errorMessage, currentPendant.isPromotions() ? "领取失败" : "购买失败");
                    }
                }
            });
        }
    }

    /**
     * 取消头像挂件
     */
    public void cancelPendant() {
        if (currentPendant == null) {
            return;
        }
        getLoadingLiveData().setValue(true);
        // Removes the decoration by the pendant's type, sent as a string, rather than by its order
        // id.
        AppDepend.Ins.provideDataManager().cancelDecoration(String.valueOf(currentPendant.getType())).enqueue(new HttpCallback<String>() {
            @Override
            public void onSuccess(ApiResponse<String> response) {
                getLoadingLiveData().setValue(false);
                // Once removed, the pendant is owned but not in use, which matches what
                // getPendantStatus returns as WEAR.
                getPendantStatusLiveData().setValue(PENDANT_STATUS_WEAR);
                toast("卸下成功");
            }

            @Override
            public void onFail(String errorMessage, int errorCode) {
                getLoadingLiveData().setValue(false);
                toast(errorMessage, "卸下失败");
            }
        });
    }


    /***
     * 获取加载框状态的liveData
     */
    public MutableLiveData<Boolean> getLoadingLiveData() {
        // Created on first access, so the callbacks and the UI share one instance.
        if (loadingLiveData == null) {
            loadingLiveData = new MutableLiveData<>();
        }
        return loadingLiveData;
    }

    public void clickLeft() {
        if (!ListUtils.isEmpty(pendantDataList)) {
            // On the first item this goes to -1, and updateArrowStates clamps it back to 0 before
            // get, so get never receives an out-of-range index.
            currentIndex--;
            updateArrowStates();
            currentPendant = pendantDataList.get(currentIndex);
            // A null value only signals that the selection changed; observers call
            // getPendantStatus to learn the new state.
            getPendantStatusLiveData().setValue(null);
        }
    }

    public void clickRight() {
        if (!ListUtils.isEmpty(pendantDataList)) {
            // Past the last item, updateArrowStates pulls the index back to size-1, so the
            // selection stays on the last pendant.
            currentIndex++;
            updateArrowStates();
            currentPendant = pendantDataList.get(currentIndex);
            getPendantStatusLiveData().setValue(null);
        }
    }

    /**
     * 获取挂件状态的liveData
     */
    public MutableLiveData<Integer> getPendantStatusLiveData() {
        if (pendantStatusLiveData == null) {
            pendantStatusLiveData = new MutableLiveData<>();
        }
        return pendantStatusLiveData;
    }

    public MutableLiveData<Void> getPromotionsLiveData() {
        if (promotionsLiveData == null) {
            promotionsLiveData = new MutableLiveData<>();
        }
        return promotionsLiveData;
    }

    public MutableLiveData<OrderData> getBuySuccessLiveData() {
        if (buySuccessLiveData == null) {
            buySuccessLiveData = new MutableLiveData<>();
        }
        return buySuccessLiveData;
    }

    /**
     * 获取当前挂件的状态
     */
    public int getPendantStatus() {
        // With no pendant selected the button falls back to the buy state.
        if (currentPendant == null) {
            return PENDANT_STATUS_BUY;
        } else {
            if (currentPendant.isOwned()) {
                // 分为「佩戴」和「取消」
                return currentPendant.isAvatarUsing() ? PENDANT_STATUS_USED : PENDANT_STATUS_WEAR;
            } else {
                return PENDANT_STATUS_BUY;
            }
        }
    }

    /**
     * 请在点击事件中回调
     */
    public void onClick() {
        if (currentPendant == null) {
            return;
        }
        // Owned pendants toggle between wearing and removal, depending on whether they are
        // currently in use.
        if (currentPendant.isOwned()) {
            // 点击的时候，会在「取消」和「使用」之间切换
            if (currentPendant.isAvatarUsing()) {
                cancelPendant();
                UmengEvent.logBuyAvatarPendantDialog("cancel_wear");
            } else {
                wearPendant();
                UmengEvent.logBuyAvatarPendantDialog("wear");
            }
        } else {
            // 限时活动且不可购买时，显示活动详情
            if (currentPendant.isPromotions() && !currentPendant.isCanBuy()) {
                getPromotionsLiveData().setValue(null);
                UmengEvent.logBuyAvatarPendantDialog("promotions_detail");
            } else {
                buyPendant();
                UmengEvent.logBuyAvatarPendantDialog("buy");
            }
        }
    }

    /**
     * A null or empty list is ignored and the previous state is kept. An out-of-range index is
     * clamped by updateArrowStates before it is used with get.
     */
    public void setPendantDataList(List<IPendantData> mList, int currentIndex) {
        if (!ListUtils.isEmpty(mList)) {
            this.pendantDataList = mList;
            this.currentIndex = currentIndex;
            updateArrowStates();
            currentPendant = pendantDataList.get(this.currentIndex);
        }
    }

    /**
     * 佩戴头像挂件
     */
    public void wearPendant() {
        if (currentPendant == null) {
            return;
        }
        getLoadingLiveData().setValue(true);
        // Wears the pendant by its order id, so it applies only to owned pendants, as onClick
        // ensures.
        AppDepend.Ins.provideDataManager().wearDecoration(currentPendant.getOrderId(), false).enqueue(new HttpCallback<String>() {
            @Override
            public void onSuccess(ApiResponse<String> response) {
                getLoadingLiveData().setValue(false);
                // USED means the pendant is now in use and the button offers removal.
                getPendantStatusLiveData().setValue(PENDANT_STATUS_USED);
                toast("佩戴成功");
            }

            @Override
            public void onFail(String errorMessage, int errorCode) {
                getLoadingLiveData().setValue(false);
                toast(errorMessage, "佩戴失败");
            }
        });
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Dropping the pendant makes the null checks in buyPendant's callbacks skip
        // pendant-specific work for responses that arrive late.
        currentPendant = null;
        if (pendantDataList!=null){
            pendantDataList=null;
        }
    }
}
