/*
 * Shows the detail sheet for one coin record. show packs the record into the fragment arguments,
 * and onCreate reads it back. initView fills the header with the icon, name and signed coin
 * amount, and fills a ListView with label and value rows built by buildItems. Tapping the root
 * view dismisses the sheet, back cancels it, and the record reference is dropped in onDestroy. If
 * the arguments hold no record, the views are left unfilled.
 */
package com.soldaren.wallpaper.ui.coin.record;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.soldaren.common.engine.DateFormatController;
import com.soldaren.common.ui.base.adapter.BaseLvAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.base.dialog.BaseDialogFragment;
import com.soldaren.common.ui.view.GifImageView;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.commonres.view.CustomAvatarView;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.coin.CoinRecordData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CoinRecordDialog extends BaseDialogFragment {
	/**
	 * Bundle key shared by show and onCreate; both must use it for the record to arrive.
	 */
	private static final String keyCoinRecordData = "key_coin_record_data";
	private CoinRecordData data = null;
	
	@Override
	protected void setWindowStyle(Dialog window) {
		window.setCancelable(true);
		// Touches outside do not cancel the window itself; tap-to-close is handled by the root
		// view listener in initListener.
		window.setCanceledOnTouchOutside(false);
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// Reading from the arguments rather than a field lets the record survive the fragment
			// being recreated.
			data = args.getParcelable(keyCoinRecordData);
		}
	}
	
	@Override
	protected void initListener() {
		mRootView.setOnClickListener(this::onCloseClick);
	}
	
	/**
	 * Plain label and value pair, one per row of the detail list.
	 */
	private static class DetailItem {
		public String label;
		public String value;
		
		public DetailItem(String l, String v) {
			label = l;
			value = v;
		}
	}
	
	private static class DetailAdapter extends BaseLvAdapter<DetailItem> {
		public DetailAdapter(Context context, List<DetailItem> datas) {
			super(context, datas);
		}
		
		@Override
		protected void convert(DetailItem dataItem, ViewHolder holder, int itemType, int position) {
			if (dataItem == null) {
				return;
			}
			holder.setText(R.id.left_name_tv, dataItem.label);
			holder.setText(R.id.right_value_tv, dataItem.value);
		}
		
		@Override
		protected int getLayoutId(int viewType) {
			return R.layout.wallpaperdd_item_dialog_coin_record;
		}
	}
	
	/**
	 * Rows come in a fixed order, and optional rows are skipped when blank: state, pay channel,
	 * the purchase rows for income type "Pay", time, transaction number, then balance. A null
	 * record gives an empty list.
	 */
	private List<DetailItem> buildItems() {
		List<DetailItem> list = new ArrayList<>();
		if (data == null) {
			return list;
		}
		if (!StringUtils.isEmpty(data.getState())) {
			list.add(new DetailItem("当前状态", data.getState()));
		}
		if (!StringUtils.isEmpty(data.getPayChannel())) {
			list.add(new DetailItem("支付方式", data.getPayChannel()));
		}
		// Income type is compared ignoring case, so "pay" also matches; the bonus row appears only
		// when the bonus is above zero.
		if ("Pay".equalsIgnoreCase(data.getIncomeType())) {
			list.add(new DetailItem("支付金额", String.format("¥%s", data.getRealPrice())));
			list.add(new DetailItem("兑换金额", String.format("%s多多币", data.getDueCoin())));
			if (data.getBonus() > 0) {
				list.add(new DetailItem("赠送金额", String.format(Locale.getDefault(),"%d多多币", data.getBonus())));
			}
		}
		// Type 1 records that are not purchases get the acquire-time label; purchases and all
		// other types get the pay-time label.
		String timeTitle = data.getType() == 1 && !"Pay".equalsIgnoreCase(data.getIncomeType()) ? "获取时间" : "支付时间";
		// The record time is scaled by 1000L into milliseconds using long arithmetic, e.g. 90
		// becomes 90000.
		list.add(new DetailItem(timeTitle, DateFormatController.getInstance().getTimestampDate(data.getTime() * 1000L)));
		// The serial number takes priority; the order id is used only when there is no serial
		// number and the id is positive, otherwise no number row appears.
		if (!StringUtils.isEmpty(data.getSerialNumber())) {
			list.add(new DetailItem("交易单号", String.valueOf(data.getSerialNumber())));
		} else if (data.getOrderId() > 0) {
			list.add(new DetailItem("交易单号", String.valueOf(data.getOrderId())));
		}
		list.add(new DetailItem("我的余额", String.format("%s多多币", data.getBalance())));
		return list;
	}
	
	@Override
	protected void initView(View root) {
		if (data == null) {
			return;
		}
		GifImageView img = root.findViewById(R.id.bill_icon_iv);
		// The detail icon is preferred, with the list icon as fallback when it is blank.
		if (!StringUtils.isEmpty(data.getDetailIcon())) {
			CustomAvatarView.loadImage(mActivity, data.getDetailIcon(), img);
		} else {
			CustomAvatarView.loadImage(mActivity, data.getIcon(), img);
		}
		((TextView) root.findViewById(R.id.bill_name_tv)).setText(data.getName());
		// Same sign rule as the list rows: type 1 gets a plus sign, any other type a minus sign.
		String coin = data.getType() == 1 ? "+%s 多多币" : "-%s 多多币";
		((TextView) root.findViewById(R.id.bill_coin_tv)).setText(String.format(coin, data.getCoin()));
		
		ListView lv = root.findViewById(R.id.bill_list_view);
		lv.setAdapter(new DetailAdapter(mActivity, buildItems()));
	}
	
	private void onCloseClick(View view) {
		dismiss();
	}
	
	public static void show(FragmentActivity activity, CoinRecordData data) {
		CoinRecordDialog dialog = new CoinRecordDialog();
		Bundle args = new Bundle();
		args.putParcelable(keyCoinRecordData, data);
		dialog.setArguments(args);
		dialog.show(activity.getSupportFragmentManager());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleared so the destroyed dialog keeps no reference to the record.
		data = null;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.wallpaperdd_dialog_coin_record_detail;
	}
	
	@Override
	protected int getWindowAnimations() {
		return R.style.wallpaperdd_menuPopupStyle;
	}
}
