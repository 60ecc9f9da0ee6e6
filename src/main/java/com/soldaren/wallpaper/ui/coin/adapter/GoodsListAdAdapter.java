/*
 * Binds goods rows in a vlayout section whose LayoutHelper is supplied by the caller, filling
 * name, styled price, usage count and icon from each GoodsData. A row tap that is not filtered as
 * a fast click logs a coin-center event with the item name and opens the goods detail screen. The
 * row binding matches FreeAdListAdapter; only the base adapter, the layout helper and the logged
 * event differ.
 */
package com.soldaren.wallpaper.ui.coin.adapter;

import android.app.Activity;
import androidx.annotation.NonNull;
import android.widget.ImageView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.adapter.AdapterData;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.vlayout.CommonVLAdapter;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.coin.GoodsData;
import com.soldaren.wallpaper.ui.coin.GoodsDetailActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.SpannableUtils;

public class GoodsListAdAdapter extends CommonVLAdapter<GoodsData> {
    public GoodsListAdAdapter(Activity activity, LayoutHelper layoutHelper, int index, int position,
                              @NonNull AdapterData<GoodsData> listData) {
        super(activity, layoutHelper, R.layout.wallpaperdd_view_coin_goolds_type_goods, index, position, listData);
    }

    @Override
    protected void convert(ViewHolder holder, GoodsData itemData, int position) {
        // A null item leaves the recycled view exactly as its previous bind set it.
        if (itemData == null) {
            return;
        }

        holder.setText(R.id.goods_name_tv, itemData.getName());
        // The coin suffix is appended to the price, and the bare price is styled at 16sp in
        // pixels.
        holder.setText(R.id.goods_price_tv, SpannableUtils.getSpan(
                itemData.getRealPrice() + "多多币", itemData.getRealPrice(), 0, (int)DensityUtils.sp2px(16.0f), true));

        holder.setText(R.id.goods_sales_tv, ConvertUtils.convertToWCount(itemData.getSales()) + "人使用");
        GlideImageLoader.bindImage(mActivity, itemData.getIcon(), (ImageView) holder.getView(R.id.goods_iv));

        holder.getConvertView().setOnClickListener(v -> {
            // When isFastClick reports true, the tap neither logs nor navigates.
            if (!CommonUtils.isFastClick()){
                UmengEvent.logCoinCenterListClick(itemData.getName());
                GoodsDetailActivity.start(mActivity, itemData);
            }
        });
    }

}
