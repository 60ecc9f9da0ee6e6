/*
 * Binds coin order rows in a vlayout section: icon, name with an optional count, order number,
 * purchase time, negative price, and a status whose color depends on the order kind. Row taps are
 * passed to a CallBack set by the owner, and only for unused day orders.
 */
package com.soldaren.wallpaper.ui.coin.adapter;

import android.app.Activity;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import android.widget.ImageView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.soldaren.common.engine.DateFormatController;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.adapter.AdapterData;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.vlayout.CommonVLAdapter;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.coin.OrderData;
import com.soldaren.wallpaper.utils.SpannableUtils;

import java.util.Locale;

public class OrderListAdAdapter extends CommonVLAdapter<OrderData> {
    /**
     * Null until setCallBack is called; row taps before then are ignored.
     */
    private OrderListAdAdapter.CallBack callBack;

    public OrderListAdAdapter(Activity activity, LayoutHelper layoutHelper, int index, int position,
                              @NonNull AdapterData<OrderData> listData) {
        super(activity, layoutHelper,
                R.layout.wallpaperdd_item_coin_order_list, index, position, listData);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void convert(ViewHolder holder, OrderData itemData, int position) {
        if (itemData == null) {
            return;
        }
        // The row layout holds both an ad icon and a pendant icon. This adapter always shows the
        // first and hides the second, which also resets recycled rows.
        holder.setVisible(R.id.goods_ad_iv, true);
        holder.setVisible(R.id.goods_pendant_iv, false);

        GlideImageLoader.bindImage(mActivity, itemData.getIcon(), (ImageView) holder.getView(R.id.goods_ad_iv));
        // Only day orders with a positive count get the suffix; e.g. a count of 3 appends " x3" to
        // the name.
        if (itemData.getBuyCount() > 0 && itemData.isDayOrderType()) {
            holder.setText(R.id.name_tv,
                    String.format(Locale.getDefault(), "%1$s x%2$d", itemData.getName(), itemData.getBuyCount()));
        } else {
            holder.setText(R.id.name_tv, itemData.getName());
        }

        holder.setText(R.id.order_num_tv, String.format(Locale.getDefault(), "订单号：%1$s", itemData.getId()));
        // The time is treated as seconds and scaled to milliseconds. The 1000L factor keeps the
        // product in long arithmetic, so values above 2,147,483 seconds cannot overflow an int
        // product.
        holder.setText(R.id.desc_tv,
                String.format(Locale.getDefault(), "购买时间：%1$s", DateFormatController.getInstance().formatDotDate(itemData.getTime() * 1000L)));
        holder.setText(R.id.price_tv,
                SpannableUtils.getSpan(String.format(Locale.getDefault(), "-%1$s 多多币", itemData.getPrice()),
                        "-" + itemData.getPrice(), 0, (int)DensityUtils.sp2px(16.0f), false));
        holder.setText(R.id.status_tv, itemData.getAdOrderStatus());
        // Day orders are colored by whether they are still unused. Other orders are colored by
        // getRemain(): above 0 gets the price color, and 0 or less gets the used color.
        if (itemData.isDayOrderType()) {
            holder.setTextColor(R.id.status_tv, itemData.isUnUsed() ?
                    ContextCompat.getColor(mActivity, R.color.wallpaperdd_goods_order_un_used_color) :
                    ContextCompat.getColor(mActivity, R.color.wallpaperdd_goods_order_used_color));
        } else {
            holder.setTextColor(R.id.status_tv, itemData.getRemain() > 0 ?
                    ContextCompat.getColor(mActivity, R.color.wallpaperdd_coin_price_color) :
                    ContextCompat.getColor(mActivity, R.color.wallpaperdd_goods_order_used_color));
        }

        holder.getConvertView().setOnClickListener(v -> {
            // All three must hold: the order is a day order, it is still unused, and a callback is
            // set.
            if (itemData.isDayOrderType() && itemData.isUnUsed() && callBack != null) {
                callBack.onClick(itemData);
            }
        });
    }


    public interface CallBack {
        void onClick(OrderData goodsData);
    }

}
