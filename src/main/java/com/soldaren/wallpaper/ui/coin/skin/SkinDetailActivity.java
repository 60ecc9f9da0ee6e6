/*
 * Shows one skin item's detail page and runs its buy, wear and cancel-wear actions through
 * GoodsDetailViewModel. onCreate reads the item from the launching Intent into the shared
 * mViewModel.mGoodsData, and initView then requests the details. When the page state reports
 * loaded, bindGoodsDetail fills the views and ends in updateBuyButton, which picks the active
 * button and attaches one of the click listeners based on ownership, VIP and promotion flags.
 * Purchase, wear and cancel results arrive as live data and refresh the button, and a wear result
 * also downloads the skin. Login and VIP-open events refresh the button as well.
 */
package com.soldaren.wallpaper.ui.coin.skin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.skin.SkinData;
import com.soldaren.common.skin.SkinDownloadTask;
import com.soldaren.common.skin.SkinManager;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseVMActivity;
import com.soldaren.common.ui.view.StateLayout;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.ui.view.span.MiddleImageSpan;
import com.soldaren.common.utils.ConvertUtils;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.common.utils.SimpleLoadingUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.manager.RouterManger;
import com.soldaren.wallpaper.model.SimpleUserData;
import com.soldaren.wallpaper.model.coin.GoodsData;
import com.soldaren.wallpaper.model.coin.IPendantData;
import com.soldaren.wallpaper.model.coin.OrderData;
import com.soldaren.wallpaper.skin.SkinDownloadLogListener;
import com.soldaren.wallpaper.ui.coin.GoodsHelper;
import com.soldaren.wallpaper.ui.coin.goods.GoodsDetailViewModel;
import com.soldaren.wallpaper.ui.coin.goods.OriginalGoodsActivity;
import com.soldaren.wallpaper.ui.coin.task.CoinTaskActivity;
import com.soldaren.wallpaper.ui.promotions.PromotionsActivity;
import com.soldaren.wallpaper.ui.share.ImShareDialog;
import com.soldaren.wallpaper.ui.share.SharePreviewDialog;
import com.soldaren.wallpaper.ui.vip.VipActivity;
import com.soldaren.wallpaper.utils.SpannableUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.util.Locale;

/**
 * 类描述：皮肤详情页面
 */
@StatisticsPage("皮肤详情页面")
public class SkinDetailActivity extends BaseVMActivity<GoodsDetailViewModel> implements Observer {
    /**
     * Key shared by both start overloads and initVariables; the value is read back as
     * IPendantData, so a GoodsData or an OrderData can travel under it.
     */
    private static final String EXTRA_GOODS_DATA = "extra_goods_data";
    private TextView goodsNameTv;
    private TextView goodsPriceTv;
    private TextView goodsDateTv;
    private TextView goodsDetailTitleTv;
    private TextView goodsDetailTv;
    private ViewPager viewPager;
    private AppBarLayout appBarLayout;
    private StateLayout stateLayout;
    /// 分享按钮
    private ImageView shareIv;
    /*
      作者信息(包括作者name, id, 头像)
     */
    private LinearLayout authorInfoLl;
    /*************** 购买按钮布局 ****************/
    /// 提示
    private TextView goodsAttentionTv;
    /// vip 开通购买按钮
    private LinearLayout vipOpenLl;
    /**
     * Clickable text inside vipOpenLl; it holds openVipClickListener only while that row is
     * visible.
     */
    private TextView vipOpenTv;
    private TextView buyTv;
    /*
      同时显示vip开通按钮时使用的购买按钮
     */
    private TextView buy2Tv;
    /*
      当前使用的购买/设置按钮
     */
    private TextView actionButtonTv;
    /*
      作者suid
     */
    private int authorSuid;
    /*
      是否是IM分享进入
     */
    private boolean fromImShare;

