/*
 * Binds VipRightData into a row with a title, a description, an icon and an optional action
 * button. The button is registered for child clicks, so taps reach whatever
 * OnItemChildClickListener the host sets on the adapter.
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

public class VipSuccess1Adapter extends BaseQuickAdapter<VipRightData, BaseViewHolder> {

    public VipSuccess1Adapter(@Nullable List<VipRightData> data) {
        super(R.layout.wallpaperdd_item_vip_success_right1, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, VipRightData item) {
        helper.setText(R.id.vip_right_name_iv, item.getTitle());
        helper.setText(R.id.vip_right_desc_iv, item.getDesp());
        // A positive action value shows the button with action_title and registers its click; zero
        // or a negative value hides it. Visibility is set in both branches, so a recycled row
        // never keeps the previous item's button state.
        if (item.getAction() > 0) {
            helper.setVisible(R.id.action_btn, true);
            helper.setText(R.id.action_btn, item.getAction_title());
            helper.addOnClickListener(R.id.action_btn);
        } else {
            helper.setVisible(R.id.action_btn, false);
        }
        ImageView icon = helper.getView(R.id.vip_right_iv);
        GlideImageLoader.bindImage(mContext, item.getIcon(), icon);
    }
}
