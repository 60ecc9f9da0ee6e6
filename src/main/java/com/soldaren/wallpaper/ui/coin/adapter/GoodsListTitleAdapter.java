/*
 * Binds the title row of a goods section from GoodsListData and wires its more button. A tap that
 * is not a fast click logs the section name and then opens the free-ad list or the pendant screen,
 * depending on the section's type.
 */
package com.soldaren.wallpaper.ui.coin.adapter;

import android.app.Activity;

import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.vlayout.VLayoutDelegateAdapter;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.coin.GoodsListData;
import com.soldaren.wallpaper.ui.coin.FreeAdActivity;
import com.soldaren.wallpaper.ui.coin.PendantActivity;
import com.soldaren.wallpaper.utils.CommonUtils;

public class GoodsListTitleAdapter extends VLayoutDelegateAdapter {
    private GoodsListData listData = null;
    public GoodsListTitleAdapter(Activity activity, GoodsListData listData, int layoutId) {
        super(activity, new LinearLayoutHelper(), R.layout.wallpaperdd_view_coin_goods_type_title,
                1, layoutId);
        this.listData = listData;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // With no section data, neither the title text nor the more listener is set.
        if (listData == null) {
            return;
        }
        holder.setText(R.id.title_tv, listData.getName());
        holder.setOnClickListener(R.id.more_view, v -> {
            if (CommonUtils.isFastClick()) {
                return;
            }
            UmengEvent.logCoinCenterListClick(listData.getName());
            //点击查看更多
            if (listData.isFreeAd()) {
                FreeAdActivity.start(mActivity);
            } else if (listData.isHeadPendant()){
                PendantActivity.start(mActivity, true);
            }
        });
    }

}
