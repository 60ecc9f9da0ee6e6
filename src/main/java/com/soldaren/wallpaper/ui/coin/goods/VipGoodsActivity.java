/*
 * Hosts a GoodsListFragment of VIP goods under a top bar with a back button and a purchase-records
 * link that opens OrderActivity. start returns without launching whenever CommonUtils.isFastClick
 * returns true.
 */
package com.soldaren.wallpaper.ui.coin.goods;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.commonres.ui.base.SingleFragmentActivity;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.ui.coin.order.OrderActivity;
import com.soldaren.wallpaper.utils.CommonUtils;

/**
 * 描述：会员专区数据界面
 */
@StatisticsPage("会员专区")
public class VipGoodsActivity extends SingleFragmentActivity<GoodsListFragment> {

    private void onBackClicked(View v) {
        finish();
    }

    private void onRecordClicked(View v) {
        OrderActivity.start(mActivity);
    }

    public static void start(Context context) {
        if (CommonUtils.isFastClick()) {
            return;
        }
        context.startActivity(new Intent(context, VipGoodsActivity.class));
    }

    @Override
    protected void initTopBar(DDTopBar topBar) {
        super.initTopBar(topBar);

        topBar.setTitle("会员专区");
        topBar.setLeftBackClickListener(this::onBackClicked);
        topBar.setRightText("购买记录");
        topBar.setRightTvClickListener(this::onRecordClicked);
    }

    @Override
    protected GoodsListFragment createFragment() {
        // The VIP list needs no user id, so the one-argument overload passes -1.
        return GoodsListFragment.newInstance(GoodsListFragment.LIST_TYPE_VIP);
    }
}
