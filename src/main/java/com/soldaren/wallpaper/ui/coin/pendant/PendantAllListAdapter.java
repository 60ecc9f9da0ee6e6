/*
 * Binds GoodsData items in a grid cell showing hot, new and promotion-or-free badges, an owned or
 * in-use label, the name with an optional origin icon, the price, the sales count and the avatar.
 * Callers refresh every row with a payload string through notifyDataItemRangeChanged. The
 * payload-aware convert then updates only the new badge or the using status instead of rebinding
 * the whole cell. The select payload only records the id in selectedGoodsId and changes nothing in
 * the views. Payloads are matched case-insensitively, and only the first element of the payload
 * list is checked.
 */
package com.soldaren.wallpaper.ui.coin.pendant;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.view.span.MiddleImageSpan;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.commonres.view.CustomAvatarView;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.GoodsList;
import com.soldaren.wallpaper.model.coin.GoodsData;
import com.soldaren.wallpaper.ui.coin.GoodsHelper;
import com.soldaren.wallpaper.utils.ConvertUtils;

import java.util.List;

/**
 * 头像挂件全部列表适配器
 *
 */
public class PendantAllListAdapter extends CommonAdapter<GoodsData> {
    /**
     * Payload tags for partial row refreshes. The select and using values equal those in
     * PendantBuyListAdapter.
     */
    public static final String PAYLOAD_UPDATE_NEW_STATUS = "payload_update_new_status";
    public static final String PAYLOAD_UPDATE_SELECT_STATUS = "payload_update_select_status";
    public static final String PAYLOAD_UPDATE_USING_STATUS = "payload_update_using_status";

    /**
     * Starts empty, and the empty string means nothing is selected.
     */
    private String selectedGoodsId = "";

    public PendantAllListAdapter(Activity activity, GoodsList list) {
        super(activity, list, R.layout.wallpaperdd_item_head_weight_list);
    }

    private void updateUsingStatus(GoodsData data, TextView goodsUsingTv) {
        // Owned and in use shows "使用中" in the price color, and owned but not in use shows "已购买" in
        // grey. Unowned items hide the label with INVISIBLE, which keeps its space in the cell.
        if (data.isOwned()) {
            if (data.isAvatarUsing()) {
                goodsUsingTv.setText("使用中");
                goodsUsingTv.setTextColor(ContextCompat.getColor(mActivity, R.color.wallpaperdd_coin_price_color));
            } else {
                goodsUsingTv.setText("已购买");
                goodsUsingTv.setTextColor(ContextCompat.getColor(mActivity, R.color.common_text_black_3_color));
            }
            goodsUsingTv.setVisibility(View.VISIBLE);
        } else {
            goodsUsingTv.setVisibility(View.INVISIBLE);
        }
    }

    public String getSelectGoodsId() {
        return selectedGoodsId;
    }

    public void setSelectGoodsId(String selectedGoodsId) {
        // Toggle: passing the current id again, ignoring case, clears the selection. For example,
        // "12" selected followed by "12" gives "", while "12" followed by "34" gives "34". Every
        // row is then notified with the select payload.
        if (StringUtils.equalsIgnoreCase(this.selectedGoodsId, selectedGoodsId)) {
            this.selectedGoodsId = "";
        } else {
            this.selectedGoodsId = selectedGoodsId;
        }
        notifyDataItemRangeChanged(0, getListSize(), PAYLOAD_UPDATE_SELECT_STATUS);
    }

    public void updateNewView() {
        notifyDataItemRangeChanged(0, getListSize(), PAYLOAD_UPDATE_NEW_STATUS);
    }

    public void updateUsingView() {
        notifyDataItemRangeChanged(0, getListSize(), PAYLOAD_UPDATE_USING_STATUS);
    }

    @Override
    protected void convert(ViewHolder holder, GoodsData data, int position, List<Object> payloads) {
        // With no payload, or a null first payload, the base class handles the bind as a full
        // refresh.
        if (ListUtils.isEmpty(payloads)) {
            super.convert(holder, data, position, payloads);
            return;
        }
        if (payloads.get(0) == null) {
            super.convert(holder, data, position, payloads);
            return;
        }
        if (data == null) {
            return;
        }
        // The select payload stops here, so rows do not redraw when the selection changes.
        if (PAYLOAD_UPDATE_SELECT_STATUS.equalsIgnoreCase(payloads.get(0).toString())) {
            return;
        }
        if (PAYLOAD_UPDATE_USING_STATUS.equalsIgnoreCase(payloads.get(0).toString())) {
            // Refreshes only the label and the mark view's selected state, leaving the image and
            // text untouched.
            updateUsingStatus(data, (TextView) holder.getView(R.id.goods_using_tv));
            holder.setSelected(R.id.goods_mark_view, data.isAvatarUsing());
            return;
        }
        if (PAYLOAD_UPDATE_NEW_STATUS.equalsIgnoreCase(payloads.get(0).toString())) {
            holder.setVisible(R.id.goods_new_iv, data.isNew());
            return;
        }
        // Any unrecognised payload falls back to a full bind.
        super.convert(holder, data, position, payloads);
    }

    @Override
    protected void convert(ViewHolder holder, GoodsData data, int position) {
        if (data == null) {
            return;
        }

        holder.setVisible(R.id.goods_hot_iv, data.isHot());
        holder.setVisible(R.id.goods_new_iv, data.isNew());
        // Promotions and free share one badge view, and promotions wins when both flags are set.
        if (data.isPromotions()) {
            holder.setVisible(R.id.goods_free_iv, true);
            holder.setImageResource(R.id.goods_free_iv, R.drawable.wallpaperdd_icon_item_promotions);
        } else if (data.isFree()) {
            holder.setVisible(R.id.goods_free_iv, true);
            holder.setImageResource(R.id.goods_free_iv, R.drawable.wallpaperdd_icon_item_free);
        } else {
            holder.setVisible(R.id.goods_free_iv, false);
        }
        updateUsingStatus(data, (TextView) holder.getView(R.id.goods_using_tv));
        holder.setSelected(R.id.goods_mark_view, data.isAvatarUsing());

        // The leading "0 " is a placeholder: the image span covers its first character, and the
        // space separates the icon from the name. For example, an original item named "Star"
        // becomes "0 Star", with the icon drawn over the "0".
        SpannableString spannableString = new SpannableString((data.isOriginal() ? "0 " : "") + data.getName());
        if (data.isOriginal()) {
            Drawable drawable = mActivity.getResources().getDrawable(R.drawable.wallpaperdd_icon_item_goods_origin);
            // An ImageSpan needs explicit bounds, so the drawable is given its intrinsic size
            // here.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            MiddleImageSpan imageSpan = new MiddleImageSpan(drawable, -100);
            spannableString.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.setText(R.id.goods_name_tv, spannableString);
        GoodsHelper.setPrice((TextView) holder.getView(R.id.goods_price_tv), data);
        // The sales count is formatted by ConvertUtils and suffixed with "人使用".
        holder.setText(R.id.goods_sales_tv, ConvertUtils.convertToWCount(data.getSales()) + "人使用");
        ((CustomAvatarView)holder.getView(R.id.goods_iv)).display(mActivity,
                R.drawable.wallpaperdd_avatar_default_bg_shape,
                data.getIcon());
    }
}
