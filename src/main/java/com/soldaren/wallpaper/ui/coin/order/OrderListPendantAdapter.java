/*
 * Binds head-pendant order rows in a plain CommonAdapter backed by a GoodsOrderList, using the
 * same shared row layout as the other order adapters. The icon is loaded through CustomAvatarView
 * into the pendant image view. A tap logs a statistics event and opens PendantShowDialog at the
 * tapped position over the whole backing list.
 */
package com.soldaren.wallpaper.ui.coin.order;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.engine.DateFormatController;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.commonres.view.CustomAvatarView;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.GoodsOrderList;
import com.soldaren.wallpaper.model.coin.OrderData;
import com.soldaren.wallpaper.ui.coin.GoodsHelper;
import com.soldaren.wallpaper.ui.coin.pendant.PendantShowDialog;

import java.util.Locale;

public class OrderListPendantAdapter extends CommonAdapter<OrderData> {
    public OrderListPendantAdapter(Activity activity, GoodsOrderList data) {
        super(activity, data, R.layout.wallpaperdd_item_coin_order_list);
    }

    private void onPendantItemClick(final int position, View view) {

        // Both casts below need these checks. If the activity is not a FragmentActivity, or the
        // data is not a MelnodexList, the tap does nothing and no event is logged.
        if (mActivity instanceof FragmentActivity && mData instanceof MelnodexList) {
            StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_HEAD_PENDANT_ORDER_LIST_CLICK");
            PendantShowDialog.show((FragmentActivity) mActivity, position, ((MelnodexList)mData).getData());
        }
    }

    @Override
    protected void convert(ViewHolder holder, OrderData item, final int position) {
        if (item == null){
            return;
        }
        // Pendant rows show goods_pendant_iv and hide the ad image view.
        holder.setVisible(R.id.goods_ad_iv, false);
        holder.setVisible(R.id.goods_pendant_iv, true);
        CustomAvatarView.loadImage(mActivity, item.getIcon(), (ImageView) holder.getView(R.id.goods_pendant_iv));
        holder.setText(R.id.name_tv, item.getName());
        holder.setText(R.id.order_num_tv, String.format(Locale.getDefault(), "订单号：%1$s", item.getId()));
        // The time is treated as seconds and converted to milliseconds in long arithmetic.
        String orderTimeStr = DateFormatController.getInstance().formatDotDate(item.getTime() * 1000L);
        holder.setText(R.id.desc_tv, String.format(Locale.getDefault(), "购买时间：%1$s", orderTimeStr));
        GoodsHelper.setOrderPrice((TextView) holder.getView(R.id.price_tv), item);
        holder.setText(R.id.status_tv, item.getPendantOrderStatus());
        // The position is captured at bind time and used as the dialog's starting index.
        holder.getConvertView().setOnClickListener(view -> onPendantItemClick(position, view));
    }
}
