/*
 * Drives a detail view that pages through a list of pendants and buys, wears or takes off the one
 * on screen. setPendantDataList picks the starting item, and clickLeft/clickRight step through the
 * list; the current item is held in pendantData, with pendantIndex kept in range and
 * hasPrevious/hasNext kept in step. onClick chooses an action from ownership, VIP status and
 * whether the item is in use. Each remote action sets loadingLiveData true, enqueues a request and
 * clears loading in its callback, and success pushes a status constant to pendantStatusLiveData.
 * getPendantStatus works out the same status locally from the item.
 */
package com.soldaren.wallpaper.ui.coin.pendant;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.ui.base.BaseViewModel;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.coin.IPendantData;
import com.soldaren.wallpaper.model.coin.OrderData;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.util.List;

public class PendantShowViewModel extends BaseViewModel {
    /**
     * Status values published on pendantStatusLiveData and returned by getPendantStatus: BUY when
     * the item is neither owned nor free for this VIP user, WEAR when it is available but not in
     * use, USED when it is in use.
     */
    public static final int PENDANT_STATUS_BUY = 1;
    public static final int PENDANT_STATUS_WEAR = 2;
    public static final int PENDANT_STATUS_USED = 3;
    /**
     * Item currently shown; null before setPendantDataList accepts a list and after onCleared, and
     * every action returns early or skips its work while it is null.
     */
    IPendantData pendantData;
    private MutableLiveData<Boolean> loadingLiveData;
    /**
     * Carries no payload; setValue(null) is used only as a signal to observers.
     */
    private MutableLiveData<Void> promotionsLiveData;
    private MutableLiveData<Integer> pendantStatusLiveData;
    private MutableLiveData<OrderData> buySuccessLiveData;

    /**
     * Position of pendantData in pendantDataList; updateArrowState pulls it back into 0..size-1
     * after each change.
     */
    private int pendantIndex = 0;
    boolean hasPrevious = false;
    boolean hasNext = false;
    private List<IPendantData> pendantDataList = null;

    public PendantShowViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Clamps the index first and then derives the arrow flags from it. Example: 3 items and index
     * 3 gives index 2, hasPrevious true, hasNext false; 1 item gives both false. Does nothing
     * while the list is null.
     */
    private void updateArrowState() {
        if (pendantDataList != null) {
            if (pendantIndex < 0) {
                pendantIndex = 0;
            }
            if (pendantIndex >= pendantDataList.size()) {
                pendantIndex = pendantDataList.size() - 1;
            }

            // The first-index case is tested first, so a one-item list lands here with hasNext
            // false instead of the last-index branch, which would set hasPrevious true.
            if (pendantIndex == 0) {
                hasPrevious = false;
                hasNext = pendantDataList.size() > 1;
            } else if (pendantIndex == pendantDataList.size() - 1) {
                hasPrevious = true;
                hasNext = false;
            } else {
                hasPrevious = true;
                hasNext = true;
            }
        }
    }

    public void buyPendant() {
        // Also reached from onClick for promotional items that can be bought; does nothing unless
        // isCanBuy holds.
        if (pendantData != null && pendantData.isCanBuy()) {
            getLoadingLiveData().setValue(true);
            AppDepend.Ins.provideDataManager().buyGoods(pendantData.getId(), 1).enqueue(new HttpCallback<OrderData>() {
                @Override
                public void onSuccess(ApiResponse<OrderData> response) {
                    getLoadingLiveData().setValue(false);

                    if (response.getData() != null) {
                        // Checked again because onCleared can null the item before the response
                        // arrives.
                        if (pendantData != null) {
                            // The returned order is merged into the current item before the
                            // buy-success observers are notified.
                            pendantData.updateGoodsData(response.getData());
                        }

                        getBuySuccessLiveData().setValue(response.getData());
                    }
                    // After a purchase the item is owned but not yet worn, so the next status is
                    // WEAR.
                    getPendantStatusLiveData().setValue(PENDANT_STATUS_WEAR);
                    if (pendantData != null) {
                        // Promotional items report that they were claimed, others that they were
                        // bought.
                        toast(pendantData.isPromotions() ? "领取成功" : "购买成功");
                    }
                }

                @Override
                public void onFail(String msg, int code) {
                    getLoadingLiveData().setValue(false);
                    if (pendantData != null) {
                        toast(msg, pendantData.isPromotions() ? "领取失败" : "购买失败");
                    }
                }
            });
        }
    }

    public void cancelPendant() {
        if (pendantData == null) {
            return;
        }

        getLoadingLiveData().setValue(true);
        // Taking a pendant off is keyed by the item's type sent as a string, not by its id.
        AppDepend.Ins.provideDataManager().cancelDecoration(String.valueOf(pendantData.getType())).enqueue(new HttpCallback<String>() {
            @Override
            public void onSuccess(ApiResponse<String> response) {
                getLoadingLiveData().setValue(false);
                // After taking it off the item is owned but not worn, hence WEAR.
                getPendantStatusLiveData().setValue(PENDANT_STATUS_WEAR);
                toast("卸下成功");
            }

            @Override
            public void onFail(String msg, int code) {
                getLoadingLiveData().setValue(false);
                toast(msg, "卸下失败");
            }
        });
    }

