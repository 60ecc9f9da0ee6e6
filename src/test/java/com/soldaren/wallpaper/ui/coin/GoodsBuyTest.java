package com.soldaren.wallpaper.ui.coin;

import static com.soldaren.wallpaper.user.AccountTestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.soldaren.common.utils.GsonUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.coin.GoodsData;
import com.soldaren.wallpaper.ui.coin.freead.FreeAdDetailActivity;
import com.soldaren.wallpaper.ui.coin.task.CoinTaskActivity;
import com.soldaren.wallpaper.user.AccountTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GoodsBuyTest {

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
