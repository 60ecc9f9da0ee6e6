/*
 * Shows one pendant from a list in a dialog: a preview on the user's avatar, the price, a reward
 * or extra-info line, the author, VIP markers, and an action button whose label follows the status
 * held by PendantShowViewModel. show() stores the list in LargeObjectDepository, and only its int
 * key and the start position go into the arguments; onCreate reads them back and hands them to the
 * view model. The arrows ask the view model to move, and each status change runs
 * refreshPendantView again. A purchase is posted to the activity's PendantViewModel so the buy
 * list inserts it, then an alert offers sharing. A second show overload first fetches one goods
 * item by id.
 */
package com.soldaren.wallpaper.ui.coin.pendant;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.base.dialog.BaseVMDialogFragment;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.common.utils.LargeObjectDepository;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.ui.ProtocolClickableSpan;
import com.soldaren.commonres.view.CustomAvatarView;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.manager.RouterManger;
import com.soldaren.wallpaper.model.SimpleUserData;
import com.soldaren.wallpaper.model.coin.GoodsData;
import com.soldaren.wallpaper.model.coin.IPendantData;
import com.soldaren.wallpaper.model.coin.OrderData;
import com.soldaren.wallpaper.ui.coin.GoodsHelper;
import com.soldaren.wallpaper.ui.coin.task.CoinTaskActivity;
import com.soldaren.wallpaper.ui.promotions.PromotionsActivity;
import com.soldaren.wallpaper.ui.share.ImShareDialog;
import com.soldaren.wallpaper.ui.share.SharePreviewDialog;
import com.soldaren.wallpaper.ui.vip.VipActivity;
import com.soldaren.wallpaper.user.UserDetailActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.SpannableUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 挂件显示，包括购买
 */

public class PendantShowDialog extends BaseVMDialogFragment<PendantShowViewModel> {
	/**
	 * The position and the depository key of the list travel in the fragment arguments.
	 */
	private static final String KEY_POSITION = "key_position";
	private static final String KEY_PENDANT_LIST = "key_pendant_list";

	private TextView titleView;
	private TextView priceView;
	private TextView dateView;
	private TextView buyButton;
	private TextView openVipButton;
	private TextView authorNameView;

	private ImageView authorAvatarView;
	private ImageView vipLogoView;
	private ImageView closeView;
	private ImageView leftArrowView;
	private ImageView rightArrowView;

	private CustomAvatarView avatarView;

	private LinearLayout authorInfoLayout;

	/**
	 * Set in onCreate from the first list item; used only to log purchases made after an IM share.
	 */
	private boolean fromImShare = false;
	private TextView vipPriceView;

	private void onBuySuccess(OrderData orderData) {
		if (orderData == null) {
			return;
		}

		if (fromImShare) {
			UmengEvent.logBuyGoodsFromImShare(SharePreviewDialog.getShareTypeName(orderData));
		}

		// The activity-scoped PendantViewModel carries the order to PendantBuyListFragment, which
		// puts it at the top of its list.
		if (mActivity instanceof FragmentActivity) {
			ViewModelProviders.of((FragmentActivity) mActivity).get(PendantViewModel.class).getAddOrderLiveData()
					.setValue(orderData);
		}

		// The left button shares the order and closes both dialogs; the right button closes only
		// the alert.
		new DDAlertDialog.Builder(mActivity)
				.setTitle("购买成功")
				.setMessage("这么好的商品已经收入囊中，快和朋友分享一下吧！")
				.setCancelable(true)
				.setCanceledOnTouchOutside(false)
				.setLeftButton("去分享", dialog -> {
					shareOrder(orderData, dialog);
				})
				.setRightButton("知道了", null)
				.show();
	}


	/**
	 * Repeated taps are ignored; otherwise the author's profile opens and this dialog closes.
	 */
	private void openUserDetail(SimpleUserData userData, View view) {
		if (CommonUtils.isFastClick()) {
			return;
		}

		UserDetailActivity.start(mActivity, userData.toUserData());
		dismiss();
	}

