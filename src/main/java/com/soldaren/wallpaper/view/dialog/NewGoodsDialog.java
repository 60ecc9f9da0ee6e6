/*
 * Shows a full-screen promotional dialog listing coin-shop goods from a user system message,
 * styled with colours and a background image from that message's interstitial data. A Builder
 * collects the activity, the message and the scale-animation flag, and its constructor call copies
 * the goods list and styling, stores the message id as the last interstitial shown and, with the
 * flag on, raises the message dot and broadcasts a message-changed event. initView sizes the card
 * by goods count and binds GoodsAdapter, which renders each item's icon and discounted or plain
 * price. Item and "more goods" clicks report a statistics event, send logged-out users to login
 * with the dialog left open, and otherwise open the matching page and dismiss.
 */
package com.soldaren.wallpaper.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.base.dialog.BaseDialog;
import com.soldaren.common.ui.view.recycler.FixLinearLayoutManager;
import com.soldaren.common.ui.view.recycler.LinearItemDecoration;
import com.soldaren.common.ui.view.round.RoundButton;
import com.soldaren.common.utils.ColorUtils;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.commonres.utils.GlideRequestOptions;
import com.soldaren.commonres.view.CustomAvatarView;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.controller.main.MainTitleViewController;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.InterstitialDialogData;
import com.soldaren.wallpaper.model.UserSysMessageData;
import com.soldaren.wallpaper.model.coin.GoodsData;
import com.soldaren.wallpaper.ui.coin.freead.FreeAdDetailActivity;
import com.soldaren.wallpaper.ui.coin.goods.CoinShopActivity;
import com.soldaren.wallpaper.ui.coin.pendant.PendantActivity;
import com.soldaren.wallpaper.ui.coin.skin.SkinDetailActivity;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.user.UserLoginActivity;
import com.soldaren.wallpaper.utils.AnimToViewUtil;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.SpannableUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 关闭弹窗时，若开启了缩小动画且主界面存在，会缩小到消息按钮并抖动，否则直接关闭弹窗
 * 点击“更多商品”的时候，如果没有登陆，则显示登陆界面
 * 如果已经登陆，则显示商品商店
 * 点击某一个商品的时候，如果没登陆，先登陆
 * 如果已经登陆，根据商品类型打开对应的页面，然后关闭弹窗
 */
public class NewGoodsDialog extends BaseDialog {
    /**
     * Held by reference, so activity and showScaleAnim are read again at click and close time, not
     * only during construction.
     */
    private Builder builder = null;
    /**
     * Null when the builder had no message data; every use below checks for that.
     */
    private List<GoodsData> goodsList = null;
    private InterstitialDialogData interstitialData;

