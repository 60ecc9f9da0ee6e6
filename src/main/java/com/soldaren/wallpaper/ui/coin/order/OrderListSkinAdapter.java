/*
 * Binds theme-skin order rows in a CommonAdapter using the shared order row layout. The icon is
 * shown in the pendant image view with rounded corners. The status text comes from
 * getPendantOrderStatus, and the status color is never changed here. A tap logs a statistics event
 * and opens SkinDetailActivity for that order.
 */
package com.soldaren.wallpaper.ui.coin.order;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.engine.DateFormatController;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.GoodsOrderList;
import com.soldaren.wallpaper.model.coin.OrderData;
import com.soldaren.wallpaper.ui.coin.GoodsHelper;
import com.soldaren.wallpaper.ui.coin.skin.SkinDetailActivity;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.util.Locale;

public class OrderListSkinAdapter extends CommonAdapter<OrderData> {
    public OrderListSkinAdapter(Activity activity, GoodsOrderList data) {
        super(activity, data, R.layout.wallpaperdd_item_coin_order_list);
    }

    private void onSkinItemClick(OrderData item, View view) {
        // Logged on every tap, before the detail screen opens, with no condition.
        StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_SKIN_ORDER_LIST_CLICK");
        SkinDetailActivity.start(mActivity, item);
    }

    @Override
    protected void convert(ViewHolder holder, OrderData item, int position) {
        if (item == null){
            return;
        }
        holder.setVisible(R.id.goods_ad_iv, false);
        holder.setVisible(R.id.goods_pendant_iv, true);
        // The corner radius comes from CommonUtils.getListRadius.
        GlideImageLoader.bindImage(mActivity, item.getIcon(), (ImageView) holder.getView(R.id.goods_pendant_iv), CommonUtils.getListRadius());
        holder.setText(R.id.name_tv, item.getName());
        holder.setText(R.id.order_num_tv, String.format(Locale.getDefault(), "订单号：%1$s", item.getId()));
        // The seconds value is multiplied by 1000L to get milliseconds in long arithmetic.
        String orderTimeStr = DateFormatController.getInstance().formatDotDate(item.getTime() * 1000L);
        holder.setText(R.id.desc_tv, String.format(Locale.getDefault(), "购买时间：%1$s", orderTimeStr));
        GoodsHelper.setOrderPrice((TextView) holder.getView(R.id.price_tv), item);
        holder.setText(R.id.status_tv, item.getPendantOrderStatus());
        // The listener is set again on each bind, so a reused row opens its current item.
        holder.getConvertView().setOnClickListener(view -> onSkinItemClick(item, view));
    }
}
