/*
 * Shows the user's purchased skins in the store's grid-cell layout, with an extra default-theme
 * cell at position 0. getListSize adds one and getListData shifts positions down by one, so
 * adapter position n maps to order n-1 and position 0 has no data. Every full bind hides the
 * store-only views (badges, price, sales). The in-use label depends on whether a worn theme is
 * held (position 0) or on the order's own flag. updateUsingView sends a payload that re-checks
 * only that label in every cell.
 */
package com.soldaren.wallpaper.ui.coin.skin;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.view.span.MiddleImageSpan;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.PendantBuyList;
import com.soldaren.wallpaper.model.coin.OrderData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class SkinBuyListAdapter extends CommonAdapter<OrderData> {

    /**
     * Payload that makes convert refresh only the in-use label visibility.
     */
    public static final String PAYLOAD_UPDATE_USING_STATUS = "payload_update_using_status";

    public SkinBuyListAdapter(Activity activity, PendantBuyList list) {
        super(activity, list, R.layout.wallpaperdd_item_skin_goods_list);
    }

    // One extra leading item for the default theme
    @Override
    public int getListSize() {
        // For example, three orders give four cells; the extra cell is the default theme at
        // position 0.
        return super.getListSize() + 1;
    }

    public void updateUsingView() {
        // The range includes the default cell because getListSize already counts it.
        notifyDataItemRangeChanged(0, getListSize(), PAYLOAD_UPDATE_USING_STATUS);
    }

    @Override
    public OrderData getListData(int position) {
        // Position 0 is the default theme and returns null, so callers must handle null. Position
        // 1 returns the order at index 0.
        if (position == 0) {
            return null;
        }
        return super.getListData(position - 1);
    }

    @Override
    protected void convert(ViewHolder holder, OrderData orderData, int position, List<Object> payloads) {
        // Only a first payload equal to the constant takes the short path; anything else goes to
        // the base class.
        if (!ListUtils.isEmpty(payloads) && payloads.get(0) != null && PAYLOAD_UPDATE_USING_STATUS.equalsIgnoreCase(payloads.get(0).toString())) {
            if (position == 0) {
                // The default cell is marked in use when WallpaperLoginUtils holds no worn theme
                // data.
                holder.setVisible(R.id.goods_using_tv, WallpaperLoginUtils.getInstance().getWearThemeData() == null);
            } else {
                // The payload path null-checks the order, so a missing entry just hides the label.
                holder.setVisible(R.id.goods_using_tv, orderData != null && orderData.isSkinUsing());
            }
        } else {
            super.convert(holder, orderData, position, payloads);
        }
    }

    @Override
    protected void convert(ViewHolder holder, OrderData orderData, int position) {
        // Cells are recycled and share the store layout, so each bind hides the store-only views
        // explicitly.
        holder.setVisible(R.id.goods_hot_iv, false);
        holder.setVisible(R.id.goods_new_iv, false);
        holder.setVisible(R.id.goods_free_iv, false);
        holder.setVisible(R.id.goods_price_tv, false);
        holder.setVisible(R.id.goods_sales_tv, false);

        if (position == 0) {
            holder.setText(R.id.goods_name_tv, "默认主题");
            // Uses the same no-worn-theme rule as the payload path, so a full bind and a partial
            // refresh agree.
            holder.setVisible(R.id.goods_using_tv, WallpaperLoginUtils.getInstance().getWearThemeData() == null);
            // The built-in default background is centre-cropped and given the list corner radius
            // with no animation, to match the network icons.
            Glide.with(mActivity)
                    .load(R.drawable.common_icon_defalut_bg)
                    .apply(RequestOptions.noTransformation().transforms(new CenterCrop(), new RoundedCornersTransformation(CommonUtils.getListRadius(), 0)).dontAnimate()).into((ImageView) holder.getView(R.id.goods_iv));
        } else {
            // An original order gets the same "0 " placeholder and badge span as in the store
            // list.
            String name = (orderData.isOriginal() ? "0 " : "") + orderData.getName();
            SpannableString spannableString = new SpannableString(name);
            if (orderData.isOriginal()) {
                Drawable originalDrawable = mActivity.getResources().getDrawable(R.drawable.wallpaperdd_icon_item_goods_origin);
                originalDrawable.setBounds(0, 0, originalDrawable.getIntrinsicWidth(), originalDrawable.getIntrinsicHeight());
                spannableString.setSpan(new MiddleImageSpan(originalDrawable, -100), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.setText(R.id.goods_name_tv, spannableString);
            // Visibility alone marks the skin in use; the label text comes from the shared layout.
            holder.setVisible(R.id.goods_using_tv, orderData.isSkinUsing());
            GlideImageLoader.bindImage(mActivity, orderData.getIcon(), holder.getView(R.id.goods_iv), CommonUtils.getListRadius());
        }
    }
}
