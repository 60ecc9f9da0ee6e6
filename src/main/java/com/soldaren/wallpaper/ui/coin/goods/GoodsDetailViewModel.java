/*
 * Keeps one goods item in mGoodsData and runs network actions through the data manager: loading
 * detail, buying, wearing or cancelling a decoration, and using an item. Each action shows a
 * dialog or loading state first, then reports back through toasts, view-state changes or lazily
 * created LiveData that the screen observes. The screen must set mGoodsData before it calls
 * buyGoods or wearGoods, and getGoodsDetail replaces it with the parsed server item. Only the
 * purchase call is kept, so onCleared can cancel it.
 */
package com.soldaren.wallpaper.ui.coin.goods;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.Call;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.ui.base.BaseViewModel;
import com.soldaren.common.utils.ConvertUtils;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.coin.GoodsData;
import com.soldaren.wallpaper.model.coin.IPendantData;
import com.soldaren.wallpaper.model.coin.OrderData;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

/**
 * Description : 商品详情界面ViewModel，做请求和数据存储
 */
public class GoodsDetailViewModel extends BaseViewModel {

    /**
     * Public and set from outside before requests; after a successful detail load it holds a
     * parsed GoodsData, or null if parsing failed.
     */
    public IPendantData mGoodsData;                        // 商品数据
    /**
     * Only the purchase call is stored; the detail, wear, cancel and use calls are not tracked and
     * cannot be cancelled from here.
     */
    private Call<OrderData> orderCall;                          // 购买商品的Call对象
    private MutableLiveData<OrderData> orderSuccessLiveData;
    private MutableLiveData<OrderData> wearSuccessLiveData;
    private MutableLiveData<Void> cancelWearLiveData;

    public GoodsDetailViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * 购买商品
     */
    public void buyGoods(int buyNum) {
        // With no item set, nothing is sent and no dialog appears.
        if (mGoodsData == null) {
            return;
        }
        showDialog();
        orderCall = AppDepend.Ins.provideDataManager()
                .buyGoods(mGoodsData.getId(), buyNum);
        orderCall.enqueue(new HttpCallback<OrderData>() {
            @Override
            public void onSuccess(ApiResponse<OrderData> response) {
                dismissDialog();
                // Uses setValue rather than postValue, so this relies on HttpCallback delivering
                // results on the main thread, as LiveData requires.
                getOrderSuccessLiveData().setValue(response.getData());
                // The public field is checked again inside the callback; promotion items get claim
                // wording instead of purchase wording.
                if (mGoodsData != null) {
                    toast(mGoodsData.isPromotions() ?  "领取成功" : "购买成功");
                }
            }

            @Override
            public void onFail(String errMsg, int returnCode) {
                dismissDialog();
                if (mGoodsData != null) {
                    toast(errMsg, mGoodsData.isPromotions() ?  "领取失败" : "购买失败");
                }
            }
        });
    }

    /**
     * 取消装扮
     */
    public void cancelWear(String type) {
        showDialog();
        AppDepend.Ins.provideDataManager().cancelDecoration(type).enqueue(new HttpCallback<String>() {
            @Override
            public void onSuccess(ApiResponse<String> response) {
                dismissDialog();
                // A Void LiveData carries no data; setting null just signals observers that the
                // decoration was removed.
                getCancelWearLiveData().setValue(null);
                toast("已恢复默认皮肤");
            }

            @Override
            public void onFail(String errMsg, int returnCode) {
                dismissDialog();
                toast(errMsg, "取消失败");
            }
        });
    }

    /**
     * Created on first access and reused afterwards, so observers and later setValue calls share
     * the same instance.
     */
    public MutableLiveData<Void> getCancelWearLiveData() {
        if (cancelWearLiveData == null) {
            cancelWearLiveData = new MutableLiveData<>();
        }
        return cancelWearLiveData;
    }

    /**
     * 获取商品详情
     */
    public void getGoodsDetail() {
        showLoadingView();
        // Falls back to id 0 when no item is set, and passes 0 as the conversion default for the
        // item's string id.
        int goodsId = mGoodsData != null ? ConvertUtils.convertToInt(mGoodsData.getGoodsId(), 0) : 0;
        AppDepend.Ins.provideDataManager().getGoodsDetail(goodsId).enqueue(new HttpCallback<String>() {
            @Override
            public void onSuccess(ApiResponse<String> response) {
                // The response data is a JSON string whose "goods" field is parsed into a
                // GoodsData, overwriting mGoodsData even when parsing yields null, which shows the
                // empty view.
                String goodsStr = JsonUtils.getString(response.getData(), "goods");
                mGoodsData = GsonUtils.jsonToBean(goodsStr, GoodsData.class);
                if (mGoodsData != null) {
                    showContentView();
                } else {
                    showEmptyView();
                }
            }

            @Override
            public void onFail(String errMsg, int returnCode) {
                // On failure mGoodsData keeps its previous value.
                showFailedView();
            }
        });
    }

    public MutableLiveData<OrderData> getOrderSuccessLiveData() {
        if (orderSuccessLiveData == null) {
            orderSuccessLiveData = new MutableLiveData<>();
        }
        return orderSuccessLiveData;
    }

    public MutableLiveData<OrderData> getWearSuccessLiveData() {
        if (wearSuccessLiveData == null) {
            wearSuccessLiveData = new MutableLiveData<>();
        }
        return wearSuccessLiveData;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Cancels a pending purchase when the ViewModel is cleared and drops the reference.
        if (orderCall != null) {
            orderCall.cancel();
            orderCall = null;
        }
    }

    /**
     * The id comes from the caller, not from mGoodsData, and the result is reported only as a
     * toast.
     */
    public void useGoods(String goodsId) {
        showDialog();
        AppDepend.Ins.provideDataManager().useGoods(goodsId).enqueue(new HttpCallback<String>() {
            @Override
            public void onSuccess(ApiResponse<String> response) {
                dismissDialog();
                toast("使用成功");
            }

            @Override
            public void onFail(String errMsg, int returnCode) {
                dismissDialog();
                toast(errMsg, "使用失败");
            }
        });
    }

    public void wearGoods(String goodsType) {
        showDialog();
        // A VIP-only item worn by a VIP user sends the item's own goods id with the VIP flag;
        // every other case sends the caller's goodsType with the flag false.
        boolean isVipUse = mGoodsData.isVipOnly() && WallpaperLoginUtils.getInstance().isVip();
        String decorationId = isVipUse ? mGoodsData.getGoodsId() : goodsType;
        AppDepend.Ins.provideDataManager().wearDecoration(decorationId, isVipUse).enqueue(new HttpCallback<String>() {
            @Override
            public void onSuccess(ApiResponse<String> response) {
                dismissDialog();
                // Success is published only when the response parses into an OrderData; if it does
                // not, the dialog closes with no toast and no LiveData update.
                OrderData orderData = GsonUtils.jsonToBean(response.getData(), OrderData.class);
                if (orderData != null) {
                    getWearSuccessLiveData().setValue(orderData);
                }
            }

            @Override
            public void onFail(String errMsg, int returnCode) {
                dismissDialog();
                toast(errMsg, "佩戴失败");
            }
        });
    }
}
