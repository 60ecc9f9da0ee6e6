/*
 * Shows one ad-free goods item from the launching intent and lets the user pick a quantity, then
 * buy, receive or use it, reporting some outcomes to the caller through activity results.
 * initVariables puts the goods object on the view model, and initView starts the detail request.
 * When the page state reaches 1003, bindGoodsData fills the views and refreshBuyButton decides
 * which button shows and what it does. Order results arrive through the order-success live data
 * and open one of two success dialogs. Binding, quantity changes and login or VIP-open events all
 * lead to refreshBuyButton, which rebuilds the button from the current state each time.
 */
package com.soldaren.wallpaper.ui.coin.freead;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseVMActivity;
import com.soldaren.common.ui.view.StateLayout;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.utils.ConvertUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.manager.RouterManger;
import com.soldaren.wallpaper.model.coin.GoodsData;
import com.soldaren.wallpaper.model.coin.IPendantData;
import com.soldaren.wallpaper.model.coin.OrderData;
import com.soldaren.wallpaper.ui.coin.GoodsHelper;
import com.soldaren.wallpaper.ui.coin.goods.GoodsDetailViewModel;
import com.soldaren.wallpaper.ui.coin.task.CoinTaskActivity;
import com.soldaren.wallpaper.ui.coin.view.GoodsAddView;
import com.soldaren.wallpaper.ui.detail.WpDetailActivity;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.ui.promotions.PromotionsActivity;
import com.soldaren.wallpaper.ui.share.ImShareDialog;
import com.soldaren.wallpaper.ui.share.SharePreviewDialog;
import com.soldaren.wallpaper.ui.vip.VipActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.SpannableUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

@StatisticsPage("商品详情页面")
public class FreeAdDetailActivity extends BaseVMActivity<GoodsDetailViewModel> implements Observer {
    /**
     * Intent key under which start stores the goods object and initVariables reads it back as a
     * Parcelable.
     */
    private static final String EXTRA_GOODS_DATA = "extra_goods_data";

    /**
     * Result set by the "keep browsing" choice after a successful purchase, just before finishing.
     */
    public static final int RESULT_CODE_COIN_SHOP = 1001;
    /**
     * Result set when a purchase succeeds while FreeAdActivity.sDownFromType is 1003, just before
     * finishing.
     */
    public static final int RESULT_CODE_FINISH_PAGE = 1002;

    /**
     * Request code for the launching activity to match the results above in its activity-result
     * callback.
     */
    public static final int REQUEST_CODE_FREE_AD_DETAIL = 1000;


    private ImageView goodsIcon;
    private TextView goodsName;
    private TextView goodsPrice;
    private ImageView shareIcon;
    private GoodsAddView goodsAddView;
    private TextView detailTitle;
    private TextView detailDesc;
    private TextView attentionText;
    /**
     * Points at buyView or buy2View, depending on whether the VIP discount row is shown;
     * refreshBuyButton sets its text and click action.
     */
    private TextView currentBuyView;
    private TextView buyView;
    private TextView buy2View;
    private TextView vipOpenText;
    private LinearLayout vipOpenLayout;

    private StateLayout stateLayout;

    /**
     * Copied from the goods data so a successful order can be logged as a purchase that came from
     * an IM share.
     */
    private boolean fromImShare;

    /**
     * Launches for a result rather than plainly, so the caller can receive RESULT_CODE_COIN_SHOP
     * or RESULT_CODE_FINISH_PAGE.
     */
    public static void start(Activity activity, GoodsData GoodsData) {
        Intent starter = new Intent(activity, FreeAdDetailActivity.class);
        starter.putExtra(EXTRA_GOODS_DATA, GoodsData);
        activity.startActivityForResult(starter, REQUEST_CODE_FREE_AD_DETAIL);
    }

