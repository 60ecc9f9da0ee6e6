/*
 * Binds each coin record row: name, date, icon, a signed and coloured coin change, and the balance
 * after it. Rows with type 1 count as income and show a plus sign in the theme colour. Every other
 * type shows a minus sign in the grey-black text colour.
 */
package com.soldaren.wallpaper.ui.coin.record;

import android.app.Activity;
import android.widget.ImageView;

import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.CoinRecordList;
import com.soldaren.wallpaper.model.coin.CoinRecordData;
import com.soldaren.wallpaper.utils.SpannableUtils;

import java.util.Locale;

public class CoinRecordAdapter extends CommonAdapter<CoinRecordData> {
	/**
	 * Converted from 12sp to pixels once per adapter and reused for the coin span in every row.
	 */
	private final int spanTextSize = (int) DensityUtils.sp2px(12);
	
	public CoinRecordAdapter(Activity activity, CoinRecordList list) {
		super(activity, list, R.layout.wallpaperdd_item_coin_record);
	}
	
	@Override
	protected void convert(ViewHolder viewHolder, CoinRecordData data, int position) {
		if (data == null) {
			return;
		}
		//title & icon
		viewHolder.setText(R.id.log_name_tv, data.getName());
		viewHolder.setText(R.id.log_date_tv, data.getTempDate());
		GlideImageLoader.bindImage(mActivity, data.getIcon(), (ImageView) viewHolder.getView(R.id.log_iv));
		int color;
		String str;
		// Example: type 1 with coin "50" gives "+50 多多币"; type 2 or any other value gives "-50
		// 多多币".
		if (data.getType() == 1) {
			color = R.color.common_theme_color;
			str = String.format(Locale.getDefault(), "+%s 多多币", data.getCoin());
		} else {
			color = R.color.common_text_black_3_color;
			str = String.format(Locale.getDefault(), "-%s 多多币", data.getCoin());
		}
		//变动多多币
		viewHolder.setTextColorRes(R.id.log_change_tv, color);
		// The full label, the coin value and spanTextSize go to SpannableUtils.getSpan to build
		// the styled change text.
		viewHolder.setText(R.id.log_change_tv,
			SpannableUtils.getSpan(str, data.getCoin(), 0, spanTextSize, false)
		);
		//balance
		viewHolder.setText(R.id.log_balance_tv,
			String.format(Locale.getDefault(), "余额: %s多多币", data.getBalance())
		);
	}
}