	/**
	 * Called from initView and on each status change; it shows nothing until the view model holds
	 * pendant data.
	 */
	private void refreshPendantView() {
		if (mViewModel == null) {
			return;
		}

		if (mViewModel.pendantData == null) {
			return;
		}

		IPendantData pendantData = mViewModel.pendantData;
		// Each arrow is shown only when the view model reports a neighbour in that direction.
		leftArrowView.setVisibility(mViewModel.hasPrevious ? View.VISIBLE : View.GONE);
		rightArrowView.setVisibility(mViewModel.hasNext ? View.VISIBLE : View.GONE);

		titleView.setText(pendantData.getName());
		avatarView.display(BaseApplication.getContext(), WallpaperLoginUtils.getInstance().getUserPicUrl(),
				pendantData.getContent());

		GoodsHelper.setVipPrice(vipPriceView, pendantData);

		// The price line is chosen in this order: promotion title, then detail text, then the
		// VIP-only label, then the coin price. For example, an item with no promotion, no detail
		// text and a real price of 30 shows "30多多币", built by SpannableUtils from the price part
		// and 18sp.
		if (pendantData.isPromotions()) {
			priceView.setText(pendantData.getPromotionsTitle());
		} else if (!StringUtils.isEmpty(pendantData.getDetailText())) {
			priceView.setText(pendantData.getDetailText());
		} else if (pendantData.isVipOnly()) {
			priceView.setText("会员专属");
		} else {
			// 带单位的价格
			Spannable spannable = SpannableUtils.getSpan(String.format(Locale.getDefault(),
					"%1$s多多币", pendantData.getRealPrice()), pendantData.getRealPrice(), 0,
					(int) DensityUtils.sp2px(18), false);
			priceView.setText(spannable);
		}

		// VIP-only items hide this line. Others show the promotion description if it is non-empty,
		// then a GoodsData's extra info when it is flagged, and otherwise the pendant reward.
		if (pendantData.isVipOnly()) {
			dateView.setVisibility(View.GONE);
		} else {
			dateView.setVisibility(View.VISIBLE);
			if (pendantData.isPromotions() && !TextUtils.isEmpty(pendantData.getPromotionsDesc())) {
				dateView.setText(pendantData.getPromotionsDesc());
			} else if (pendantData instanceof GoodsData) {
				GoodsData goodsData = (GoodsData) pendantData;
				if (goodsData.isShowExtraInfo()) {
					dateView.setText(goodsData.getExtraInfo());
				} else {
					dateView.setText(pendantData.getPendantReward());
				}
			} else {
				dateView.setText(pendantData.getPendantReward());
			}
		}

		final SimpleUserData userData = pendantData.getUserData();
		if (userData != null) {
			authorInfoLayout.setVisibility(View.VISIBLE);
			GlideImageLoader.bindImage(BaseApplication.getContext(), userData.getPic(), authorAvatarView);
			authorNameView.setText(String.format(Locale.getDefault(), "%s >", userData.getName()));
			// The listener captures this item's author, so it is set again on every refresh.
			authorInfoLayout.setOnClickListener(view -> openUserDetail(userData, view));
		} else {
			authorInfoLayout.setVisibility(View.GONE);
		}

		vipLogoView.setVisibility(pendantData.isVip() ? View.VISIBLE : View.GONE);

		// The open-VIP button appears only for a VIP item that the user does not own while the
		// user is not a VIP. For VIP-only items the buy button is hidden, so this button is the
		// only action.
		if (pendantData.isVip() && !WallpaperLoginUtils.getInstance().isVip() && !pendantData.isOwned()) {
			openVipButton.setSelected(true);
			openVipButton.setVisibility(View.VISIBLE);
			if (pendantData.isVipOnly()) {
				buyButton.setVisibility(View.GONE);
				openVipButton.setText(getResources().getText(R.string.wallpaperdd_open_vip_free));
			} else {
				buyButton.setVisibility(View.VISIBLE);
				openVipButton.setText(getResources().getText(R.string.wallpaperdd_open_vip_discount));
			}
		} else {
			openVipButton.setVisibility(View.GONE);
			buyButton.setVisibility(View.VISIBLE);
		}

		// Only statuses 1, 2 and 3 set the button; any other value leaves the text and state from
		// the previous refresh.
		int pendantStatus = mViewModel.getPendantStatus();
		// 挂件的状态
		switch (pendantStatus) {
			// 未购买
			case 1: {
				if (pendantData.isPromotions()) {
					buyButton.setText("立即领取");
					buyButton.setSelected(true);
					buyButton.setEnabled(true);
				} else if (!pendantData.isCanBuy() && WallpaperLoginUtils.getInstance().isLogin()) {
					buyButton.setText("多多币不足");
					buyButton.setSelected(false);
					buyButton.setEnabled(false);
				} else {
					buyButton.setText("立即购买");
					buyButton.setSelected(true);
					buyButton.setEnabled(true);
				}
				break;
			}
			// 未使用
			case 2: {
				buyButton.setText("立即佩戴");
				buyButton.setSelected(true);
				buyButton.setEnabled(true);
				break;
			}
			// 使用中
			case 3: {
				buyButton.setText("取消佩戴");
				buyButton.setSelected(false);
				buyButton.setEnabled(true);
				break;
			}
		}
	}