    /**
     * Promotion items skip the confirm dialog that buyClickListener shows: if the item is a
     * promotion that cannot be bought yet, the promotion page opens; otherwise buyGoods(1) is
     * called at once.
     */
    private final View.OnClickListener promotionsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mViewModel.mGoodsData.isPromotions() && !mViewModel.mGoodsData.isCanBuy()) {
                // 活动商品，但是还不满足条件，则进入活动页面
                PromotionsActivity.start(mActivity, mViewModel.mGoodsData.getPromotionsId(), true);
                return;
            }
            mViewModel.buyGoods(1);
        }
    };

    /*
      购买点击监听器
     */
    private final View.OnClickListener buyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The login check runs first, so a logged-out user never sees the confirm dialog and
            // no buy events are logged.
            if (!WallpaperLoginUtils.getInstance().isLogin()) {
                // 未登录，则直接跳转登录页面
                RouterManger.login(mActivity);
                return;
            }
            UmengEvent.logSkinGoodsDetailBuyClick("立即购买");
            UmengEvent.logSkinGoodsDetailBuyDialog("show");
            //确认购买弹窗
            long coinCount = ConvertUtils.convertToLong(mViewModel.mGoodsData.getPayPrice(), 0L);
            String coinCountString = coinCount + " 多多币";
            // This colour is passed to SpannableUtils to style the inserted coin amount inside the
            // tip string.
            int thesColor = ContextCompat.getColor(mActivity, R.color.wallpaperdd_coin_price_color);
            Spannable content = SpannableUtils.getSpan(mActivity, R.string.wallpaperdd_coin_buy_dialog_price_tip,
                    coinCountString, thesColor, 0, false);
            // Taps outside the dialog do not close it, so every shown dialog ends in either the
            // cancel or the confirm event.
            new DDAlertDialog.Builder(mActivity)
                    .setTitle("确认购买")
                    .setMessage(content)
                    .setCanceledOnTouchOutside(false)
                    .setLeftButton("取消", dialog -> {
                        dialog.dismiss();
                        UmengEvent.logSkinGoodsDetailBuyDialog("cancel");
                    })
                    .setRightButtonTextColor(ContextCompat.getColor(mActivity, R.color.wallpaperdd_theme_color))
                    .setRightButton("确定", dialog -> confirmBuy(dialog))
                    .show();
        }

        // The purchase result comes back through getOrderSuccessLiveData to updateGoods.
        private void confirmBuy(DDAlertDialog dialog) {
            dialog.dismiss();
            UmengEvent.logSkinGoodsDetailBuyDialog("confirm");
            mViewModel.buyGoods(1);
        }

    };
    /*
      多多币不足，跳转任务中心
     */
    private final View.OnClickListener earnCoinClickListener = new View.OnClickListener() {
        // Attached only when the user is logged in and the item is neither owned, a promotion nor
        // VIP-only, but cannot be bought.
        @Override
        public void onClick(View v) {
            UmengEvent.logSkinGoodsDetailBuyClick("多多币不足，赚多多币");
            CoinTaskActivity.start(mActivity);
        }
    };
    /*
      设置主题点击事件
     */
    private final View.OnClickListener wearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UmengEvent.logSkinGoodsDetailBuyClick("设置主题皮肤");
            // Uses the order id of the current item; updateBuyButton attaches this listener only
            // in its owned branch. The result reaches onWearSuccess.
            mViewModel.wearGoods(mViewModel.mGoodsData.getOrderId());
        }
    };
    /*
      取消设置点击事件
     */
    private final View.OnClickListener cancelWearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UmengEvent.logSkinGoodsDetailBuyClick("取消主题皮肤");
            // The left button has a null listener.
            new DDAlertDialog.Builder(mActivity)
                    .setMessage("确认要恢复默认皮肤吗？")
                    .setCanceledOnTouchOutside(false)
                    .setLeftButton("取消", null)
                    .setRightButtonTextColor(ContextCompat.getColor(mActivity, R.color.wallpaperdd_theme_color))
                    .setRightButton("确定", dialog -> confirmCancelWear(dialog))
                    .show();
        }

        private void confirmCancelWear(DDAlertDialog dialog) {
            dialog.dismiss();
            // The item type is sent as a string. On success, onCancelWearSuccess restores the
            // default skin.
            mViewModel.cancelWear(String.valueOf(mViewModel.mGoodsData.getType()));
        }
    };
    /*
      VIP开通点击监听器
     */
    private final View.OnClickListener openVipClickListener = new View.OnClickListener() {
        // The string argument labels where the VIP page was opened from.
        @Override
        public void onClick(View v) {
            // 开通VIP界面
            VipActivity.start(mActivity, "主题皮肤页");
        }
    };

    /**
     * Returns false when the Intent or the extra is missing, and onCreate then finishes the page.
     * fromImShare is set only for GoodsData and stays false for an OrderData.
     */
    private boolean initVariables() {
        Intent intent = getIntent();
        if (intent != null) {
            IPendantData data = intent.getParcelableExtra(EXTRA_GOODS_DATA);
            if (data != null) {
                mViewModel.mGoodsData = data;
                if (data instanceof GoodsData) {
                    fromImShare = ((GoodsData) data).isFromImShare();
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Must run after initVariables, because the title reads mGoodsData before any detail has
     * loaded.
     */
    private void initView() {
        goodsNameTv = findViewById(R.id.goods_name_tv);
        goodsPriceTv = findViewById(R.id.goods_price_tv);
        goodsDateTv = findViewById(R.id.goods_date_tv);
        goodsDetailTitleTv = findViewById(R.id.goods_detail_title_tv);
        goodsDetailTv = findViewById(R.id.goods_detail_tv);
        goodsAttentionTv = findViewById(R.id.attention_tv);
        buyTv = findViewById(R.id.buy_tv);
        viewPager = findViewById(R.id.view_pager);
        authorInfoLl = findViewById(R.id.author_info_ll);
        appBarLayout = findViewById(R.id.appbar_view);

        buy2Tv = findViewById(R.id.buy2_tv);
        vipOpenTv = findViewById(R.id.vip_open_tv);
        vipOpenLl = findViewById(R.id.vip_open_ll);

        shareIv = findViewById(R.id.goods_share_iv);
        stateLayout = findViewById(R.id.state_layout);

        DDTopBar topBar = findViewById(R.id.top_bar);
        topBar.setTitle(mViewModel.mGoodsData.getName());
        topBar.setLeftBackClickListener(this::onBackClick);
        topBar.setRightText("已购买");
        topBar.setRightTvClickListener(this::onBoughtListClick);

        // This call only starts loading; bindGoodsDetail runs later, once the page-state event
        // reports success.
        mViewModel.getGoodsDetail();

        // Retrying from the failed state sends the same request again and follows the same
        // page-state path.
        stateLayout.setOnFailedClickListener(this::onRetryClick);
    }

    @Override
    protected void observeLiveData() {
        // All four observers are bound to this activity's lifecycle, so LiveData stops delivering
        // to them once it is destroyed.
        super.observeLiveData();
        mViewModel.getOrderSuccessLiveData()
                .observe(this, this::updateGoods);
        mViewModel.getWearSuccessLiveData()
                .observe(this, this::onWearSuccess);
        mViewModel.getCancelWearLiveData()
                .observe(this, this::onCancelWearSuccess);

        mViewModel.getUIChangeLiveData()
                .getPageStateEvent()
                .observe(this, this::onPageStateChanged);
    }

    /**
     * Both overloads put the item under the same extra key, so either type opens the same page.
     */
    public static void start(Activity activity, GoodsData data) {
        Intent intent = new Intent(activity, SkinDetailActivity.class);
        intent.putExtra(EXTRA_GOODS_DATA, data);
        activity.startActivity(intent);
    }

    public static void start(Activity activity, OrderData data) {
        Intent intent = new Intent(activity, SkinDetailActivity.class);
        intent.putExtra(EXTRA_GOODS_DATA, data);
        activity.startActivity(intent);
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * 跳入皮肤列表页面
     */
    private void onBoughtListClick(View v) {
        // Logs a statistics event, then opens the skin list with a false flag.
        StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_SKIN_GOODS_DETAIL_BUYED_CLICK");
        SkinListActivity.start(mActivity, false);
    }


    private void onRetryClick(View view) {
        mViewModel.getGoodsDetail();
    }

    /// 购买成功，直接更新当前页面信息
    private void updateGoods(OrderData orderData) {
        // A null result is ignored, which leaves the page and the button unchanged.
        if (orderData == null) {
            return;
        }

        // Purchases reached through an IM share log an extra event carrying the share type name.
        if (fromImShare) {
            UmengEvent.logBuyGoodsFromImShare(SharePreviewDialog.getShareTypeName(orderData));
        }

        // The returned order replaces the shared item, so updateBuyButton and a later wear both
        // read the post-purchase data, including its order id.
        mViewModel.mGoodsData = orderData;
        updateBuyButton();

        showBuySuccessDialog(orderData);
    }

    private void onWearSuccess(OrderData orderData) {
        // mGoodsData is not replaced here; updateBuyButton reads it as it stands, and the download
        // uses the returned order's content and goods id.
        if (orderData == null) {
            return;
        }

        updateBuyButton();
        // 下载并应用皮肤，期间显示加载框
        downloadSkin(orderData);
    }

    private void onCancelWearSuccess(Void v) {
        // Only the button is refreshed; the item itself is not reloaded.
        updateBuyButton();

        // 取消设置皮肤，恢复默认皮肤即可
        SkinManager.getInstance().restoreToDefaultSkin();
    }

    private void onPageStateChanged(Integer state) {
        if (state == null) {
            return;
        }

        // Every state is passed to the StateLayout first. Binding runs again on each later success
        // event, for example after a retry.
        stateLayout.setPageState(state);
        // 1003：加载成功
        if (state == 1003) {
            bindGoodsDetail();
        }
    }

    /**
     * 跳转到作者提供皮肤主题页面
     */
    private void onAuthorClick(View v) {
        // authorSuid is set in bindGoodsDetail. This listener is attached only when author data
        // exists, so the default 0 is not sent from the visible row.
        OriginalGoodsActivity.start(mActivity, authorSuid);
    }

    private void onShareClick(View v) {
        // Only GoodsData and OrderData open the share dialog; any other IPendantData does nothing.
        IPendantData data = mViewModel.mGoodsData;
        if (data instanceof GoodsData) {
            ImShareDialog.show(mActivity, (GoodsData) data);
        } else if (data instanceof OrderData) {
            ImShareDialog.show(mActivity, (OrderData) data);
        }
    }

    /**
     * 购买后立即使用按钮
     */
    private void wearAfterBuyConfirm(OrderData finalGoodsData, DDAlertDialog dialog) {
        dialog.dismiss();
        UmengEvent.logSkinGoodsDetailGoUseDialog("confirm");
        // Wears the item using the order id from the purchase result rather than re-reading
        // mGoodsData.
        mViewModel.wearGoods(finalGoodsData.getOrderId());
    }

    private void setNameWithOriginTag(IPendantData item, TextView nameTv) {
        if (item == null || nameTv == null) {
            return;
        }

        if (item.isOriginal()) {
            // The leading "0" is a placeholder covered by the icon span on range [0,1), and the
            // space separates icon and name, so "Sky" becomes the icon followed by " Sky".
            SpannableString spanString = new SpannableString("0 " + item.getName());
            Drawable d = getResources().getDrawable(R.drawable.wallpaperdd_icon_item_goods_origin);
            // An ImageSpan draws nothing useful without bounds, so they are set to the drawable's
            // intrinsic size.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            MiddleImageSpan span = new MiddleImageSpan(d, -100);
            spanString.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            nameTv.setText(spanString);
        } else {
            nameTv.setText(item.getName());
        }
    }

    /**
     * 皮肤下载
     */
    private void downloadSkin(OrderData orderData) {
        // The loading dialog appears before the task starts. Each failure callback and the
        // successful parse callback dismiss it after calling super, so the base listener's
        // handling still runs.
        SimpleLoadingUtils.show(mActivity, "皮肤加载中");
        SkinDownloadTask task = new SkinDownloadTask(orderData.getContent(), orderData.getGoodsId());
        SkinDownloadLogListener listener = new SkinDownloadLogListener(true) {
            @Override
            public void onDownloadFailed(String msg) {
                super.onDownloadFailed(msg);
                SimpleLoadingUtils.dismiss();
            }

            @Override
            public void onUnZipFailed(String msg) {
                super.onUnZipFailed(msg);
                SimpleLoadingUtils.dismiss();
            }

            @Override
            public void onParseFailed(String reason) {
                super.onParseFailed(reason);
                SimpleLoadingUtils.dismiss();
            }

            @Override
            public void onParseSkin(SkinData skinData) {
                super.onParseSkin(skinData);
                SimpleLoadingUtils.dismiss();
            }
        };
        task.setDownloadListener(listener);

        task.start();
    }

    private void updateBuyButton() {
        final IPendantData goodsData = mViewModel.mGoodsData;
        // Guards against missing data and against views that onDestroy has already nulled, such as
        // buy2Tv.
        if (buyTv == null || buy2Tv == null || goodsData == null) {
            return;
        }

        // This first block only picks the active button. A VIP item, viewed by a non-VIP user who
        // does not own it, shows the VIP discount row and uses buy2Tv unless it is VIP-only. Every
        // other case hides the row and uses buyTv.
        if (goodsData.isVip() && !WallpaperLoginUtils.getInstance().isVip() && !goodsData.isOwned()) {
            if (goodsData.isVipOnly()) {
                // vip 开通购买商品，隐藏开通vip按钮
                vipOpenLl.setVisibility(View.GONE);
                vipOpenTv.setOnClickListener(null);

                actionButtonTv = buyTv;
            } else {
                vipOpenLl.setVisibility(View.VISIBLE);
                vipOpenTv.setOnClickListener(openVipClickListener);
                vipOpenTv.setText(getResources().getText(R.string.wallpaperdd_open_vip_discount));
                actionButtonTv = buy2Tv;
            }
        } else {
            // 非vip商品，或者已经是vip用户，不显示vip相关icon
            vipOpenLl.setVisibility(View.GONE);
            vipOpenTv.setOnClickListener(null);

            actionButtonTv = buyTv;
        }


        // A VIP-only item counts as owned when the user is VIP. An owned item toggles between "in
        // use" (cancel on tap) and "set theme" (wear on tap); only the in-use state is left
        // unselected.
        if (goodsData.isOwned() || (goodsData.isVipOnly() && WallpaperLoginUtils.getInstance().isVip())) {
            // 已拥有，不显示赚币入口
            if (goodsData.isSkinUsing()) {
                actionButtonTv.setText(getString(R.string.wallpaperdd_goods_detail_using));
                actionButtonTv.setSelected(false);
                actionButtonTv.setOnClickListener(cancelWearClickListener);
            } else {
                actionButtonTv.setText(getString(R.string.wallpaperdd_goods_detail_set_theme));
                actionButtonTv.setSelected(true);
                actionButtonTv.setOnClickListener(wearClickListener);
            }
        } else {
            // For items not owned, the checks run in this order: promotion, VIP-only, cannot buy
            // while logged in, then plain buy. A logged-out user who cannot afford the item still
            // sees buy, and buyClickListener sends them to login.
            if (goodsData.isPromotions()) {
                actionButtonTv.setText(R.string.wallpaperdd_goods_detail_receive);
                actionButtonTv.setSelected(true);
                actionButtonTv.setOnClickListener(promotionsClickListener);
            } else if (goodsData.isVipOnly()) {
                actionButtonTv.setText(getResources().getText(R.string.wallpaperdd_open_vip_free));
                actionButtonTv.setSelected(true);
                actionButtonTv.setOnClickListener(openVipClickListener);
            } else if (!goodsData.isCanBuy() && WallpaperLoginUtils.getInstance().isLogin()) {
                actionButtonTv.setText(getString(R.string.wallpaperdd_goods_detail_no_coin));
                actionButtonTv.setSelected(true);
                actionButtonTv.setOnClickListener(earnCoinClickListener);
            } else {
                actionButtonTv.setText(getString(R.string.wallpaperdd_goods_detail_buy));
                actionButtonTv.setSelected(true);
                actionButtonTv.setOnClickListener(buyClickListener);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_skin_detail);

        // If the Intent carried no item, no views are bound and no events are registered before
        // the page finishes.
        if (initVariables()) {
            initView();

            // 监听登录成功和开通vip，以便刷新购买按钮
            EventManager.getInstance().registerEvent("event_login_success", this);
            EventManager.getInstance().registerEvent("event_vip_open", this);
        } else {
            ToastUtils.showShort("页面加载失败");
            finish();
        }
    }

    @Override
    protected boolean isThemeStatusBar() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering first stops event callbacks from reaching updateBuyButton after the view
        // fields below are nulled.
        EventManager.getInstance().unregisterEvent("event_login_success", this);
        EventManager.getInstance().unregisterEvent("event_vip_open", this);

        goodsNameTv = null;
        goodsPriceTv = null;
        goodsDateTv = null;
        goodsDetailTv = null;
        actionButtonTv = null;
        viewPager = null;
        goodsAttentionTv = null;
        authorInfoLl = null;
        appBarLayout = null;
        vipOpenTv = null;
        buy2Tv = null;
        vipOpenLl = null;
        stateLayout = null;
        shareIv = null;
    }

    /**
     * 绑定商品信息
     */
    private void bindGoodsDetail() {
        // Runs on every success page-state event and reads the shared item as it is at that
        // moment.
        final IPendantData goodsData = mViewModel.mGoodsData;

        // 名字
        setNameWithOriginTag(goodsData, goodsNameTv);

        // vip 价格
        final TextView vipPriceTv = findViewById(R.id.vip_price_tv);
        GoodsHelper.setVipPrice(vipPriceTv, goodsData);

        // 价格
        GoodsHelper.setPrice(goodsPriceTv, goodsData);

        // The reward/date line is hidden for VIP-only items.
        if (goodsData.isVipOnly()) {
            goodsDateTv.setVisibility(View.GONE);
        } else {
            goodsDateTv.setVisibility(View.VISIBLE);
            goodsDateTv.setText(goodsData.getPendantReward());
        }

        // 作者信息
        SimpleUserData userData = goodsData.getUserData();
        if (userData != null) {
            authorInfoLl.setVisibility(View.VISIBLE);
            // Stored for onAuthorClick, which opens that author's goods page.
            authorSuid = userData.getSuid();
            ImageView authorIv = findViewById(R.id.author_iv);
            GlideImageLoader.bindImage(mActivity, userData.getPic(), authorIv);
            TextView authorNameTv = findViewById(R.id.author_name_tv);
            authorNameTv.setText(userData.getName());
            TextView authorIdTv = findViewById(R.id.author_id_tv);
            // Uses the default locale, so an author id of 12345 shows as "多多ID:12345".
            authorIdTv.setText(String.format(Locale.getDefault(), "多多ID:%d", authorSuid));
            authorInfoLl.setOnClickListener(this::onAuthorClick);
        } else {
            authorInfoLl.setVisibility(View.GONE);
        }

        // 详情介绍
        if (goodsData.isPromotions()) {
            // 活动商品
            goodsDetailTitleTv.setText("获取条件");
            // If the promotion data is null, the description text keeps whatever it showed before.
            if (goodsData.getPromotionsData() != null) {
                goodsDetailTv.setText(goodsData.getPromotionsData().getDesc());
            }
        } else {
            goodsDetailTitleTv.setText("商品详情");
            goodsDetailTv.setText(goodsData.getDesc());
        }

        // 提示
        if (!StringUtils.isEmpty(goodsData.getAttention())) {
            goodsAttentionTv.setVisibility(View.VISIBLE);
            goodsAttentionTv.setText(goodsData.getAttention());
        } else {
            goodsAttentionTv.setVisibility(View.GONE);
        }

        if (!goodsData.isOwned()) {
            // 未购买
            goodsPriceTv.setVisibility(View.VISIBLE);
        } else {
            // 已购买
            goodsPriceTv.setVisibility(View.GONE);
        }

        // Centres one 198dp page: on a 1080px screen at density 3, image_width is 594, so the
        // padding is (1080-594)/2 = 243px per side and the neighbouring pages peek in, 30dp apart,
        // with three pages kept offscreen.
        int scrWidth = ScreenUtils.getScreenWidth();
        int image_width = (int) DensityUtils.dp2px(99.0f * 2);
        int padding = (scrWidth - image_width) / 2;
        viewPager.setPadding(padding, 0, padding, 0);
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageMargin((int) DensityUtils.dp2px(30.0f));
        // A new adapter is built on every bind from the item's images and previews.
        SkinPreviewAdapter adapter = new SkinPreviewAdapter(mActivity,
                goodsData.getImages(),
                goodsData.getPreviews());
        viewPager.setAdapter(adapter);

        // 购买/设置按钮
        updateBuyButton();

        // The share button becomes active only after the details have loaded.
        shareIv.setOnClickListener(v -> onShareClick(v));
    }

    /**
     * 购买后提示使用
     */
    private void showBuySuccessDialog(OrderData orderData) {
        // Cancelling leaves the bought skin unused and points the user to the purchase records;
        // confirming wears it through wearAfterBuyConfirm.
        UmengEvent.logSkinGoodsDetailGoUseDialog("show");
        new DDAlertDialog.Builder(this)
                .setTitle("购买成功")
                .setMessage(R.string.wallpaperdd_coin_buy_goods_success_tip)
                .setCanceledOnTouchOutside(false)
                .setLeftButton("取消", dialog -> {
                    dialog.dismiss();
                    UmengEvent.logSkinGoodsDetailGoUseDialog("cancel");
                    ToastUtils.showShort("可在购买记录中查看并使用");
                })
                .setRightButtonTextColor(ContextCompat.getColor(this, R.color.wallpaperdd_theme_color))
                .setRightButton("确定", dialog -> wearAfterBuyConfirm(orderData, dialog))
                .show();
    }

    @Override
    public void update(Observable o, EventInfo arg) {
        // Event names are compared case-insensitively, and any other event is ignored. A login or
        // VIP change can move the button between states, for example from "open VIP free" to "set
        // theme".
        if ("event_login_success".equalsIgnoreCase(arg.getEventName())
                || "event_vip_open".equalsIgnoreCase(arg.getEventName())) {
            updateBuyButton();
        }
    }
}
