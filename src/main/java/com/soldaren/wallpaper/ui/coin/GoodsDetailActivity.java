/*
 * Shows one goods item received as a Parcelable extra and lets the user pick a quantity and buy it
 * with coins. initVariables puts the goods on the view model, and bindViews and buyGoods both read
 * it from there. updateBuyButton swaps the buy button's label and listener depending on whether
 * isCanBuy allows the chosen count: one opens a confirmation dialog that calls buyGoods, the other
 * opens CoinTaskActivity. When the view model publishes a day-type order, a second dialog offers
 * to use it at once through useGoods.
 */
package com.soldaren.wallpaper.ui.coin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.text.Spannable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseVMActivity;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.utils.ConvertUtils;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.coin.GoodsData;
import com.soldaren.wallpaper.model.coin.OrderData;
import com.soldaren.wallpaper.ui.coin.view.GoodsAddView;
import com.soldaren.wallpaper.utils.SpannableUtils;

@StatisticsPage("商品详情页面")
public class GoodsDetailActivity extends BaseVMActivity<GoodsDetailViewModel> {
	private ImageView goodsImage;
	private TextView goodsName;
	private TextView goodsPrice;
	private GoodsAddView goodsAddView;
	private TextView goodsDetail;
	private TextView attentionTitle;
	private TextView attentionText;
	private TextView buyButton;

	private static final String EXTRA_GOODS_DATA = "extra_goods_data";

	/**
	 * Returns false when there is no intent or no goods extra; onCreate then finishes the screen.
	 */
	private boolean initVariables() {
		Intent intent = getIntent();
		if (intent == null) {
			return false;
		}

		GoodsData extra = intent.getParcelableExtra(EXTRA_GOODS_DATA);
		if (extra == null) {
			return false;
		}

		mViewModel.goods = extra;
		return true;
	}

	/**
	 * Entry point, which puts the goods under the same key that initVariables reads.
	 */
	public static void start(Activity activity, GoodsData data) {
		Intent intent = new Intent(activity, GoodsDetailActivity.class);
		intent.putExtra(EXTRA_GOODS_DATA, data);
		activity.startActivity(intent);
	}

	@Override
	protected void observeLiveData() {
		super.observeLiveData();
		mViewModel.getOrderSuccessLiveData().observe(this, data -> {
			// Only day-type orders get the use-now dialog; other successful orders end with the
			// view model's toast.
			if (data != null && data.isDayOrderType()) {
				showBuySuccessDialog(data);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wallpaperdd_activity_goods_detail);
		// This check must come before bindViews, because bindViews dereferences mViewModel.goods
		// without a null check.
		if (!initVariables()) {
			ToastUtils.showShort("页面加载失败");
			finish();
			return;
		}

		bindViews();

		initListeners();
	}

	private void initListeners() {
		// 返回
		findViewById(R.id.title_back_iv).setOnClickListener(v -> finish());
		// 商品数量选择
		goodsAddView.setCountChangeListener(num -> updateBuyButton());
	}

	/**
	 * Both listeners are held as fields so updateBuyButton can switch between them without
	 * creating new objects.
	 */
	private final View.OnClickListener buyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			UmengEvent.logGoodsDetailBuyClick("立即购买");
			UmengEvent.logGoodsDetailBuyDialog("show");
			String totalPrice = mViewModel.goods.getRealPrice();
			// The total is the unit price times the count, for example a real price of "30" with 3
			// selected gives 90 in the dialog; the price string goes through
			// ConvertUtils.convertToLong with 0 as its second argument.
			long price = ConvertUtils.convertToLong(totalPrice, 0) * goodsAddView.getValue();

			Spannable spannable = SpannableUtils.getSpan(
					mActivity,
					R.string.wallpaperdd_coin_buy_dialog_price_tip,
					price + " 多多币",
					ContextCompat.getColor(mActivity, R.color.wallpaperdd_coin_price_color),
					0,
					false);

			DDAlertDialog.Builder builder = new DDAlertDialog.Builder(mActivity);
			builder
					.setTitle("确认购买")
					.setMessage(spannable)
					.setCanceledOnTouchOutside(false)
					.setLeftButton("取消", dialog -> {
						dialog.dismiss();
						UmengEvent.logGoodsDetailBuyDialog("cancel");
					})
					.setRightButtonTextColor(ContextCompat.getColor(mActivity, R.color.wallpaperdd_theme_color))
					.setRightButton("确定", dialog -> {
						dialog.dismiss();
						UmengEvent.logGoodsDetailBuyDialog("confirm");
						// The count is read again when the user confirms and sent as the quantity.
						mViewModel.buyGoods(goodsAddView.getValue());
					})
					.show();
		}
	};

