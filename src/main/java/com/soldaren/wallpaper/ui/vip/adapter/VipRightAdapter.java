/*
 * Binds each VipRightData into a privilege item: the title goes into the name text view, and the
 * icon reference is handed to GlideImageLoader with the adapter's context and the item's image
 * view. No state is kept between rows, and every bound field is set again on each bind.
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

public class VipRightAdapter extends BaseQuickAdapter<VipRightData, BaseViewHolder> {

    public VipRightAdapter(@Nullable List<VipRightData> data) {
        super(R.layout.wallpaperdd_item_vip_privilege, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, VipRightData item) {
        helper.setText(R.id.vip_privilege_name_iv, item.getTitle());
        ImageView icon = helper.getView(R.id.vip_privilege_iv);
        GlideImageLoader.bindImage(mContext, item.getIcon(), icon);
    }
}
