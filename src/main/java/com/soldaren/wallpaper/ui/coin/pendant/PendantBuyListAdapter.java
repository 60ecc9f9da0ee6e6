/*
 * Binds purchased OrderData items into the same cell layout as the full pendant list. It hides the
 * hot, new and free badges, the price and the sales count, and shows only the in-use state, the
 * name with an optional origin icon, and the avatar. Partial refreshes use two payload strings.
 * The using payload updates just the label and the mark, while the select payload only records the
 * id in selectedGoodsId and leaves the views as they are.
 */
package com.soldaren.wallpaper.ui.coin.pendant;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;

import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.view.span.MiddleImageSpan;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.commonres.view.CustomAvatarView;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.PendantBuyList;
import com.soldaren.wallpaper.model.coin.OrderData;

import java.util.List;

/**
 * 头像挂件已购买列表适配器
 *
 */
public class PendantBuyListAdapter extends CommonAdapter<OrderData> {
    /**
     * Same string values as PendantAllListAdapter's select and using payloads.
     */
    public static final String PAYLOAD_UPDATE_SELECT_STATUS = "payload_update_select_status";
    public static final String PAYLOAD_UPDATE_USING_STATUS = "payload_update_using_status";

    /**
     * Empty means no selection.
     */
    private String selectedGoodsId = "";

    public PendantBuyListAdapter(Activity activity, PendantBuyList list) {
        super(activity, list, R.layout.wallpaperdd_item_head_weight_list);
    }

    public String getSelectGoodsId() {
        return selectedGoodsId;
    }

    public void setSelectGoodsId(String selectedGoodsId) {
        // Toggle: setting the same id again, ignoring case, clears it to "". Any other id replaces
        // it, and then every row receives the select payload.
        if (StringUtils.equalsIgnoreCase(this.selectedGoodsId, selectedGoodsId)) {
            this.selectedGoodsId = "";
        } else {
            this.selectedGoodsId = selectedGoodsId;
        }
        notifyDataItemRangeChanged(0, getListSize(), PAYLOAD_UPDATE_SELECT_STATUS);
    }

    public void updateUsingView() {
        notifyDataItemRangeChanged(0, getListSize(), PAYLOAD_UPDATE_USING_STATUS);
    }

    @Override
    protected void convert(ViewHolder holder, OrderData data, int position, List<Object> payloads) {
        // An empty payload list, or a null first payload, defers to the base class's full bind.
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
        // Selection changes are stored only, so the rows stay untouched.
        if (PAYLOAD_UPDATE_SELECT_STATUS.equalsIgnoreCase(payloads.get(0).toString())) {
            return;
        }
        if (PAYLOAD_UPDATE_USING_STATUS.equalsIgnoreCase(payloads.get(0).toString())) {
            // Unlike the full-list adapter, only visibility is toggled here, and the label's text
            // is not set.
            holder.setVisible(R.id.goods_using_tv, data.isAvatarUsing());
            holder.setSelected(R.id.goods_mark_view, data.isAvatarUsing());
            return;
        }
        // Any other payload falls back to a full bind.
        super.convert(holder, data, position, payloads);
    }

    @Override
    protected void convert(ViewHolder holder, OrderData data, int position) {
        // These views are hidden before the null check, so even a row with null data shows no
        // badges, price or sales.
        holder.setVisible(R.id.goods_hot_iv, false);
        holder.setVisible(R.id.goods_new_iv, false);
        holder.setVisible(R.id.goods_free_iv, false);
        holder.setVisible(R.id.goods_price_tv, false);
        holder.setVisible(R.id.goods_sales_tv, false);
        if (data == null) {
            return;
        }

        holder.setVisible(R.id.goods_using_tv, data.isAvatarUsing());
        holder.setSelected(R.id.goods_mark_view, data.isAvatarUsing());

        // The "0 " prefix reserves the first character for the origin icon span, the same way as
        // in the full-list adapter.
        SpannableString spannableString = new SpannableString((data.isOriginal() ? "0 " : "") + data.getName());
        if (data.isOriginal()) {
            Drawable drawable = mActivity.getResources().getDrawable(R.drawable.wallpaperdd_icon_item_goods_origin);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            MiddleImageSpan imageSpan = new MiddleImageSpan(drawable, -100);
            spannableString.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.setText(R.id.goods_name_tv, spannableString);
        ((CustomAvatarView)holder.getView(R.id.goods_iv)).display(mActivity,
                R.drawable.wallpaperdd_avatar_default_bg_shape,
                data.getIcon());
    }
}
