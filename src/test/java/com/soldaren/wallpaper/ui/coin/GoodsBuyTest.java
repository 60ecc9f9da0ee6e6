package com.soldaren.wallpaper.ui.coin;

import static com.soldaren.wallpaper.user.AccountTestEnv.layOutTall;
import static com.soldaren.wallpaper.user.AccountTestEnv.next;
import static com.soldaren.wallpaper.user.AccountTestEnv.row;
import static com.soldaren.wallpaper.user.AccountTestEnv.saveScreen;
import static com.soldaren.wallpaper.user.AccountTestEnv.tap;
import static com.soldaren.wallpaper.user.AccountTestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.skin.SkinManager;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.coin.GoodsData;
import com.soldaren.wallpaper.ui.coin.freead.FreeAdDetailActivity;
import com.soldaren.wallpaper.ui.coin.task.CoinTaskActivity;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.user.AccountTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The coin shop (Mine → 多多小店): its free-ad and VIP pages and an author's originals list goods
 * to buy; a skin bought with coins and used is applied to the app's screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GoodsBuyTest {

    private static Activity shop(String phone) throws Exception {
        MainActivity main = AccountTestEnv.mineTab(phone);
        tap(main.findViewById(R.id.shop_view));
        return next(main);
    }

    /** The goods list of a page (inside its tab pager, if it has one). */
    private static RecyclerView goods(Activity page) throws Exception {
        View content = page.findViewById(android.R.id.content);
        RecyclerView[] list = {null};
        assertTrue(waitFor(() -> {
            layOutTall(content);
            return (list[0] = content.findViewById(R.id.list_rv)) != null;
        }));
        return list[0];
    }

    @Test
    public void theFreeAdAndVipPagesListGoodsToBuy() throws Exception {
        Activity shop = shop("13800000003");
        RecyclerView functions = shop.findViewById(R.id.function_rv);

        tap(row(functions, "免广告"));
        RecyclerView freeAd = goods(next(shop));
        for (String name : new String[]{"免原生广告1天", "原创免广告5次", "下载免广告10次", "下载免广告1天", "批量设置免广告3次"}) {
            assertNotNull(name, row(freeAd, name));
        }
        assertNotNull(row(freeAd, "50多多币"));
        saveScreen(freeAd, "goods-free-ad");

        tap(row(functions, "会员专享"));
        RecyclerView vip = goods(next(shop));
        assertNotNull(row(vip, "会员金框"));
        assertNotNull(row(vip, "会员星河主题"));
        saveScreen(vip, "goods-vip");
    }

    @Test
    public void aBoughtSkinIsApplied() throws Exception {
        Activity shop = shop("13800000003"); // 120 coins
        tap(row(goods(shop), "原创·雨夜主题"));
        Activity detail = next(shop);

        // its author's originals: a pendant and this skin
        tap(detail.findViewById(R.id.author_info_ll));
        RecyclerView originals = goods(next(detail));
        assertNotNull(row(originals, "原创·樱雪挂件"));
        assertNotNull(row(originals, "原创·雨夜主题"));
        saveScreen(originals, "goods-originals");

        tap(detail.findViewById(R.id.buy_tv));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.rightButton)); // 确定 buys
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.name) != null
                && "购买成功".contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.name)).getText())));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.rightButton)); // 确定 uses it

        TextView title = ((DDTopBar) detail.findViewById(R.id.top_bar)).getTitleNameTv();
        assertTrue("the skin's title colour is applied", waitFor(() -> title.getCurrentTextColor() == Color.parseColor("#263238")));
        assertEquals("#263238", SkinManager.getInstance().getCurSkinData().getConfig("title_name_text_color"));
        saveScreen(detail.getWindow().getDecorView(), "goods-skin-applied");
    }

    @Test
    public void buyingWithTooFewCoinsIsRefused() throws Exception {
        AccountTestEnv.install();
        AccountTestEnv.login("13800000004"); // 40 coins
        // 下载免广告10次, 80 coins
        GoodsData goods = GsonUtils.jsonToBean("{\"id\":\"1003001\",\"type\":1003}", GoodsData.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FreeAdDetailActivity.class)
                .putExtra("extra_goods_data", goods);
        FreeAdDetailActivity page = Robolectric.buildActivity(FreeAdDetailActivity.class, intent).setup().get();
        TextView buy = page.findViewById(R.id.buy_tv);
        String noCoin = page.getString(R.string.wallpaperdd_goods_detail_no_coin);
        assertTrue(waitFor(() -> noCoin.contentEquals(buy.getText())));
        buy.performClick();
        assertEquals(CoinTaskActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
