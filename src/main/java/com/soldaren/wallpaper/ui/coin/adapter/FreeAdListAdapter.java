/*
 * Binds free-ad goods in a plain list adapter: name, price with the coin suffix, usage count and
 * icon. A row tap logs the item name and opens GoodsDetailActivity for that item.
 */
package com.soldaren.wallpaper.ui.coin.adapter;

import android.app.Activity;
import android.widget.ImageView;

import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.GoodsList;
import com.soldaren.wallpaper.model.coin.GoodsData;
import com.soldaren.wallpaper.ui.coin.GoodsDetailActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.SpannableUtils;

public class FreeAdListAdapter extends CommonAdapter<GoodsData> {
    public FreeAdListAdapter(Activity activity, GoodsList list) {
        super(activity, list, R.layout.wallpaperdd_view_coin_goolds_type_goods);
    }

    @Override
    protected void convert(ViewHolder holder, GoodsData itemData, int position) {
        if (itemData == null) {
            return;
        }
        holder.setText(R.id.goods_name_tv, itemData.getName());
        // getSpan receives the full price text and the bare price as the part to style, with 16sp
        // converted to pixels.
        holder.setText(R.id.goods_price_tv, SpannableUtils.getSpan(
                itemData.getRealPrice() + "多多币", itemData.getRealPrice(), 0, (int)DensityUtils.sp2px(16.0f), true));

        // The sales count goes through ConvertUtils.convertToWCount before the usage suffix is
        // appended.
        holder.setText(R.id.goods_sales_tv, ConvertUtils.convertToWCount(itemData.getSales()) + "人使用");
        GlideImageLoader.bindImage(mActivity, itemData.getIcon(), (ImageView) holder.getView(R.id.goods_iv));

        // Taps for which CommonUtils.isFastClick() returns true are dropped, so quick repeats
        // neither log again nor open a second detail screen.
        holder.getConvertView().setOnClickListener(v -> {
            if (!CommonUtils.isFastClick()){
                UmengEvent.logFreeAdGoodsListClick(itemData.getName());
                GoodsDetailActivity.start(mActivity, itemData);
            }
        });
    }

}