    /**
     * Owned items, and VIP-only items for a VIP user, toggle between wear and take-off based on
     * isAvatarUsing. Other items either signal the promotion detail, when they are promotional and
     * cannot be bought, or go to buyPendant.
     */
    public void onClick() {
        if (pendantData == null) {
            return;
        }

        // Same ownership test as getPendantStatus; the two must change together or the shown
        // status and the action taken will disagree.
        if (pendantData.isOwned() || (pendantData.isVipOnly() && WallpaperLoginUtils.getInstance().isVip())) {
            if (pendantData.isAvatarUsing()) {
                cancelPendant();
                UmengEvent.logBuyAvatarPendantDialog("cancel_wear");
            } else {
                wearPendant();
                UmengEvent.logBuyAvatarPendantDialog("wear");
            }
        } else {
            if (pendantData.isPromotions() && !pendantData.isCanBuy()) {
                getPromotionsLiveData().setValue(null);
                UmengEvent.logBuyAvatarPendantDialog("promotions_detail");
            } else {
                buyPendant();
                UmengEvent.logBuyAvatarPendantDialog("buy");
            }
        }
    }

    public void clickLeft() {
        if (ListUtils.isEmpty(pendantDataList)) {
            return;
        }

        // Decrements before clamping: at index 0 this gives -1, which updateArrowState returns to
        // 0, so pressing left on the first item keeps it selected.
        pendantIndex--;
        updateArrowState();

        // The index is in range here because updateArrowState ran on a non-empty list.
        pendantData = pendantDataList.get(pendantIndex);

        // Posts null rather than a status constant after the item changes, so the value carries no
        // status for the new item.
        getPendantStatusLiveData().setValue(null);
    }

    public void clickRight() {
        if (ListUtils.isEmpty(pendantDataList)) {
            return;
        }

        pendantIndex++;
        updateArrowState();

        pendantData = pendantDataList.get(pendantIndex);

        getPendantStatusLiveData().setValue(null);
    }

    /**
     * A null or empty list is ignored and the previous list and item are kept. An out-of-range
     * index is clamped, for example 5 on a 3-item list becomes 2.
     */
    public void setPendantDataList(List<IPendantData> dataList, int index) {
        if (ListUtils.isEmpty(dataList)) {
            return;
        }

        pendantDataList = dataList;
        pendantIndex = index;
        updateArrowState();

        // Unlike clickLeft and clickRight, no value is posted to pendantStatusLiveData here.
        pendantData = pendantDataList.get(pendantIndex);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        pendantData = null;
        if (pendantDataList != null) {
            pendantDataList = null;
        }
    }

    public void wearPendant() {
        if (pendantData == null) {
            return;
        }

        getLoadingLiveData().setValue(true);
        // True only when the item is VIP-only and the user is VIP; in that case the goods id is
        // sent, otherwise the order id, and the same flag goes with the request.
        boolean isVip = pendantData.isVipOnly() && WallpaperLoginUtils.getInstance().isVip();
        AppDepend.Ins.provideDataManager().wearDecoration(
                isVip ? pendantData.getGoodsId() : pendantData.getOrderId(),
                isVip).enqueue(new HttpCallback<String>() {
            @Override
            public void onSuccess(ApiResponse<String> response) {
                getLoadingLiveData().setValue(false);
                // A successful wear puts the item in use, hence USED.
                getPendantStatusLiveData().setValue(PENDANT_STATUS_USED);
                toast("佩戴成功");
            }

            @Override
            public void onFail(String msg, int code) {
                getLoadingLiveData().setValue(false);
                toast(msg, "佩戴失败");
            }
        });
    }

    /**
     * 获取小挂件的状态
     */
    public int getPendantStatus() {
        // With no item there is nothing owned, so the screen falls back to the buy state.
        if (this.pendantData == null) {
            return PENDANT_STATUS_BUY;
        }

        // 购买了或者是vip免费的
        if (this.pendantData.isOwned() || (this.pendantData.isVipOnly() && WallpaperLoginUtils.getInstance().isVip())) {
            if (this.pendantData.isAvatarUsing()) {
                return PENDANT_STATUS_USED;
            } else {
                return PENDANT_STATUS_WEAR;
            }
        }
        return PENDANT_STATUS_BUY;
    }

    /*
    ******************************************LiveData******************************************
     */
    public MutableLiveData<Boolean> getLoadingLiveData() {
        if (loadingLiveData == null) {
            loadingLiveData = new MutableLiveData<>();
        }
        return loadingLiveData;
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

    public MutableLiveData<Integer> getPendantStatusLiveData() {
        if (pendantStatusLiveData == null) {
            pendantStatusLiveData = new MutableLiveData<>();
        }
        return pendantStatusLiveData;
    }


}