    @Override
    protected boolean isThemeStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_goods_detail);
        // Without goods data in the intent nothing can be shown, so the page toasts and closes
        // before any view or event setup runs.
        if (!initVariables()) {
            ToastUtils.showShort("页面加载失败");
            finish();
            return;
        }
        initView();
        bindListeners();

        // Registered only after views exist, because update calls refreshBuyButton, which touches
        // them; the matching unregister is in onDestroy.
        EventManager.getInstance().registerEvent("event_login_success", this);
        EventManager.getInstance().registerEvent("event_vip_open", this);
    }

    @Override
    protected void observeLiveData() {
        super.observeLiveData();

        // Both observers are tied to this activity's lifecycle, so they stop delivering once it is
        // destroyed.
        mViewModel.getOrderSuccessLiveData().observe(this, this::onOrderSuccess);
        mViewModel.getUIChangeLiveData().getPageStateEvent().observe(this, this::updatePageState);
    }

    /**
     * A null order is ignored. A day-type order opens the receive dialog. A down-type order opens
     * the buy dialog, but only if it is not a promotion. Any other order type opens no dialog.
     */
    private void onOrderSuccess(OrderData orderData) {
        if (orderData != null) {
            if (fromImShare) {
                UmengEvent.logBuyGoodsFromImShare(SharePreviewDialog.getShareTypeName(orderData));
            }
            if (orderData.isDayOrderType()) {
                showReceiveSuccessDialog(orderData);
            } else if (orderData.isDownOrderType() && !orderData.isPromotions()) {
                showBuySuccessDialog();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.getInstance().unregisterEvent("event_login_success", this);
        EventManager.getInstance().unregisterEvent("event_vip_open", this);
    }

    /**
     * Returns false when there is no intent or no goods extra; the goods object becomes the view
     * model's mGoodsData, which every later step reads.
     */
    private boolean initVariables() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }

        GoodsData goodsData = intent.getParcelableExtra(EXTRA_GOODS_DATA);
        if (goodsData == null) {
            return false;
        }

        mViewModel.mGoodsData = goodsData;
        fromImShare = goodsData.isFromImShare();

        return true;
    }

    private void initView() {
        goodsIcon = findViewById(R.id.goods_iv);
        goodsName = findViewById(R.id.goods_name_tv);
        goodsPrice = findViewById(R.id.goods_price_tv);
        goodsAddView = findViewById(R.id.car_add_view);
        detailTitle = findViewById(R.id.goods_detail_title_tv);
        detailDesc = findViewById(R.id.goods_detail_tv);
        attentionText = findViewById(R.id.attention_tv);
        buyView = findViewById(R.id.buy_tv);
        buy2View = findViewById(R.id.buy2_tv);
        vipOpenText = findViewById(R.id.vip_open_tv);
        vipOpenLayout = findViewById(R.id.vip_open_ll);
        shareIcon = findViewById(R.id.goods_share_iv);

        stateLayout = findViewById(R.id.state_layout);

        DDTopBar topBar = findViewById(R.id.top_bar);
        topBar.setTitle("免广告");
        topBar.setLeftBackClickListener(this::onBackClick);

        // Starts loading before bindListeners runs; results arrive later through the page-state
        // observer, not as a return value.
        mViewModel.getGoodsDetail();
        stateLayout.setOnFailedClickListener(this::onRetryClick);
    }

    private void bindListeners() {
        goodsAddView.setCountChangeListener(this::onCountChanged);
        shareIcon.setOnClickListener(this::onShareClick);
    }

    private void onShareClick(View view) {
        if (CommonUtils.isFastClick()) {
            return;
        }

        // mGoodsData is declared as IPendantData, so it is narrowed to the concrete type each
        // dialog overload takes; any other type opens nothing.
        if (mViewModel.mGoodsData instanceof GoodsData) {
            ImShareDialog.show(mActivity, (GoodsData) mViewModel.mGoodsData);
        } else if (mViewModel.mGoodsData instanceof OrderData){
            ImShareDialog.show(mActivity, (OrderData) mViewModel.mGoodsData);
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onCountChanged(int count) {
        // 数量变化后刷新购买按钮
        refreshBuyButton();
    }

    private void onRetryClick(View view) {
        mViewModel.getGoodsDetail();
    }

    /**
     * Every non-null state is forwarded to the state layout, but only 1003 binds the goods data.
     */
    private void updatePageState(Integer state) {
        if (state != null) {
            stateLayout.setPageState(state);

            if (state == 1003) {
                // 页面请求成功后，填充数据
                bindGoodsData();
            }
        }
    }

    /**
     * Buy-more goods pass -1 as the quantity maximum and all other goods pass 1, before images,
     * texts and the buy button are filled.
     */
    private void bindGoodsData() {
        IPendantData IPendantData = mViewModel.mGoodsData;
        // 设置最大购买数量
        goodsAddView.setMaxValue(IPendantData.isBuyMore() ? -1 : 1);
        // 图标
        GlideImageLoader.bindImage(this, IPendantData.getBigIcon(), goodsIcon);
        // 名字
        goodsName.setText(IPendantData.getName());
        // vip价格
        TextView vipPriceTextView = findViewById(R.id.vip_price_tv);
        GoodsHelper.setVipPrice(vipPriceTextView, IPendantData);
        // 价格
        GoodsHelper.setPrice(goodsPrice, IPendantData);

        // 描述
        if (IPendantData.isPromotions()) {
            // For promotions the description comes from the promotion data, and stays unchanged if
            // that data is null.
            detailTitle.setText("获取条件");
            if (IPendantData.getPromotionsData() != null) {
                detailDesc.setText(IPendantData.getPromotionsData().getDesc());
            }
        } else {
            detailTitle.setText("商品详情");
            detailDesc.setText(IPendantData.getDesc());
        }

        // The attention text is hidden when empty, so no blank row takes up space.
        if (!StringUtils.isEmpty(IPendantData.getAttention())) {
            attentionText.setVisibility(View.VISIBLE);
            attentionText.setText(IPendantData.getAttention());
        } else {
            attentionText.setVisibility(View.GONE);
        }

        // The quantity control is hidden for promotions, and receiving always orders a count of 1.
        if (IPendantData.isPromotions()) {
            // 促销商品隐藏数量加减
            goodsAddView.setVisibility(View.GONE);
        }

        // 购买按钮
        refreshBuyButton();
    }

    /**
     * Recomputes the VIP row and the target button from login state, VIP state, goods flags and
     * the current quantity, so repeated calls are harmless.
     */
    private void refreshBuyButton() {
        IPendantData IPendantData = mViewModel.mGoodsData;

        // Returns quietly if views or goods data are not ready yet.
        if (buyView == null || buy2View == null || goodsAddView == null || IPendantData == null) {
            return;
        }

        // Non-VIP users looking at VIP-discount goods see the open-VIP row, and buy2View becomes
        // the active button; otherwise the row is hidden and its listener cleared.
        if (!WallpaperLoginUtils.getInstance().isVip() && IPendantData.isVipDiscount()) {
            vipOpenLayout.setVisibility(View.VISIBLE);
            vipOpenText.setOnClickListener(vipClickListener);
            vipOpenText.setText(getResources().getText(R.string.wallpaperdd_open_vip_discount));
            currentBuyView = buy2View;
        } else {
            vipOpenLayout.setVisibility(View.GONE);
            vipOpenText.setOnClickListener(null);
            currentBuyView = buyView;
        }

        // Promotion goods never use the coin balance check: owned ones offer the theme-setting
        // jump and unowned ones offer receiving.
        if (IPendantData.isPromotions()) {
            if (IPendantData.isOwned()) {
                currentBuyView.setText(getString(R.string.wallpaperdd_goods_detail_set_theme));
                currentBuyView.setSelected(true);
                currentBuyView.setOnClickListener(this::openMainSetTheme);
            } else {
                currentBuyView.setText(R.string.wallpaperdd_goods_detail_receive);
                currentBuyView.setSelected(true);
                currentBuyView.setOnClickListener(receiveClickListener);
            }
        } else {
            // The shortage branch needs a logged-in user. A logged-out user always gets the buy
            // action, which sends them to login first. Example: balance too low for quantity 2
            // while logged in shows the earn-coins button.
            if (!IPendantData.isCanBuy(goodsAddView.getValue()) && WallpaperLoginUtils.getInstance().isLogin()) {
                // 余额不足
                currentBuyView.setText(getString(R.string.wallpaperdd_goods_detail_no_coin));
                currentBuyView.setSelected(true);
                currentBuyView.setOnClickListener(earnCoinClickListener);
            } else {
                currentBuyView.setText(getString(R.string.wallpaperdd_goods_detail_buy));
                currentBuyView.setSelected(true);
                currentBuyView.setOnClickListener(buyClickListener);
            }
        }
    }

    /**
     * Opens the main screen, switches its bottom bar to index 1 if an instance exists, then closes
     * this page.
     */
    private void openMainSetTheme(View view) {
        MainActivity.start(mActivity, null);
        if (MainActivity.getInstance() != null) {
            MainActivity.getInstance().changeBottom(1);
        }
        finish();
    }

    private final View.OnClickListener receiveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An unmet promotion condition sends the user to the promotion page; otherwise one
            // unit is ordered directly.
            if (mViewModel.mGoodsData.isPromotions() && !mViewModel.mGoodsData.isCanBuy()) {
                PromotionsActivity.start(
                        mActivity,
                        mViewModel.mGoodsData.getPromotionsId(),
                        true
                );
            } else {
                mViewModel.buyGoods(1);
            }
        }
    };

    /**
     * Logged-out users go to login instead of the confirm dialog. After login, the login event
     * refreshes the button.
     */
    private final View.OnClickListener buyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!WallpaperLoginUtils.getInstance().isLogin()) {
                RouterManger.login(mActivity);
                return;
            }

            UmengEvent.logGoodsDetailBuyClick("立即购买");
            UmengEvent.logGoodsDetailBuyDialog("show");
            // 计算价格
            long price = ConvertUtils.convertToLong(mViewModel.mGoodsData.getPayPrice(), 0L);
            // 本次购买总价格
            String buyPrice = (price * goodsAddView.getValue()) + " 多多币";
            // The total is payPrice parsed as a long, with 0 if unparsable, times the selected
            // quantity; for example a payPrice of "30" and quantity 2 gives "60 多多币", highlighted
            // in the dialog message.
            Spannable span = SpannableUtils.getSpan(
                    mActivity,
                    R.string.wallpaperdd_coin_buy_dialog_price_tip,
                    buyPrice,
                    ContextCompat.getColor(mActivity, R.color.wallpaperdd_coin_price_color),
                    0, false
            );
            new DDAlertDialog.Builder(mActivity)
                    .setTitle("确认购买")
                    .setMessage(span)
                    .setCanceledOnTouchOutside(false)
                    .setLeftButton("取消", dialog -> {
                        dialog.dismiss();
                        UmengEvent.logGoodsDetailBuyDialog("cancel");
                    })
                    .setRightButtonTextColor(ContextCompat.getColor(mActivity, R.color.wallpaperdd_theme_color))
                    .setRightButton("确定", this::onConfirmBuy)
                    .show();
        }

        // Reads the quantity again at confirm time, so the order uses the value shown while the
        // dialog was open.
        private void onConfirmBuy(DDAlertDialog dDAlertDialog) {
            dDAlertDialog.dismiss();
            UmengEvent.logGoodsDetailBuyDialog("confirm");
            mViewModel.buyGoods(goodsAddView.getValue());
        }
    };

    /**
     * Shown only when a logged-in user cannot afford the selected quantity; sends them to the coin
     * task page.
     */
    private final View.OnClickListener earnCoinClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UmengEvent.logGoodsDetailBuyClick("金币不足，赚多多币");
            CoinTaskActivity.start(mActivity);
        }
    };

    /**
     * Attached only while the open-VIP row is visible; a VIP-open event later refreshes the
     * button.
     */
    private final View.OnClickListener vipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            VipActivity.start(mActivity, "免广告页");
        }
    };

    private void showReceiveSuccessDialog(OrderData OrderData) {
        UmengEvent.logGoodsDetailGoUseDialog("show");
        // The same dialog serves received promotions and bought day-type goods, so only the title
        // changes.
        new DDAlertDialog.Builder(this)
                .setTitle(OrderData.isPromotions() ? "领取成功" : "购买成功")
                .setMessage(R.string.wallpaperdd_coin_buy_goods_success_tip)
                .setCanceledOnTouchOutside(false)
                .setLeftButton("取消", dialog -> {
                    dialog.dismiss();
                    UmengEvent.logGoodsDetailGoUseDialog("cancel");
                    ToastUtils.showShort("可在购买记录中查看并使用");
                })
                .setRightButtonTextColor(ContextCompat.getColor(this, R.color.wallpaperdd_theme_color))
                .setRightButton("确定", dialog -> confirmUseGoods(OrderData, dialog))
                .show();
    }

    /**
     * Closes the dialog, logs the confirmation, and asks the view model to use the goods under the
     * order's id.
     */
    private void confirmUseGoods(OrderData OrderData, DDAlertDialog dDAlertDialog) {
        dDAlertDialog.dismiss();
        UmengEvent.logGoodsDetailGoUseDialog("confirm");
        // 使用已购商品
        mViewModel.useGoods(OrderData.getId());
    }

    private void showBuySuccessDialog() {
        // When FreeAdActivity.sDownFromType is 1001, no dialog appears and the page stays open.
        if (FreeAdActivity.sDownFromType != 1001) {
            new DDAlertDialog.Builder(this)
                    .setTitle("购买成功")
                    .setCanceledOnTouchOutside(false)
                    .setLeftButton("再看看", dialog -> onKeepBrowsingClick(dialog))
                    .setRightButtonTextColor(ContextCompat.getColor(this, R.color.wallpaperdd_theme_color))
                    .setRightButton("去使用", dialog -> goToUsePage(dialog))
                    .show();
        }
    }

    /**
     * Returns RESULT_CODE_COIN_SHOP to the launcher and closes this page.
     */
    private void onKeepBrowsingClick(DDAlertDialog dDAlertDialog) {
        dDAlertDialog.dismiss();
        // 再看看
        setResult(RESULT_CODE_COIN_SHOP);
        finish();
    }

    /**
     * 1002 opens the wallpaper detail page without closing this one. 1003 returns
     * RESULT_CODE_FINISH_PAGE and closes it. Other values only dismiss the dialog.
     */
    private void goToUsePage(DDAlertDialog dDAlertDialog) {
        dDAlertDialog.dismiss();
        // 跳转到对应页面
        if (FreeAdActivity.sDownFromType == 1002) {
            // 去使用，跳转到app的壁纸详情页
            Intent intent = new Intent(mActivity, WpDetailActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing wallpaper detail instance in the task
            // to the front and removes the activities above it, rather than stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else if (FreeAdActivity.sDownFromType == 1003) {
            // 关闭当前页面
            setResult(RESULT_CODE_FINISH_PAGE);
            finish();
        }
        // 其余情况没有可跳转的页面，直接关闭dialog即可
    }

    /**
     * Both events can change which button refreshBuyButton picks, so either one triggers a
     * rebuild.
     */
    @Override
    public void update(Observable observable, EventInfo info) {
        if ("event_login_success".equalsIgnoreCase(info.getEventName())
            || "event_vip_open".equalsIgnoreCase(info.getEventName())) {
            refreshBuyButton();
        }
    }
}
