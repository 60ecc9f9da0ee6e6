package com.soldaren.wallpaper.ui.coin;

import android.app.Activity;
import android.text.Spannable;
import android.view.View;
import android.widget.TextView;

import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.ConvertUtils;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.wallpaper.model.coin.GoodsData;
import com.soldaren.wallpaper.model.coin.IPendantData;
import com.soldaren.wallpaper.model.coin.OrderData;
import com.soldaren.wallpaper.ui.coin.freead.FreeAdDetailActivity;
import com.soldaren.wallpaper.ui.coin.pendant.PendantShowDialog;
import com.soldaren.wallpaper.ui.coin.skin.SkinDetailActivity;
import com.soldaren.wallpaper.utils.SpannableUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.util.Locale;

/**
 * 商品价格的显示，以及按商品类型打开商品详情
 */
public class GoodsHelper {

    private static Spannable smallText(String text) {
        return SpannableUtils.getSpan(text, text, 0, (int) DensityUtils.sp2px(13), false);
    }

    /**
     * 商品价格：活动商品显示活动标题，会员专属显示"会员专属"，其它显示多多币价格
     */
    public static void setPrice(TextView priceView, IPendantData data) {
        if (priceView == null || data == null) {
            return;
        }
        if (data.isPromotions()) {
            priceView.setText(smallText(ConvertUtils.convertToString(data.getPromotionsTitle(), "")));
        } else if (data.isVipOnly()) {
            priceView.setText(smallText("会员专属"));
        } else {
            String price = ConvertUtils.convertToString(data.getRealPrice(), "0");
            priceView.setText(SpannableUtils.getSpan(price + "多多币", price, 0,
                    (int) DensityUtils.sp2px(16), true));
        }
    }

    /**
     * 会员价：只有享会员折扣的商品显示。会员看到自己的支付价，非会员看到开通会员可享折扣
     */
    public static void setVipPrice(TextView vipPriceView, IPendantData data) {
        if (vipPriceView == null) {
            return;
        }
        if (data == null || !data.isVipDiscount() || data.isVipOnly() || data.isPromotions()) {
            vipPriceView.setVisibility(View.GONE);
            return;
        }
        vipPriceView.setVisibility(View.VISIBLE);
        if (WallpaperLoginUtils.getInstance().isVip()) {
            vipPriceView.setText(String.format(Locale.getDefault(), "会员价 %1$s多多币",
                    ConvertUtils.convertToString(data.getPayPrice(), "0")));
        } else {
            vipPriceView.setText("会员折扣");
        }
    }

    /**
     * 订单价格：活动获得的显示活动标题，会员专属的显示"会员专属"，其它显示花费的多多币
     */
    public static void setOrderPrice(TextView priceView, OrderData order) {
        if (priceView == null || order == null) {
            return;
        }
        if (order.isPromotions()) {
            priceView.setText(smallText(ConvertUtils.convertToString(order.getPromotionsTitle(), "")));
        } else if (order.isVipOnly()) {
            priceView.setText(smallText("会员专属"));
        } else {
            String price = ConvertUtils.convertToString(order.getPrice(), "0");
            priceView.setText(SpannableUtils.getSpan(String.format(Locale.getDefault(), "-%1$s 多多币", price),
                    "-" + price, 0, (int) DensityUtils.sp2px(16), false));
        }
    }

    /**
     * 打开聊天里分享的商品：皮肤进详情页，挂件弹预览框，免广告进详情页
     */
    public static void openGoodsDetail(Activity activity, GoodsData data) {
        if (ActivityUtils.isDestroy(activity) || data == null) {
            return;
        }
        data.setFromImShare(true);
        if (data.isSkinGoods()) {
            SkinDetailActivity.start(activity, data);
        } else if (data.isPendantGoods()) {
            int pendantId = ConvertUtils.convertToInt(data.getGoodsId(), 0);
            if (pendantId > 0) {
                PendantShowDialog.show(activity, pendantId, true);
            }
        } else if (data.isFreeAdGoods()) {
            FreeAdDetailActivity.start(activity, data);
        }
    }
}
