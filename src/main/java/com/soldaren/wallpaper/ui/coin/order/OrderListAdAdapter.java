/*
 * Binds ad-free order rows for a vlayout adapter using the shared order row layout. convert fills
 * in the icon, a name with the buy count, the order number, the purchase time, the price and a
 * status whose color depends on the order kind. A tap is passed to the CallBack only for day-type
 * orders that are still unused.
 */
package com.soldaren.wallpaper.ui.coin.order;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.alibaba.android.vlayout.LayoutHelper;
import com.soldaren.common.engine.DateFormatController;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.adapter.AdapterData;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.vlayout.CommonVLAdapter;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.coin.OrderData;
import com.soldaren.wallpaper.ui.coin.GoodsHelper;

import java.util.Locale;

public class OrderListAdAdapter extends CommonVLAdapter<OrderData> {

    /**
     * Optional; while it is null, taps do nothing.
     */
    private CallBack callBack;

    public OrderListAdAdapter(final Activity activity,
                              final LayoutHelper layoutHelper,
                              int viewType,
                              int layoutResID,
                              @NonNull AdapterData<OrderData> data) {
        // The item layout is fixed to the shared order row, and viewType and layoutResID are
        // passed on unchanged.
        super(activity, layoutHelper, R.layout.wallpaperdd_item_coin_order_list, viewType, layoutResID, data);

    }

    private void onAdItemClick(OrderData item, View view) {
        // Only day-type orders that are still unused respond to a tap. Every other row ignores it.
        if (item.isDayOrderType() && item.isUnUsed() && callBack != null){
            callBack.onClick(item);
        }
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void convert(ViewHolder holder, OrderData item, int groupPosition) {
        if (item == null){
            return;
        }
        // The shared row has two image views. Ad rows show goods_ad_iv and hide goods_pendant_iv.
        holder.setVisible(R.id.goods_ad_iv, true);
        holder.setVisible(R.id.goods_pendant_iv, false);
        GlideImageLoader.bindImage(mActivity, item.getIcon(), (ImageView) holder.getView(R.id.goods_ad_iv));
        // Example: name "X" with a buy count of 3 on a day-type order shows "X x3". A count of 0,
        // or an order that is not day-type, shows the name alone.
        if (item.getBuyCount() > 0 && item.isDayOrderType()){
            holder.setText(R.id.name_tv, String.format(Locale.getDefault(), "%1$s x%2$d", item.getName(), item.getBuyCount()));
        } else {
            holder.setText(R.id.name_tv, item.getName());
        }
        holder.setText(R.id.order_num_tv, String.format(Locale.getDefault(), "订单号：%1$s", item.getId()));
        // The time is multiplied by 1000 to turn seconds into milliseconds, and the long literal
        // keeps the product in long arithmetic.
        String orderTimeStr = DateFormatController.getInstance().formatDotDate(item.getTime() * 1000L);
        holder.setText(R.id.desc_tv, String.format(Locale.getDefault(), "购买时间：%1$s", orderTimeStr));
        GoodsHelper.setOrderPrice((TextView) holder.getView(R.id.price_tv), item);
        holder.setText(R.id.status_tv, item.getAdOrderStatus());
        // Day-type orders are colored by whether they are used. Other orders are colored by
        // whether getRemain() is still above zero.
        if (item.isDayOrderType()) {
            if (item.isUnUsed()) {
                holder.setTextColor(R.id.status_tv, ContextCompat.getColor(mActivity, R.color.wallpaperdd_goods_order_un_used_color));
            } else {
                holder.setTextColor(R.id.status_tv, ContextCompat.getColor(mActivity, R.color.wallpaperdd_goods_order_used_color));
            }
        } else {
            if (item.getRemain() > 0) {
                holder.setTextColor(R.id.status_tv, ContextCompat.getColor(mActivity, R.color.wallpaperdd_coin_price_color));
            } else {
                holder.setTextColor(R.id.status_tv, ContextCompat.getColor(mActivity, R.color.wallpaperdd_goods_order_used_color));
            }
        }
        // The listener is set again on every bind, so a reused row always refers to its current
        // item.
        holder.getConvertView().setOnClickListener(view -> onAdItemClick(item, view));
    }

    /**
     * Receives the tapped order only after onAdItemClick's checks have passed.
     */
    public interface CallBack {
        /**
         * 使用
         * @param item 订单
         */
        void onClick(OrderData item);
    }
}
