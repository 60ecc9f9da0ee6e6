package com.soldaren.wallpaper.ui.vip;

import static com.soldaren.wallpaper.user.AccountTestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.Call;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.wallpaper.ad.AdStrategy;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.coin.GoodsData;
import com.soldaren.wallpaper.ui.coin.goods.GoodsDetailViewModel;
import com.soldaren.wallpaper.ui.vip.viewmodel.VipViewModel;
import com.soldaren.wallpaper.user.AccountTestEnv;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VipOrderTest {

    private static String call(Call<String> call) throws Exception {
        String[] data = {null};
        call.enqueue(new HttpCallback<String>() {
            @Override
            public void onSuccess(ApiResponse<String> response) {
                data[0] = response.getData();
            }

            @Override
            public void onFail(String msg, int code) {
                data[0] = "";
            }
        });
        assertTrue(waitFor(() -> data[0] != null));
        return data[0];
    }

    @Test
    public void vipOrderStaysUnpaidAndVipContentStaysLocked() throws Exception {
        AccountTestEnv.install();
        AccountTestEnv.login("13800000003");
        VipViewModel vm = new VipViewModel(RuntimeEnvironment.getApplication());
        vm.requestVipData();
        assertTrue(waitFor(() -> vm.vipDetailData != null));
        // the pay SDK stand-in cannot take the payment, so no order is paid
        vm.createVipOrder(0);

        // an order the server made waits for payment, and checking it does not make a VIP
        int payId = vm.vipDetailData.getPayData().get(0).getId();
        String order = call(AppDepend.Ins.provideDataManager().createVipOrder(payId));
        String orderId = JsonUtils.getString(new JSONObject(order), "vip_order_id");
        String check = call(AppDepend.Ins.provideDataManager().checkPayResult(orderId, true));
        assertEquals(1, JsonUtils.getInt(new JSONObject(check), "status", -1));
        assertFalse(WallpaperLoginUtils.getInstance().isVip());
        assertFalse(AdStrategy.isAdProhibit());

        // 会员金框 is for VIPs only
        GoodsDetailViewModel goods = new GoodsDetailViewModel(RuntimeEnvironment.getApplication());
        goods.mGoodsData = GsonUtils.jsonToBean("{\"id\":\"2001003\",\"type\":2001,\"vip_only\":true}", GoodsData.class);
        String[] refusal = {null};
        goods.getUIChangeLiveData().getToastEvent().observeForever(msg -> refusal[0] = msg);
        goods.buyGoods(1);
        assertTrue(waitFor(() -> refusal[0] != null));
        assertEquals("该商品仅限VIP购买", refusal[0]);
    }
}
