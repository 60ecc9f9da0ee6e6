/*
 * Binds each OrderData into a pendant purchase-history row: the ad image is hidden, and the
 * pendant image, name, order id, purchase time, price or promotion title and status are filled in.
 * Image URLs containing ".gif" are loaded by Glide as animated GIFs with resource disk caching;
 * all other URLs go through GlideImageLoader. Tapping a row opens PendantShowDialog at that row's
 * position over the adapter's whole backing list. This happens only when the activity is a
 * FragmentActivity and the data is a MelnodexList.
 */
package com.soldaren.wallpaper.ui.coin.adapter;

import android.app.Activity;
import android.content.Context;
import androidx.fragment.app.FragmentActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.engine.DateFormatController;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.GoodsOrderList;
import com.soldaren.wallpaper.model.coin.OrderData;
import com.soldaren.wallpaper.ui.coin.dialog.PendantShowDialog;
import com.soldaren.wallpaper.utils.SpannableUtils;

import java.util.Locale;

public class OrderListPendantAdapter extends CommonAdapter<OrderData> {

    public OrderListPendantAdapter(Activity activity, GoodsOrderList data) {
        super(activity, data, R.layout.wallpaperdd_item_coin_order_list);
    }

    @Override
    protected void convert(ViewHolder holder, OrderData d, int position) {
        // Returning here skips every setter, so a null item leaves the recycled row showing
        // whatever the previous bind wrote.
        if (d == null) {
            return;
        }

        // Both visibilities are set on every bind because rows are recycled and this layout also
        // holds an ad image.
        holder.setVisible(R.id.goods_ad_iv, false);
        holder.setVisible(R.id.goods_pendant_iv, true);

        loadImage(mActivity, d.getContent(), (ImageView) holder.getView(R.id.goods_pendant_iv));
        holder.setText(R.id.name_tv, d.getName());
        holder.setText(R.id.order_num_tv, String.format(Locale.getDefault(), "订单号：%1$s", d.getId()));
        // getTime() is taken as seconds, and the 1000L factor keeps the product in long
        // arithmetic, so 1700000000 becomes 1700000000000 milliseconds without int overflow.
        holder.setText(R.id.desc_tv, String.format(Locale.getDefault(), "购买时间：%1$s", DateFormatController.getInstance().formatDotDate(d.getTime() * 1000L)));
        if (d.isPromotions()) {
            String text = d.getPromotionsTitle();
            // The promotion title is passed as both the full text and the spanned part, with a
            // 13sp size argument.
            holder.setText(R.id.price_tv, SpannableUtils.getSpan(text, text, 0, (int)DensityUtils.sp2px(13), false));
        } else {
            // With price 30 the row shows "-30 多多币", and the "-30" prefix is the spanned part at
            // 16sp.
            holder.setText(R.id.price_tv, SpannableUtils.getSpan(String.format(Locale.getDefault(), "-%1$s 多多币",  d.getPrice()), "-" + d.getPrice(), 0, (int)DensityUtils.sp2px(16), false));
        }
        holder.setText(R.id.status_tv, d.getPendantOrderStatus());

        holder.getConvertView().setOnClickListener(v -> {
            // Both checks guard the casts below, so with any other activity or list type the tap
            // does nothing.
            if (mActivity instanceof FragmentActivity && mData instanceof MelnodexList) {
                StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_HEAD_PENDANT_ORDER_LIST_CLICK");
                // The full list and the adapter position are passed so the dialog opens on the
                // tapped order and can step to its neighbours.
                PendantShowDialog.show((FragmentActivity)mActivity, position, ((MelnodexList<?>)mData).getData());
            }
        });
    }

    private void loadImage(Context context, String url, ImageView view) {
        // A URL that has ".gif" anywhere, not only at the end, takes the GIF path.
        if (StringUtils.contains(url, ".gif")) {
            try {
                // Any exception raised while building the Glide request is caught and ignored,
                // leaving the view as it was.
                Glide.with(context).asGif().format(DecodeFormat.DEFAULT).diskCacheStrategy(DiskCacheStrategy.RESOURCE).load(
                        url).into(view);
            } catch (Exception e) {
            }
        } else {
            GlideImageLoader.bindImage(context, url, view);
        }
    }
}
