package com.soldaren.wallpaper.ui.coin.goods;

import android.app.Activity;

import androidx.annotation.DrawableRes;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ui.coin.freead.FreeAdActivity;
import com.soldaren.wallpaper.ui.coin.pendant.PendantActivity;
import com.soldaren.wallpaper.ui.coin.skin.SkinListActivity;

/**
 * Description : 多多小店功能区的商品类型，每一项打开对应类型的商品列表
 */
public enum EGoodsType {
    PENDANT("头像挂件", R.drawable.wallpaperdd_icon_goods_function_pendant) {
        @Override
        public void onClickListener(Activity activity) {
            PendantActivity.start(activity, true);
        }
    },
    SKIN("主题皮肤", R.drawable.wallpaperdd_icon_goods_function_skin) {
        @Override
        public void onClickListener(Activity activity) {
            SkinListActivity.start(activity, true);
        }
    },
    FREE_AD("免广告", R.drawable.wallpaperdd_icon_goods_function_free_ad) {
        @Override
        public void onClickListener(Activity activity) {
            FreeAdActivity.start(activity, FreeAdActivity.DOWN_FROM_NONE);
        }
    },
    VIP("会员专享", R.drawable.wallpaperdd_icon_goods_function_vip) {
        @Override
        public void onClickListener(Activity activity) {
            VipGoodsActivity.start(activity);
        }
    };

    private final String name;
    @DrawableRes
    private final int resId;

    EGoodsType(String name, @DrawableRes int resId) {
        this.name = name;
        this.resId = resId;
    }

    public String getName() {
        return name;
    }

    @DrawableRes
    public int getResId() {
        return resId;
    }

    /**
     * 点击功能项
     */
    public abstract void onClickListener(Activity activity);
}
