package com.soldaren.wallpaper.ui.vip;

import static com.soldaren.wallpaper.user.AccountTestEnv.findText;
import static com.soldaren.wallpaper.user.AccountTestEnv.layOutTall;
import static com.soldaren.wallpaper.user.AccountTestEnv.next;
import static com.soldaren.wallpaper.user.AccountTestEnv.row;
import static com.soldaren.wallpaper.user.AccountTestEnv.saveScreen;
import static com.soldaren.wallpaper.user.AccountTestEnv.tap;
import static com.soldaren.wallpaper.user.AccountTestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ad.AdStrategy;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.user.AccountTestEnv;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * VipActivity, reached from a VIP-only goods of the coin shop or from a member's VIP badge: it shows
 * every plan with its price in yuan, the member's renewal from their record, and the VIP rights.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VipOrderTest {

    /** The page's content, laid out as scrolled through, once its plans have loaded. */
    private static View content(Activity vip) throws Exception {
        View content = vip.findViewById(android.R.id.content);
        assertTrue(waitFor(() -> {
            layOutTall(content);
            return content.findViewById(R.id.vip_price_tv) != null && content.findViewById(R.id.vip_price_tv).getHeight() > 0;
        }));
        return content;
    }

    @Test
    public void everyPlanShowsWithItsPriceAndBuyingWithoutWeChatLeavesTheUserWithAds() throws Exception {
        MainActivity main = AccountTestEnv.mineTab("13800000003");
        tap(main.findViewById(R.id.shop_view));
        Activity shop = next(main);
        tap(row(shop.findViewById(R.id.function_rv), "会员专享"));
        Activity vipGoods = next(shop);
        RecyclerView goods = vipGoods.findViewById(R.id.list_rv);
        tap(row(goods, "会员星河主题"));
        Activity skin = next(vipGoods);
        tap(skin.findViewById(R.id.buy_tv)); // 开通会员免费用
        Activity vip = next(skin);

        View card = content(vip).findViewById(R.id.vip_type_tv);
        while (!(card.getParent() instanceof RecyclerView)) {
            card = (View) card.getParent();
        }
        RecyclerView plans = (RecyclerView) card.getParent();
        String[][] shown = {{"月卡", "¥15"}, {"季卡", "¥40"}, {"年卡", "¥128"}};
        for (int i = 0; i < shown.length; i++) {
            card = plans.getChildAt(i);
            assertEquals(shown[i][0], ((TextView) card.findViewById(R.id.vip_type_tv)).getText().toString());
            assertEquals(shown[i][1], ((TextView) card.findViewById(R.id.vip_price_tv)).getText().toString());
            assertTrue("plan " + i + " is on screen beside the others",
                    card.getRight() <= plans.getWidth() && card.getBottom() <= plans.getHeight());
        }
        saveScreen(plans, "vip-plans");

        // the pay SDK finds no WeChat here: no payment starts and the user does not become a VIP
        tap(vip.findViewById(R.id.pay_tv));
        assertFalse(WallpaperLoginUtils.getInstance().isVip());
        assertFalse(AdStrategy.isAdProhibit());
    }

    @Test
    public void aRenewingMemberSeesTheNextRenewal() throws Exception {
        MainActivity main = AccountTestEnv.mineTab("13800000005"); // renews each month until 2036-01-01
        tap(main.findViewById(R.id.user_vip_iv));
        Activity vip = next(main);
        View content = content(vip);
        TextView status = content.findViewById(R.id.user_desc_tv);
        assertEquals(vip.getString(R.string.wallpaperdd_vip_status_renew, "2036-01-01"), status.getText().toString());
        // 会员特权 lists the rights the server sends
        assertTrue(content.findViewById(R.id.vip_reward_rv).isShown() && findText(content, "专属头像框") != null);
    }
}
