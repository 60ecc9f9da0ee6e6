/*
 * Binds each skin-store goods entry into a grid cell. The cell shows hot, new and
 * promotion-or-free badges, an ownership label, a name with an optional original badge, a price, a
 * usage count and an icon. A full bind runs through the three-argument convert. The payload
 * overload catches partial refreshes, so updateUsingView and updateNewView can redraw only the
 * ownership label or only the new badge across every row without reloading images. Both partial
 * paths depend on the matching constant string arriving as the first payload.
 */
package com.soldaren.wallpaper.ui.coin.skin;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.view.span.MiddleImageSpan;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.GoodsList;
import com.soldaren.wallpaper.model.coin.GoodsData;
import com.soldaren.wallpaper.ui.coin.GoodsHelper;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;

import java.util.List;

public class SkinAllListAdapter extends CommonAdapter<GoodsData> {

    /**
     * Sent by updateUsingView and compared case-insensitively with the first payload in convert,
     * so that only the ownership label is refreshed.
     */
    public static final String PAYLOAD_UPDATE_USING_STATUS = "payload_update_using_status";
    /**
     * Sent by updateNewView and selects the convert path that only toggles the new badge.
     */
    public static final String PAYLOAD_UPDATE_NEW_STATUS = "payload_update_new_status";

    public SkinAllListAdapter(Activity activity, GoodsList list) {
        super(activity, list, R.layout.wallpaperdd_item_skin_goods_list);
    }

    /**
     * An owned item shows "使用中" in the price colour when its skin is in use, and "已购买" in white
     * otherwise. An unowned item hides the label with INVISIBLE rather than GONE, so the cell
     * keeps the label's space.
     */
    private void updateUsingStatus(GoodsData data, TextView usingTv) {
        if (data.isOwned()) {
            if (data.isSkinUsing()) {
                usingTv.setText("使用中");
                usingTv.setTextColor(ContextCompat.getColor(mActivity, R.color.wallpaperdd_coin_price_color));
            } else {
                usingTv.setText("已购买");
                usingTv.setTextColor(ContextCompat.getColor(mActivity, R.color.common_text_white_color));
            }
            usingTv.setVisibility(View.VISIBLE);
        } else {
            usingTv.setVisibility(View.INVISIBLE);
        }
    }

    public void updateNewView() {
        // Marks every position, from 0 up to the list size, as changed with the new-status
        // payload, so convert takes the short path and only the new badge is reapplied.
        notifyDataItemRangeChanged(0, getListSize(), PAYLOAD_UPDATE_NEW_STATUS);
    }

    public void updateUsingView() {
        // Does the same range refresh with the using-status payload, so every row re-checks its
        // ownership label when the active skin changes.
        notifyDataItemRangeChanged(0, getListSize(), PAYLOAD_UPDATE_USING_STATUS);
    }

    @Override
    protected void convert(ViewHolder holder, GoodsData goodsData, int position, List<Object> payloads) {
        // Only the first payload is read. An empty list, a null first payload or an unrecognised
        // string falls through to the base class handling.
        if (!ListUtils.isEmpty(payloads) && payloads.get(0) != null) {
            // When a payload is present but the item is null, the method returns without touching
            // the recycled views.
            if (goodsData == null) {
                return;
            }
            if (PAYLOAD_UPDATE_USING_STATUS.equalsIgnoreCase(payloads.get(0).toString())) {
                updateUsingStatus(goodsData, holder.getView(R.id.goods_using_tv));
                return;
            } else if (PAYLOAD_UPDATE_NEW_STATUS.equalsIgnoreCase(payloads.get(0).toString())) {
                holder.setVisible(R.id.goods_new_iv, goodsData.isNew());
                return;
            }
        }
        super.convert(holder, goodsData, position, payloads);
    }

    @Override
    protected void convert(ViewHolder holder, GoodsData goodsData, int position) {
        // A null entry leaves the recycled cell showing whatever it last held.
        if (goodsData == null) {
            return;
        }
        holder.setVisible(R.id.goods_hot_iv, goodsData.isHot());
        holder.setVisible(R.id.goods_new_iv, goodsData.isNew());
        // Promotion is checked before free, and both share goods_free_iv, so an item flagged as
        // both shows only the promotion icon.
        if (goodsData.isPromotions()) {
            holder.setVisible(R.id.goods_free_iv, true);
            holder.setImageResource(R.id.goods_free_iv, R.drawable.wallpaperdd_icon_item_promotions);
        } else if (goodsData.isFree()) {
            holder.setVisible(R.id.goods_free_iv, true);
            holder.setImageResource(R.id.goods_free_iv, R.drawable.wallpaperdd_icon_item_free);
        } else {
            holder.setVisible(R.id.goods_free_iv, false);
        }
        updateUsingStatus(goodsData, holder.getView(R.id.goods_using_tv));

        // The leading "0" is a placeholder replaced by the original-badge image span
        String name = (goodsData.isOriginal() ? "0 " : "") + goodsData.getName();
        SpannableString spannableString = new SpannableString(name);
        if (goodsData.isOriginal()) {
            Drawable originalDrawable = mActivity.getResources().getDrawable(R.drawable.wallpaperdd_icon_item_goods_origin);
            // Bounds must be set before the drawable goes into a span, or it is drawn with empty
            // bounds. Using the intrinsic size keeps the badge at its natural dimensions.
            originalDrawable.setBounds(0, 0, originalDrawable.getIntrinsicWidth(), originalDrawable.getIntrinsicHeight());
            // The span covers only index 0, the placeholder, and keeps the following space as a
            // gap. For example, "Ocean" becomes "0 Ocean", with the badge drawn in place of "0".
            spannableString.setSpan(new MiddleImageSpan(originalDrawable, -100), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.setText(R.id.goods_name_tv, spannableString);
        // GoodsHelper formats the price straight onto the TextView from the whole goods entry.
        GoodsHelper.setPrice(holder.getView(R.id.goods_price_tv), goodsData);
        holder.setText(R.id.goods_sales_tv, ConvertUtils.convertToWCount(goodsData.getSales()) + "人使用");
        // The icon is loaded with the shared list corner radius so that it matches the other grid
        // cells.
        GlideImageLoader.bindImage(mActivity, goodsData.getIcon(), holder.getView(R.id.goods_iv), CommonUtils.getListRadius());
    }
}
