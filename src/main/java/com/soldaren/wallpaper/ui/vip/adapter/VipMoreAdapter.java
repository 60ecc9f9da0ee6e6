/*
 * Binds a list of plain strings into popup rows, putting each string in the row's label and
 * choosing the row's icon from its adapter position.
 */
package com.soldaren.wallpaper.ui.vip.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldaren.wallpaper.R;

import java.util.List;

public class VipMoreAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public VipMoreAdapter(@Nullable List<String> data) {
        super(R.layout.wallpaperdd_item_popup_vip_more, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, String s) {
        // Only positions 0 and 1 set an icon, so the order of the data list decides which label is
        // paired with which icon.
        baseViewHolder.setText(R.id.action_tv, s);
        int position = baseViewHolder.getAdapterPosition();
        if (position == 0) {
            baseViewHolder.setImageResource(R.id.logo_iv, R.drawable.wallpaperdd_icon_vip_more_withholding);
        } else if (position == 1) {
            baseViewHolder.setImageResource(R.id.logo_iv, R.drawable.wallpaperdd_icon_vip_more_kefu);
        }

    }
}
