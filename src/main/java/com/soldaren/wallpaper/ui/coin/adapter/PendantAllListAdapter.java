/*
 * Adapter for the full catalogue of pendant goods. Each row binds hot, new and free badges, an
 * owned or in-use label, the price or promotion title, a usage count and an avatar preview. Full
 * binds go through the three-argument convert. updateNewView, updateUsingView and setSelectGoodsId
 * each notify every row with a payload tag, and the payload overload redraws only the views tied
 * to that tag. selectGoodsId is a toggle: passing the current id again, ignoring case, clears it.
 */
package com.soldaren.wallpaper.ui.coin.adapter;

import android.app.Activity;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.commonres.view.CustomAvatarView;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.GoodsList;
import com.soldaren.wallpaper.model.coin.GoodsData;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.SpannableUtils;

import java.util.List;

public class PendantAllListAdapter extends CommonAdapter<GoodsData> {
    /**
     * An empty string means no goods are selected.
     */
    private String selectGoodsId = "";

    /**
     * These tags are compared case-insensitively against the first payload in the payload overload
     * of convert.
     */
    public static final String PAYLOAD_UPDATE_SELECT_STATUS = "payload_update_select_status";
    public static final String PAYLOAD_UPDATE_USING_STATUS = "payload_update_using_status";
    public static final String PAYLOAD_UPDATE_NEW_STATUS = "payload_update_new_status";

    public PendantAllListAdapter(Activity activity, GoodsList data) {
        super(activity, data, R.layout.wallpaperdd_item_head_weight_list);
    }

    public String getSelectGoodsId() {
        return selectGoodsId;
    }

    /**
     * If "a1" is selected, passing "A1" clears the selection to "" and passing "b2" selects "b2".
     */
    public void setSelectGoodsId(String selectGoodsId) {
        if (StringUtils.equalsIgnoreCase(this.selectGoodsId, selectGoodsId)) {
            this.selectGoodsId = "";
        } else {
            this.selectGoodsId = selectGoodsId;
        }
        // The whole range from 0 to getListSize() is notified with a payload, so rows go through
        // the partial path instead of a full rebind.
        notifyDataItemRangeChanged(0, getListSize(), PAYLOAD_UPDATE_SELECT_STATUS);
    }

    public void updateNewView() {
        notifyDataItemRangeChanged(0, getListSize(), PAYLOAD_UPDATE_NEW_STATUS);
    }

    public void updateUsingView() {
        notifyDataItemRangeChanged(0, getListSize(), PAYLOAD_UPDATE_USING_STATUS);
    }

    @Override
    protected void convert(ViewHolder holder, GoodsData d, int position, List<Object> payloads) {
        // Only the first payload is examined; an empty list, a null first element or an unknown
        // tag falls through to the superclass overload.
        if (!ListUtils.isEmpty(payloads) && payloads.get(0) != null) {
            if (d == null) {
                return;
            }

            // A select-status payload returns without touching the row, so a selection change
            // redraws nothing in these views.
            if (PAYLOAD_UPDATE_SELECT_STATUS.equalsIgnoreCase(payloads.get(0).toString())) {
                return;
            }

            // The using payload redraws only the label and the mark, using the same calls as the
            // full bind.
            if (PAYLOAD_UPDATE_USING_STATUS.equalsIgnoreCase(payloads.get(0).toString())) {
                updateUsingText(d, holder.getView(R.id.goods_using_tv));
                holder.setSelected(R.id.goods_mark_view, d.isAvatarUsing());
                return;
            }

            if (PAYLOAD_UPDATE_NEW_STATUS.equalsIgnoreCase(payloads.get(0).toString())) {
                holder.setVisible(R.id.goods_new_iv, d.isNew());
                return;
            }

        }

        super.convert(holder, d, position, payloads);
    }

    @Override
    protected void convert(ViewHolder holder, GoodsData d, int position) {
        if (d == null) {
            return;
        }

        // Every badge's visibility is set on every bind, so a recycled row never keeps a badge
        // from its previous item.
        holder.setVisible(R.id.goods_hot_iv, d.isHot());
        holder.setVisible(R.id.goods_new_iv, d.isNew());
        holder.setVisible(R.id.goods_free_iv, d.isFree());
        updateUsingText(d, holder.getView(R.id.goods_using_tv));
        holder.setSelected(R.id.goods_mark_view, d.isAvatarUsing());

        holder.setText(R.id.goods_name_tv, d.getName());
        if (d.isPromotions()) {
            String text = d.getPromotionsTitle();
            holder.setText(R.id.goods_price_tv, SpannableUtils.getSpan(text, text, 0, (int)DensityUtils.sp2px(13), false));
        } else {
            // A real price of 50 shows "50多多币" with "50" spanned at 16sp; the last argument is
            // true here, while the promotion branch passes false.
            holder.setText(R.id.goods_price_tv, SpannableUtils.getSpan(d.getRealPrice() + "多多币", d.getRealPrice(), 0, (int)DensityUtils.sp2px(16), true));
        }
        holder.setText(R.id.goods_sales_tv, ConvertUtils.convertToWCount(d.getSales()) + "人使用");

        CustomAvatarView avatarView = holder.getView(R.id.goods_iv);
        avatarView.display(mActivity, R.drawable.wallpaperdd_avatar_default_bg_shape, d.getContent());
    }

    /**
     * An owned pendant in use shows "使用中" in the price colour, and an owned pendant not in use
     * shows "已购买" in the black-3 colour. When the pendant is not owned the label is INVISIBLE
     * rather than GONE, so it keeps its space and the row layout does not shift.
     */
    private void updateUsingText(GoodsData d, TextView view) {
        if (d.isOwned()) {
            if (d.isAvatarUsing()) {
                view.setText("使用中");
                view.setTextColor(ContextCompat.getColor(mActivity, R.color.wallpaperdd_coin_price_color));
            } else {
                view.setText("已购买");
                view.setTextColor(ContextCompat.getColor(mActivity, R.color.common_text_black_3_color));
            }
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }
}