    /**
     * Shrinks the dialog toward the main title's message button and then dismisses, falling back
     * to a plain dismiss when the flag is off or when the main activity, root view, title
     * controller or message view is missing.
     */
    private void animateToMessageAndDismiss() {
        if (MainActivity.getInstance() == null || !builder.showScaleAnim) {
            dismiss();
            return;
        }

        MainTitleViewController mainTitleViewController = MainActivity.getInstance().getMainTitleViewController();
        if (mRootView == null || mainTitleViewController == null || mainTitleViewController.getMessageView() == null) {
            dismiss();
            return;
        }
        // Dismissal waits for onAnimationEnd, so the dialog stays on screen while it shrinks
        // toward the button.
        AnimToViewUtil.start(mRootView, mainTitleViewController.getMessageView(), 0, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                NewGoodsDialog.this.dismiss();

                // Shakes the message button after the dialog is gone, using the controller
                // captured before the animation started.
                CommonUtils.shakeAnimation(mainTitleViewController.getMessageView());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
    
    private void onCloseClick(View v) {
        animateToMessageAndDismiss();
    }

    /**
     * The position check guards against clicks arriving for indexes beyond the current list.
     */
    private void onGoodsItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (goodsList != null && position < goodsList.size()) {
            GoodsData goods = goodsList.get(position);
            if (goods != null) {
                // The click is reported before the login check, so it is counted even when the
                // user is sent to log in.
                reportGoodsClick(goods);

                // Logged-out users get the login screen and the dialog stays open behind it.
                if (!WallpaperLoginUtils.getInstance().isLogin()) {
                    UserLoginActivity.start(builder.activity);
                } else {
                    if (goods.isFreeAdGoods()) {
                        // 免广告商品
                        FreeAdDetailActivity.start(builder.activity, goods);
                    } else if (goods.isPendantGoods()) {
                        // 挂件
                        PendantActivity.start(builder.activity, true);
                    } else if (goods.isSkinGoods()) {
                        // 皮肤
                        SkinDetailActivity.start(builder.activity, goods);
                    }
                    // A logged-in click always dismisses, even when the goods match none of the
                    // three types and no page opens.
                    dismiss();
                }
            }
        }
    }

    private void onMoreGoodsClick(View view) {
        // Rapid repeat taps return here before any statistics or navigation happen.
        if (CommonUtils.isFastClick()) {
            return;
        }

        reportMoreGoodsClick();

        if (!WallpaperLoginUtils.getInstance().isLogin()) {
            UserLoginActivity.start(builder.activity);
        } else {
            CoinShopActivity.start(builder.activity);
            dismiss();
        }
    }

    // 点击商品时上报的统计
    private void reportGoodsClick(GoodsData goodsData) {
        // Both click reports use the same event name and differ only in their parameters: goods id
        // and name here, a fixed more_goods entry below.
        HashMap<String, String> param = new HashMap<>();
        param.put("goods_id", goodsData.getGoodsId());
        param.put("goods_name", goodsData.getName());
        StatisticsHelper.onEvent(BaseApplication.getContext(), "event_interstitial_goods_dialog_click", param);
    }

    private void reportMoreGoodsClick() {
        HashMap<String, String> param = new HashMap<>();
        param.put("more_goods", "click");
        StatisticsHelper.onEvent(BaseApplication.getContext(), "event_interstitial_goods_dialog_click", param);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_dialog_new_goods;
    }

    @Override
    protected void initListener() {
        findViewById(R.id.close_iv).setOnClickListener(v -> onCloseClick(v));
    }

    @Override
    protected void initView() {
        RelativeLayout rl = findViewById(R.id.content_rl);
        ImageView goodsBgIv = findViewById(R.id.goods_bg_iv);
        RecyclerView goodsRv = findViewById(R.id.goods_rv);
        TextView moreGoodsBtn = findViewById(R.id.more_goods_btn);

        ViewGroup.LayoutParams lp = rl.getLayoutParams();
        if (lp != null) {
            // More than two goods gives a 441dp card, otherwise 356dp; for example 3 goods gives
            // 441dp and 2 or an absent list gives 356dp.
            lp.height = (int) DensityUtils.dp2px((goodsList != null && goodsList.size() > 2) ? 441 : 356);
        }

        if (goodsList != null && goodsList.size() == 3) {
            // 三个商品时调整“更多商品”按钮的底部间距
            ViewGroup.LayoutParams lp1 = moreGoodsBtn.getLayoutParams();
            if (lp1 instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams rlLp = (RelativeLayout.LayoutParams) lp1;
                rlLp.bottomMargin = (int) DensityUtils.dp2px(18);
                moreGoodsBtn.setLayoutParams(rlLp);
            }
        }

        if (interstitialData != null) {
            // 加载背景图
            GlideImageLoader.bindImage(BaseApplication.getContext(), interstitialData.getBgUrl(), goodsBgIv, GlideRequestOptions.getTransparentOptions());
        }

        // 配置商品列表
        goodsRv.setLayoutManager(new FixLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // 8dp gaps between rows, with space colour 0.
        LinearItemDecoration itemDecoration = new LinearItemDecoration((int) DensityUtils.dp2px(8));
        itemDecoration.setSpaceColor(0);
        goodsRv.addItemDecoration(itemDecoration);

        GoodsAdapter goodsAdapter = new GoodsAdapter(goodsList, interstitialData);
        goodsRv.setAdapter(goodsAdapter);
        // Item clicks are routed through onGoodsItemClick, which re-reads goodsList rather than
        // the adapter's data.
        goodsAdapter.setOnItemClickListener((adapter, view, position) -> onGoodsItemClick(adapter, view, position));

        if (interstitialData != null) {
            // The "more goods" background is a top-to-bottom gradient from the start colour to the
            // end colour with 22dp corners; without interstitial data the layout's own styling is
            // kept.
            int[] colors = new int[]{
                    ColorUtils.parseColor(interstitialData.getBtnStartColor(), 0),
                    ColorUtils.parseColor(interstitialData.getBtnEndColor(), 0)
            };
            GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            drawable.setCornerRadius(DensityUtils.dp2px(22));
            moreGoodsBtn.setBackground(drawable);
            moreGoodsBtn.setTextColor(ColorUtils.parseColor(interstitialData.getBtnTextColor(), 0));
        }
        moreGoodsBtn.setText("更多商品");
        moreGoodsBtn.setOnClickListener(v -> onMoreGoodsClick(v));
    }

    @Override
    protected void initWindow() {
        // The window fills the screen in both directions so the dialog acts as a full overlay.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        // Back and outside touches cannot close it; it closes through the close icon or a click
        // that navigates and dismisses.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Private so instances come only from Builder.create, which has already rejected a null or
     * finishing activity.
     */
    private NewGoodsDialog(@NonNull Context context, Builder builder) {
        super(context);
        this.builder = builder;
        if (builder.messageData != null) {
            goodsList = builder.messageData.getGoodsDataList();
            interstitialData = builder.messageData.getInterstitialDialogData();

            // Marks this message as the last interstitial shown as soon as the dialog is
            // constructed, before it is shown.
            AppDepend.Ins.provideDataManager().setLastInterstitialMsgId(builder.messageData.getId());
            // With the scale animation on, the message dot is turned on and listeners are told
            // messages changed, matching the later shrink toward that button.
            if (builder.showScaleAnim) {
                AppDepend.Ins.provideDataManager().setPromotionMsgDotShow(true);
                EventManager.getInstance().sendEvent("event_user_message_changed");
            }
        }
    }

    /**
     * Setters should be called before create(), because the dialog constructor reads messageData
     * and showScaleAnim once.
     */
    public static class Builder {
        Activity activity;
        UserSysMessageData messageData;
        boolean showScaleAnim;

        public Builder(Activity activity) {
            this.activity = activity;
            showScaleAnim = false;
        }

        public NewGoodsDialog create() {
            // Returns null instead of building a dialog on an activity that is absent or
            // finishing.
            if (activity == null || activity.isFinishing()) {
                return null;
            }

            return new NewGoodsDialog(activity, this);
        }

        public Builder setMessageData(UserSysMessageData data) {
            messageData = data;
            return this;
        }

        // 设置为真时点击关闭之后会有缩小动画，否则直接消失
        public Builder setShowScaleAnim(boolean show) {
            showScaleAnim = show;
            return this;
        }

        /**
         * Any exception thrown while creating or showing, including when create() returned null,
         * is caught and dropped, so callers never see a failure.
         */
        public void show() {
            try {
                NewGoodsDialog newGoodsDialog = create();
                newGoodsDialog.show();
            } catch (Exception e) {}
        }
    }

    /**
     * Renders one row per goods item, taking button and text colours from the shared interstitial
     * data when present.
     */
    private static class GoodsAdapter extends BaseQuickAdapter<GoodsData, BaseViewHolder> {
        private InterstitialDialogData interstitialData = null;
        public GoodsAdapter(@Nullable List<GoodsData> data, InterstitialDialogData interstitialData) {
            super(R.layout.wallpaperdd_dialog_item_new_goods, data);
            this.interstitialData = interstitialData;
        }

        @Override
        protected void convert(BaseViewHolder helper, GoodsData goods) {
            // Null entries leave the recycled row as it was bound before.
            if (goods == null) {
                return;
            }

            helper.setText(R.id.btn_action, "去获取");
            helper.setText(R.id.goods_name_tv, goods.getName());
            // The description text and action button take the end colour, and the button text
            // takes the button text colour.
            if (interstitialData != null) {
                helper.setTextColor(R.id.goods_desc_tv, ColorUtils.parseColor(interstitialData.getBtnEndColor(), 0));

                RoundButton roundButton = helper.getView(R.id.btn_action);
                roundButton.setTextColor(ColorUtils.parseColor(interstitialData.getBtnTextColor(), 0));
                roundButton.setBackgroundColor(ColorUtils.parseColor(interstitialData.getBtnEndColor(), 0));
            }
            // Goods of type 2001 load their icon through CustomAvatarView; all others use Glide
            // with the list corner radius.
            if (2001 == goods.getType()) {
                CustomAvatarView.loadImage(BaseApplication.getContext(), goods.getIcon(), helper.getView(R.id.goods_iv));
            } else {
                GlideImageLoader.bindImage(
                        BaseApplication.getContext(),
                        goods.getIcon(),
                        (ImageView) helper.getView(R.id.goods_iv),
                        CommonUtils.getListRadius()
                );
            }

            // 打折商品的文案处理
            if (!StringUtils.isEmpty(goods.getRealPrice()) && goods.getDiscount() < 1.0f) {
                // Builds "real price, unit, space, original price, unit", for example real price
                // 80 and price 100 give "80多多币 100多多币", 12 characters long.
                String coinPrice = goods.getRealPrice() + "多多币 " + goods.getPrice() + "多多币";
                Spannable str = new SpannableString(coinPrice);

                // The first occurrence of the unit plus space marks the end of the real price; in
                // the example sepIndex is 2.
                int sepIndex = coinPrice.indexOf("多多币 ");
                // Four characters (three unit characters and the space) are skipped, so in the
                // example afterIndex is 6 and the grey strikethrough covers "100多多币" while the
                // 10sp size covers everything from index 2.
                int afterIndex = sepIndex + 4;
                // A missing separator gives sepIndex -1, and setSpan then throws; the catch leaves
                // the text without spans.
                try {
                    // 改变后半部分的字体大小和原价的颜色
                    str.setSpan(new AbsoluteSizeSpan((int) DensityUtils.sp2px(10)), sepIndex, coinPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    str.setSpan(new ForegroundColorSpan(ContextCompat.getColor(BaseApplication.getContext(), R.color.common_text_black_3_color)),
                            afterIndex, coinPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // 添加删除线
                    str.setSpan(new StrikethroughSpan(), afterIndex, coinPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The spanned text replaces any description set when this row was bound to other
                // goods.
                helper.setText(R.id.goods_desc_tv, str);
            } else {
                // “多多币”字样使用小号字体
                helper.setText(R.id.goods_desc_tv, SpannableUtils.getSpan(
                        goods.getRealPrice() + "多多币",
                        "多多币",
                        0,
                        (int) DensityUtils.sp2px(10),
                        false));
            }
        }
    }
}
