/*
 * Loads the VIP page data and starts a VIP purchase for a chosen plan. requestVipData fetches the
 * detail JSON, parses it into VipDetailData, stores it in vipDetailData and publishes it through
 * the LiveData, switching the base view between the loading, content and failed states.
 * createVipOrder reads that stored data, so it does nothing until a request has succeeded. It then
 * checks the chosen index and the Wx pay environment, asks the server for an order and passes the
 * returned JSON to PayMgr.
 */
package com.soldaren.wallpaper.ui.vip.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.Call;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.ui.base.BaseViewModel;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.paysdk.PayChannel;
import com.soldaren.paysdk.PayMgr;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.vip.VipDetailData;
import com.soldaren.wallpaper.model.vip.VipPayData;
import com.soldaren.wallpaper.utils.PayCallHelper;

import java.util.List;

import org.json.JSONObject;

public class VipViewModel extends BaseViewModel {
    /**
     * Last successfully parsed page data. It is null until requestVipData succeeds, and
     * createVipOrder picks plans from its pay list by index.
     */
    public VipDetailData vipDetailData;

    private MutableLiveData<VipDetailData> vipPageLiveData = null;

    public VipViewModel(@NonNull Application application) {
        super(application);
        vipPageLiveData = new MutableLiveData<>();
    }

    public MutableLiveData<VipDetailData> getVipPageLiveData(){
        return vipPageLiveData;
    }

    /**
     * 请求 vip page 数据
     */
    public void requestVipData(){
        showLoadingView();
        Call<String> call = AppDepend.Ins.provideDataManager().getVipDetail();
        call.enqueue(new HttpCallback<String>() {
            @Override
            public void onSuccess(ApiResponse<String> response) {
                // A null parse result is handled like a failed request: the failed view is shown
                // and any earlier vipDetailData is kept.
                VipDetailData vipDetailData = GsonUtils.jsonToBean(response.getData(), VipDetailData.class);
                if (vipDetailData != null) {
                    // Stored before the LiveData is set, so an observer that reacts to the new
                    // value can already call createVipOrder with positions from it.
                    VipViewModel.this.vipDetailData = vipDetailData;
                    showContentView();
                    getVipPageLiveData().setValue(vipDetailData);
                } else {
                    showFailedView();
                }
            }

            @Override
            public void onFail(String errorMsg, int errorCode) {
                showFailedView();
                toast(errorMsg, "请求失败");
            }
        });

        addCall(call);
    }

    /**
     * 生成支付订单
     */
    public void createVipOrder(int position){
        if(vipDetailData == null){
            return;
        }
        List<VipPayData> vipPayDataList = vipDetailData.getPayData();
        // The position must be in [0, size). With 3 plans, positions -1 and 3 both return
        // silently.
        if (vipPayDataList == null || position < 0 || position >= vipPayDataList.size()) {
            return;
        }

        VipPayData vipPayData = vipPayDataList.get(position);
        if (vipPayData == null) {
            return;
        }
        // Renewal plans are refused here with a toast, before any event logging or order request.
        if (vipPayData.isRenew()) {
            ToastUtils.showShort("请升级到最新版本使用该套餐");
            return;
        }

        UmengEvent.logVipBuyButtonClick("已登入", vipPayData.getDesp());

        PayMgr payMgr = PayMgr.getInstance();
        payMgr.setOrderType(1);
        payMgr.initWxSDK(BaseApplication.getContext(), "WX_APP_ID_PLACEHOLDER");

        // Without the Wx environment the purchase stops after a log entry, and no order is
        // requested.
        if (!payMgr.checkEnv(PayChannel.Wx)) {
            PayCallHelper.payLog("未安装微信");
            return;
        }

        PayCallHelper.payLog("生成支付订单");
        Call<String> call = AppDepend.Ins.provideDataManager().createVipOrder(vipPayData.getId());
        call.enqueue(new HttpCallback<String>() {
            @Override
            public void onSuccess(ApiResponse<String> response) {
                try {
                    PayCallHelper.payLog("调起微信支付");

                    // The response data must be a JSON object string. A parse failure or an
                    // exception from pay is caught and only printed.
                    JSONObject payInfo = new JSONObject(response.getData());
                    PayMgr.getInstance().pay(PayChannel.Wx, payInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFail(String errorMsg, int errorCode) {
                dismissDialog();
                toast(errorMsg, "订单创建失败");
            }
        });
    }
}