	/**
	 * Only the int key from LargeObjectDepository goes into the Bundle, not the list itself.
	 */
	private static PendantShowDialog newInstance(int position, List<? extends IPendantData> pendantDataList) {
		PendantShowDialog dialog = new PendantShowDialog();
		Bundle args = new Bundle();
		args.putInt(KEY_POSITION, position);
		args.putInt(KEY_PENDANT_LIST, LargeObjectDepository.save(pendantDataList));
		dialog.setArguments(args);

		return dialog;
	}

	/**
	 * 多多币获取提示
	 */
	private SpannableStringBuilder buildTaskTip() {
		String tip = getString(R.string.wallpaperdd_pendant_dialog_task_tip);
		SpannableStringBuilder ssb = new SpannableStringBuilder(tip);

		// The clickable span covers the whole tip text, from 0 to its length.
		ssb.setSpan(new ProtocolClickableSpan(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_PENDANT_GET_COIN_TIP_CLICK");
				CoinTaskActivity.start(mActivity);
				dismiss();
			}
		}, true, R.color.wallpaperdd_coin_price_color), 0, tip.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return ssb;
	}

	/**
	 * 打开VIP界面
	 */
	private void onVipClick(View view) {
		dismiss();
		VipActivity.start(mActivity, "挂件弹框");
	}

	private void onBuyClick(View view) {
		// Logged-out users are sent to login and the dialog closes. Otherwise the view model
		// handles the tap, and its results come back through the LiveData observed in
		// observeLiveData.
		if (CommonUtils.isFastClick()) {
			return;
		}

		if (!WallpaperLoginUtils.getInstance().isLogin()) {
			RouterManger.login(mActivity);
			dismiss();
			return;
		}

		mViewModel.onClick();
	}

	private void onShareClick(View view) {
		if (CommonUtils.isFastClick()) {
			return;
		}

		// The share target depends on the runtime type. Other IPendantData types share nothing,
		// but the dialog still closes.
		if (mViewModel.pendantData instanceof GoodsData) {
			ImShareDialog.show(mActivity, (GoodsData) mViewModel.pendantData);
		} else if (mViewModel.pendantData instanceof OrderData) {
			ImShareDialog.show(mActivity, (OrderData) mViewModel.pendantData);
		}

		dismiss();
	}

	private void onCloseClick(View view) {
		dismiss();
	}

	private void onLeftArrowClick(View view) {
		mViewModel.clickLeft();
	}

	private void onRightArrowClick(View view) {
		mViewModel.clickRight();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.wallpaperdd_dialog_pendant_buy;
	}

	@Override
	protected void initListener() {
		openVipButton.setOnClickListener(view -> onVipClick(view));
		buyButton.setOnClickListener(view -> onBuyClick(view));
		closeView.setOnClickListener(view -> onCloseClick(view));
		// A tap on the root view closes the dialog, the same as the close icon.
		mRootView.setOnClickListener(view -> onCloseClick(view));
		leftArrowView.setOnClickListener(view -> onLeftArrowClick(view));
		rightArrowView.setOnClickListener(view -> onRightArrowClick(view));
	}

	@Override
	protected void setWindowStyle(Dialog dialog) {
		dialog.setCancelable(true);
	}

	@Override
	protected void initView(View view) {
		titleView = view.findViewById(R.id.title_tv);
		avatarView = view.findViewById(R.id.avatar_iv);
		priceView = view.findViewById(R.id.price_tv);
		dateView = view.findViewById(R.id.date_tv);
		buyButton = view.findViewById(R.id.buy_btn);
		openVipButton = view.findViewById(R.id.open_vip_btn);
		closeView = view.findViewById(R.id.close_iv);

		leftArrowView = view.findViewById(R.id.left_arrow_iv);
		rightArrowView = view.findViewById(R.id.right_arrow_iv);

		authorInfoLayout = view.findViewById(R.id.author_info_ll);
		authorAvatarView = view.findViewById(R.id.author_iv);
		authorNameView = view.findViewById(R.id.author_name_tv);

		vipLogoView = view.findViewById(R.id.vip_logo_iv);
		vipPriceView = view.findViewById(R.id.vip_price_tv);

		final TextView taskTip = view.findViewById(R.id.task_tip_tv);
		taskTip.setText(buildTaskTip());
		// A transparent highlight means tapping the link paints no background.
		taskTip.setHighlightColor(0x00000000);
		taskTip.setMovementMethod(LinkMovementMethod.getInstance());

		avatarView.setFilterRepeatURL(true);
		// The first fill uses the data the view model received in onCreate.
		refreshPendantView();
	}

	@Override
	protected void observeLiveData() {
		super.observeLiveData();
		mViewModel.getPendantStatusLiveData().observe(this, status -> onPendantStatusChanged(status));
		mViewModel.getLoadingLiveData().observe(this, isLoading -> onLoadingChanged(isLoading));
		mViewModel.getBuySuccessLiveData().observe(this, orderData -> onBuySuccess(orderData));

		// The promotions LiveData carries no value; each emission only opens the promotions page.
		mViewModel.getPromotionsLiveData().observe(this, aVoid -> onPromotionsClick(aVoid));
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UmengEvent.logBuyAvatarPendantDialog("show");
		Bundle args = getArguments();
		if (args != null) {
			// The position defaults to 0 when it is absent.
			int position = args.getInt(KEY_POSITION, 0);
			int key = args.getInt(KEY_PENDANT_LIST);
			// The list is read back by its key; the null check below covers a missing list.
			List<? extends IPendantData> pendantDataList = (List<? extends IPendantData>) LargeObjectDepository.take(key);
			mViewModel.setPendantDataList((List<IPendantData>) pendantDataList, position);
			if (pendantDataList != null && pendantDataList.size() > 0) {
				// fromImShare is read from the first item, whatever the start position.
				IPendantData pendantData = pendantDataList.get(0);
				if (pendantData instanceof GoodsData) {
					fromImShare = ((GoodsData) pendantData).isFromImShare();
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the view references set in initView.
		closeView = null;
		avatarView = null;
		titleView = null;
		priceView = null;
		dateView = null;
		buyButton = null;
		openVipButton = null;
		leftArrowView = null;
		rightArrowView = null;
		authorAvatarView = null;
		authorNameView = null;
		authorInfoLayout = null;
		vipLogoView = null;
	}

	public static void show(Activity activity, int position, List<? extends IPendantData> pendantDataList) {
		newInstance(position, pendantDataList).show(activity);
	}

	/**
	 * Fetches one goods item by id and parses the "goods" field of the response data. On success
	 * it shows a single-item list at position 0; if parsing gives null, nothing is shown. A
	 * failure shows the server's error message as a toast. Both paths do nothing once the activity
	 * is destroyed.
	 */
	public static void show(Activity activity, int pendantId, boolean fromImShare) {
		AppDepend.Ins.provideDataManager().getGoodsDetail(pendantId).enqueue(new HttpCallback<String>() {
			@Override
			public void onSuccess(ApiResponse<String> body) {
				if (!ActivityUtils.isDestroy(activity)) {
					GoodsData goodsData = GsonUtils.jsonToBean(JsonUtils.getString(body.getData(), "goods"), GoodsData.class);
					if (goodsData != null) {
						goodsData.setFromImShare(fromImShare);
						List<GoodsData> goodsDataList = new ArrayList<>(1);
						goodsDataList.add(goodsData);
						show(activity, 0, goodsDataList);
					}
				}
			}

			@Override
			public void onFail(String errorMsg, int errorCode) {
				if (!ActivityUtils.isDestroy(activity)) {
					ToastUtils.showShort(errorMsg);
				}
			}
		});
	}

	private void shareOrder(OrderData orderData, DDAlertDialog dialog) {
		ImShareDialog.show(mActivity, orderData);
		// The alert closes first, then this dialog.
		dialog.dismiss();
		dismiss();
	}

	private void onPromotionsClick(Void aVoid) {
		// The promotions page opens only for GoodsData; for other types the dialog stays open.
		if (mViewModel.pendantData instanceof GoodsData) {
			PromotionsActivity.start(mActivity, mViewModel.pendantData.getPromotionsId(), true);
			dismiss();
		}
	}

	/**
	 * The emitted value is unused, because refreshPendantView reads the status from the view
	 * model.
	 */
	private void onPendantStatusChanged(Integer status) {
		refreshPendantView();
	}

	/**
	 * While loading, the buy button and both arrows are disabled; a null value changes nothing.
	 */
	private void onLoadingChanged(Boolean isLoading) {
		if (isLoading != null) {
			buyButton.setEnabled(!isLoading);
			leftArrowView.setEnabled(!isLoading);
			rightArrowView.setEnabled(!isLoading);
		}
	}
}
