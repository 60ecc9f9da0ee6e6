/*
 * Adapter for the pendants the user has bought, reusing the catalogue's item layout. It hides the
 * hot, new and free badges, the price and the sales count, and shows only the name, avatar preview
 * and whether the pendant is in use. It follows the same payload scheme as the catalogue adapter
 * with select and using tags, and selectGoodsId toggles the same way, clearing when the same id is
 * passed again.
 */
package com.soldaren.wallpaper.ui.coin.adapter;

import android.app.Activity;

import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.commonres.view.CustomAvatarView;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.PendantBuyList;
import com.soldaren.wallpaper.model.coin.OrderData;

import java.util.List;

public class PendantBuyListAdapter extends CommonAdapter<OrderData> {
    private String selectGoodsId = "";

    /**
     * These tag strings equal those in PendantAllListAdapter and are matched case-insensitively
     * against the first payload.
     */
    public static final String PAYLOAD_UPDATE_SELECT_STATUS = "payload_update_select_status";
    public static final String PAYLOAD_UPDATE_USING_STATUS = "payload_update_using_status";

    public PendantBuyListAdapter(Activity activity, PendantBuyList data) {
        super(activity, data, R.layout.wallpaperdd_item_head_weight_list);
    }

    public String getSelectGoodsId() {
        return selectGoodsId;
    }

    /**
     * Passing the already-selected id, ignoring case, clears the selection. Either way every row
     * is then notified with the select payload.
     */
    public void setSelectGoodsId(String selectGoodsId) {
        if (StringUtils.equalsIgnoreCase(this.selectGoodsId, selectGoodsId)) {
            this.selectGoodsId = "";
        } else {
            this.selectGoodsId = selectGoodsId;
        }
        notifyDataItemRangeChanged(0, getListSize(), PAYLOAD_UPDATE_SELECT_STATUS);
    }

    public void updateUsingView() {
        notifyDataItemRangeChanged(0, getListSize(), PAYLOAD_UPDATE_USING_STATUS);
    }

    @Override
    protected void convert(ViewHolder holder, OrderData d, int position, List<Object> payloads) {
        // Only the first payload is checked; anything not matched below falls through to the
        // superclass overload.
        if (!ListUtils.isEmpty(payloads) && payloads.get(0) != null) {
            if (d == null) {
                return;
            }

            if (PAYLOAD_UPDATE_SELECT_STATUS.equalsIgnoreCase(payloads.get(0).toString())) {
                return;
            }

            if (PAYLOAD_UPDATE_USING_STATUS.equalsIgnoreCase(payloads.get(0).toString())) {
                // Here the label shows only while the pendant is in use. There is no
                // owned-but-unused text, because every item in this list is already bought.
                holder.setVisible(R.id.goods_using_tv, d.isAvatarUsing());
                holder.setSelected(R.id.goods_mark_view, d.isAvatarUsing());
                return;
            }
        }

        super.convert(holder, d, position, payloads);
    }

    @Override
    protected void convert(ViewHolder holder, OrderData d, int position) {
        // These views are hidden before the null check, so even a null item clears them on a
        // recycled row, and they stay hidden on every bind.
        holder.setVisible(R.id.goods_hot_iv, false);
        holder.setVisible(R.id.goods_new_iv, false);
        holder.setVisible(R.id.goods_free_iv, false);
        holder.setVisible(R.id.goods_price_tv, false);
        holder.setVisible(R.id.goods_sales_tv, false);

        if (d == null) {
            return;
        }

        holder.setVisible(R.id.goods_using_tv, d.isAvatarUsing());
        holder.setSelected(R.id.goods_mark_view, d.isAvatarUsing());

        holder.setText(R.id.goods_name_tv, d.getName());

        CustomAvatarView avatarView = holder.getView(R.id.goods_iv);
        avatarView.display(mActivity, R.drawable.wallpaperdd_avatar_default_bg_shape, d.getContent());
    }
}
