package com.soldaren.wallpaper.ui.vip;

import static com.soldaren.wallpaper.user.AccountTestEnv.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soldaren.wallpaper.ad.AdStrategy;
import com.soldaren.wallpaper.ui.vip.viewmodel.VipViewModel;
import com.soldaren.wallpaper.user.AccountTestEnv;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VipOrderTest {

    @Test
    public void vipPlansShowAndBuyingWithoutWeChatPayLeavesTheUserWithAds() throws Exception {
        AccountTestEnv.install();
        AccountTestEnv.login("13800000003");
        VipViewModel vm = new VipViewModel(RuntimeEnvironment.getApplication());
        vm.requestVipData();
        assertTrue(waitFor(() -> vm.vipDetailData != null));
        assertFalse(vm.vipDetailData.getPayData().isEmpty());

        // the pay SDK finds no WeChat here: no payment starts and the user does not become a VIP
        vm.createVipOrder(0);
        assertFalse(WallpaperLoginUtils.getInstance().isVip());
        assertFalse(AdStrategy.isAdProhibit());
    }
}
