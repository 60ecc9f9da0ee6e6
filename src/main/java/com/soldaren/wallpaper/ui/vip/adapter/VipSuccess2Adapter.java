/*
 * Binds VipRightData into cells of a two-column grid. Each cell shows either an action button or a
 * description, never both, and draws right and bottom dividers by position so that lines fall only
 * between cells.
 */
package com.soldaren.wallpaper.ui.vip.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.vip.VipRightData;

import java.util.List;

public class VipSuccess2Adapter extends BaseQuickAdapter<VipRightData, BaseViewHolder> {

    public VipSuccess2Adapter(@Nullable List<VipRightData> data) {
        super(R.layout.wallpaperdd_item_vip_success_right2, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, VipRightData item) {
        helper.setText(R.id.vip_right_name_iv, item.getTitle());
        if (item.getAction() > 0) {
            // In this helper setGone takes a visible flag: true shows the view, and false removes
            // it from layout; the else branch swaps the two views.
            helper.setGone(R.id.action_btn, true);
            helper.setGone(R.id.vip_right_desc_iv, false);
            helper.setText(R.id.action_btn, item.getAction_title());
            helper.addOnClickListener(R.id.action_btn);
        } else {
            helper.setGone(R.id.action_btn, false);
            helper.setGone(R.id.vip_right_desc_iv, true);
            helper.setText(R.id.vip_right_desc_iv, item.getDesp());
        }
        ImageView icon = helper.getView(R.id.vip_right_iv);
        GlideImageLoader.bindImage(mContext, item.getIcon(), icon);
        // One-based position, in which odd positions are left-column cells that get a right
        // divider. For example, index 0 becomes position 1 and gets a divider, while index 1
        // becomes position 2 and gets none.
        int position = helper.getAdapterPosition() + 1;
        helper.setVisible(R.id.right_divider_view, position % 2 != 0);
        // Rounds the count up to an even number so the last row counts as full, and a cell gets a
        // bottom divider unless it sits in that row. For example, with 5 items the total is 6:
        // index 3 gives 6 - 4 = 2 and shows a divider, while index 4 gives 6 - 5 = 1 and shows
        // none.
        int total = getItemCount() % 2 == 1 ? getItemCount() + 1 : getItemCount();
        int temp = total - position;
        helper.setVisible(R.id.bottom_divider_view, temp >= 2);
    }
}