	private final View.OnClickListener noCoinClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			UmengEvent.logGoodsDetailBuyClick("金币不足，赚多多币");
			CoinTaskActivity.start(mActivity);
		}
	};

	/**
	 * Fills the views from the goods and caps the quantity at 1 unless isBuyMore is true, in which
	 * case -1 is passed as the maximum. It ends by setting the button for the starting count.
	 */
	private void bindViews() {
		goodsImage = findViewById(R.id.goods_iv);
		goodsName = findViewById(R.id.goods_name_tv);
		goodsPrice = findViewById(R.id.goods_price_tv);
		goodsAddView = findViewById(R.id.car_add_view);
		goodsDetail = findViewById(R.id.goods_detail_tv);
		attentionTitle = findViewById(R.id.attention_title_tv);
		attentionText = findViewById(R.id.attention_tv);
		buyButton = findViewById(R.id.buy_tv);
		((TextView) findViewById(R.id.title_name_tv)).setText("免广告");

		// 购买数量
		goodsAddView.setMaxValue(mViewModel.goods.isBuyMore() ? -1 : 1);

		GlideImageLoader.bindImage(this, mViewModel.goods.getBigIcon(), goodsImage);

		goodsName.setText(mViewModel.goods.getName());

		Spannable spannable = SpannableUtils.getSpan(
				mActivity,
				R.string.wallpaperdd_goods_coin_price,
				mViewModel.goods.getRealPrice(),
				0,
				(int) DensityUtils.sp2px(16),
				true);
		goodsPrice.setText(spannable);

		goodsDetail.setText(mViewModel.goods.getDesc());

		// The attention title and text are shown or hidden together, so an empty attention string
		// leaves no heading without body.
		if (!StringUtils.isEmpty(mViewModel.goods.getAttention())) {
			attentionText.setVisibility(View.VISIBLE);
			attentionTitle.setVisibility(View.VISIBLE);
			attentionText.setText(mViewModel.goods.getAttention());
		} else {
			attentionText.setVisibility(View.GONE);
			attentionTitle.setVisibility(View.GONE);
		}
		updateBuyButton();
	}

	private void updateBuyButton() {
		// Returns quietly if the views are not bound yet.
		if (buyButton == null || goodsAddView == null) {
			return;
		}
		if (mViewModel.goods != null) {
			// Label and listener change together, so the text always matches what a tap will do.
			if (mViewModel.goods.isCanBuy(goodsAddView.getValue())) {
				buyButton.setText(getString(R.string.wallpaperdd_goods_detail_buy));
				buyButton.setOnClickListener(buyClickListener);
			} else {
				buyButton.setText(getString(R.string.wallpaperdd_goods_detail_no_coin));
				buyButton.setOnClickListener(noCoinClickListener);
			}
		}
	}

	/**
	 * Confirming uses the new order right away by its id. Cancelling only tells the user the order
	 * stays available in the purchase records.
	 */
	private void showBuySuccessDialog(OrderData data) {
		UmengEvent.logGoodsDetailGoUseDialog("show");
		DDAlertDialog.Builder builder = new DDAlertDialog.Builder(this);
		builder
				.setTitle("购买成功")
				.setMessage(R.string.wallpaperdd_coin_buy_goods_success_tip)
				.setCanceledOnTouchOutside(false)
				.setLeftButton("取消", dialog -> {
					dialog.dismiss();
					UmengEvent.logGoodsDetailGoUseDialog("cancel");
					ToastUtils.showShort("可在购买记录中查看并使用");
				})
				.setRightButtonTextColor(ContextCompat.getColor(this, R.color.wallpaperdd_theme_color))
				.setRightButton("确定", dialog -> {
					dialog.dismiss();
					UmengEvent.logGoodsDetailGoUseDialog("confirm");
					mViewModel.useGoods(data.getId());
				})
				.show();
	}
}
