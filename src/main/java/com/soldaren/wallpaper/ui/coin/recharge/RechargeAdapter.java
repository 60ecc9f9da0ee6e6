package com.soldaren.wallpaper.ui.coin.recharge;

import android.content.Context;

import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.base.adapter.BaseLvAdapter;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.coin.RechargeData;

import java.util.List;
import java.util.Locale;

/**
 * Description : 充值档位列表，选中的档位高亮
 */
public class RechargeAdapter extends BaseLvAdapter<RechargeData> {

    private int selectPos = 0;

    public RechargeAdapter(Context context, List<RechargeData> data) {
        super(context, data);
    }

    public int getSelectPos() {
        return selectPos;
    }

    public void setSelectPos(int selectPos) {
        this.selectPos = selectPos;
    }

    @Override
    protected void convert(RechargeData data, ViewHolder viewHolder, int position, int layoutId) {
        if (data == null) {
            return;
        }
        viewHolder.setText(R.id.recharge_coin_tv, String.format(Locale.getDefault(), "%1$s多多币", data.getCoin()));
        viewHolder.setText(R.id.recharge_price_tv, String.format(Locale.getDefault(), "¥%1$s", data.getRealPrice()));
        viewHolder.getConvertView().setSelected(position == selectPos);
    }

    @Override
    protected int getLayoutId(int layoutId) {
        return R.layout.wallpaperdd_item_recharge;
    }
}
