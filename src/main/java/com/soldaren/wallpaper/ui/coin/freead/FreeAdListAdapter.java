/*
 * Binds each goods item of a GoodsList into a grid cell showing name, price, usage count and icon.
 * Tapping a cell opens FreeAdDetailActivity for that item, with a fast-click guard against
 * duplicate launches.
 */
package com.soldaren.wallpaper.ui.coin.freead;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.GoodsList;
import com.soldaren.wallpaper.model.coin.GoodsData;
import com.soldaren.wallpaper.ui.coin.GoodsHelper;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;

public class FreeAdListAdapter extends CommonAdapter<GoodsData> {

    public FreeAdListAdapter(Activity activity, GoodsList goodsList) {
        super(activity, goodsList, R.layout.wallpaperdd_view_coin_goolds_type_goods);
    }

    @Override
    protected void convert(final ViewHolder holder, GoodsData item, int position) {
        // Null items leave the recycled cell's previous content and click listener in place.
        if (item == null) {
            return;
        }

        holder.setText(R.id.goods_name_tv, item.getName());
        TextView priceTextView = (TextView) holder.getView(R.id.goods_price_tv);
        GoodsHelper.setPrice(priceTextView, item);
        holder.setText(R.id.goods_sales_tv, ConvertUtils.convertToWCount(item.getSales())+"人使用");

        ImageView imageView = (ImageView) holder.getView(R.id.goods_iv);
        GlideImageLoader.bindImage(mActivity, item.getIcon(), imageView);

        // The listener is reset on every bind, so a recycled cell always opens the item it
        // currently shows.
        holder.getConvertView().setOnClickListener(v -> onItemClick(item, v));
    }

    private void onItemClick(GoodsData GoodsData, View v) {
        if (CommonUtils.isFastClick()) {
            return;
        }
        // The tap is logged by goods name before the detail page opens for a result.
        UmengEvent.logFreeAdGoodsListClick(GoodsData.getName());
        FreeAdDetailActivity.start(mActivity, GoodsData);
    }
}
