/*
 * Shows the coin recharge screen. onCreate wires the top bar and the agreement link, asks
 * RechargeViewModel to load the recharge tiers and registers for coin-count change events. When
 * the view model's recharge-data LiveData fires, the screen binds the user profile, builds the
 * tier grid, the contact tip and the pay button. Page-state events drive the StateLayout, whose
 * retry reloads the data. The grid adapter's selected position decides both the price on the pay
 * button and the tier id sent to recharge.
 */
package com.soldaren.wallpaper.ui.coin.recharge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.soldaren.commonres.ui.ProtocolClickableSpan;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.manager.RouterManger;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.coin.RechargeData;
import com.soldaren.wallpaper.ui.webview.WebViewActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.JumpAppUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.util.Locale;

/**
 * 多多币充值
 */
@StatisticsPage("多多币充值页面")
public class RechargeActivity extends BaseVMActivity<RechargeViewModel> implements Observer {
    private TextView authorCoinTv;
    private TextView rechargeBtn;
    private StateLayout stateLayout;

    private RechargeAdapter rechargeAdapter;

    @Override
    protected boolean isThemeStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_recharge);
        initTopBar();
        initProtocolText();

        authorCoinTv = findViewById(R.id.author_coin_tv);
        rechargeBtn = findViewById(R.id.recharge_btn);

        stateLayout = findViewById(R.id.state_layout);
        // Clicking the failed state reloads the tiers through the view model.
        stateLayout.setOnFailedClickListener(v -> onRetryClick(v));

        // Loading starts after the views are found, because the data callback writes to
        // authorCoinTv and rechargeBtn.
        mViewModel.getRechargeData();

        // Paired with unregisterEvent in onDestroy; update receives the event while the activity
        // is registered.
        EventManager.getInstance().registerEvent("event_user_coin_count_change", this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The fields are cleared after destruction; update and the click handlers check them for
        // null before use.
        authorCoinTv = null;
        rechargeBtn = null;
        stateLayout = null;
        rechargeAdapter = null;

        EventManager.getInstance().unregisterEvent("event_user_coin_count_change", this);
    }

    @Override
    public void update(Observable obj, EventInfo info) {
        // The event name is compared ignoring case, and the coin count is read from the current
        // user data, not from the event.
        if ("event_user_coin_count_change".equalsIgnoreCase(info.getEventName())) {
            if (authorCoinTv != null) {
                UserData userData = WallpaperLoginUtils.getInstance().getUserData();
                if (userData != null) {
                    authorCoinTv.setText(userData.getCoinCount());
                }
            }
        }
    }

    @Override
    protected void observeLiveData() {
        super.observeLiveData();
        // The LiveData value is Void, so it only signals that loading finished; the tiers
        // themselves are read from mViewModel.mRechargeDataList.
        mViewModel.getRechargeDataLiveData().observe(this, result -> onRechargeDataLoaded(result));
        mViewModel.getUIChangeLiveData().getPageStateEvent().observe(this, (pageState) -> onPageStateChanged(pageState));
    }

    private void initTopBar() {
        DDTopBar toolBar = findViewById(R.id.top_bar);
        toolBar.setTitle("多多币充值");
        toolBar.setLeftBackClickListener(v -> onBackClick(v));
        toolBar.setRightText("未成年退款");
        toolBar.setRightTvClickListener(v -> onRefundClick(v));
    }

    private void initProtocolText() {
        TextView protocolTv = findViewById(R.id.recharge_protocol_tv);
        String text = "充值即代表同意" + "《壁纸多多充值协议》";
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        ProtocolClickableSpan protocolSpan = new ProtocolClickableSpan(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isFastClick()) {
                    return;
                }
                WebViewActivity.start(mActivity, "http://cdn.example/wallpaper_h5/protocol/recharge_protocol_wp.html", "充值协议", false);
            }
        }, false);
        // The span range comes from indexOf on the bracketed title inside the composed text, so
        // the title literal and the text must change together.
        spannableStringBuilder.setSpan(protocolSpan, text.indexOf("《壁纸多多充值协议》"), text.indexOf("《壁纸多多充值协议》") + "《壁纸多多充值协议》".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolTv.setText(spannableStringBuilder);
        protocolTv.setHighlightColor(protocolTv.getResources().getColor(android.R.color.transparent)); // 去除点击时的背景色
        // LinkMovementMethod is needed for the ClickableSpan to receive taps.
        protocolTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initTipText() {
        TextView recharge_tip_tv = findViewById(R.id.recharge_tip_tv);
        String qq = "1234567890";
        // The contact number is formatted into the tip resource text. The span then runs from its
        // first occurrence to the end of the text, so anything after the number is clickable too.
        String text = String.format(Locale.getDefault(), recharge_tip_tv.getResources().getString(R.string.wallpaperdd_recharge_tip_content), qq);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        ProtocolClickableSpan tipSpan = new ProtocolClickableSpan(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpAppUtils.jumpToQQ(mActivity, qq);
            }
        }, true, R.color.common_theme_color);
        spannableStringBuilder.setSpan(tipSpan, text.indexOf(qq), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        recharge_tip_tv.setText(spannableStringBuilder);
        recharge_tip_tv.setHighlightColor(0); // 去除点击时的背景色
        recharge_tip_tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void bindUserInfo() {
        UserData user = WallpaperLoginUtils.getInstance().getUserData();
        if (user != null) {
            ImageView authorIv = findViewById(R.id.author_iv);
            GlideImageLoader.bindImage(mActivity, user.getPic(), authorIv);

            TextView authorNameTv = findViewById(R.id.author_name_tv);
            authorNameTv.setText(user.getName());
            TextView authorIdTv = findViewById(R.id.author_id_tv);
            // The user id is formatted with %d using the default locale.
            authorIdTv.setText(String.format(Locale.getDefault(), "多多ID:%d", user.getSuid()));

            if (authorCoinTv != null) {
                authorCoinTv.setText(user.getCoinCount());
            }
        }
    }

    private void initRechargeGrid() {
        GridView gridView = findViewById(R.id.recharge_grid_view);
        // 默认选中位置防御判断
        if (mViewModel.mSelectedPos < 0 || mViewModel.mSelectedPos >= mViewModel.mRechargeDataList.size()) {
            mViewModel.mSelectedPos = 0;
        }
        rechargeAdapter = new RechargeAdapter(mActivity, mViewModel.mRechargeDataList);
        rechargeAdapter.setSelectPos(mViewModel.mSelectedPos);
        gridView.setAdapter(rechargeAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a tap on a different tier redraws the grid and updates the button price.
                if (rechargeAdapter != null && rechargeAdapter.getSelectPos() != position) {
                    rechargeAdapter.setSelectPos(position);
                    rechargeAdapter.notifyDataSetChanged();
                    refreshPayButtonText();
                }
            }
        });
        // Sets the button price for the initial selection before any tap.
        refreshPayButtonText();
    }

    private void bindRechargeButton() {
        if (rechargeBtn == null) {
            return;
        }
        // The listener is attached only after data loads, so tapping the button earlier does
        // nothing.
        rechargeBtn.setOnClickListener(v -> onRechargeClick(v));
    }

    private void onRechargeClick(View view) {
        // Rapid repeat taps are dropped before any order is started.
        if (CommonUtils.isFastClick()) {
            return;
        }

        if (mViewModel == null || rechargeAdapter == null) {
            return;
        }
        int pos = rechargeAdapter.getSelectPos();
        if (mViewModel.mRechargeDataList == null || pos < 0 || pos >= mViewModel.mRechargeDataList.size()) {
            return;
        }
        RechargeData rechargeData = mViewModel.mRechargeDataList.get(pos);
        if (rechargeData == null) {
            return;
        }
        // The tier id is a string converted to int, with 0 when the conversion fails.
        mViewModel.recharge(ConvertUtils.convertToInt(rechargeData.getId(), 0));
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onRefundClick(View view) {
        if (CommonUtils.isFastClick()) {
            return;
        }

        new DDAlertDialog.Builder(mActivity)
                .setTitle("未成年退款申请")
                .setCanceledOnTouchOutside(false)
                .setMessage("申请退款后将封禁充值消费能力，并扣回本次充值的多多币。请监护人联系客服提供相关实名制信息申请退款。")
                .setLeftButton("再想想", null)
                .setRightButton("联系客服QQ", dialog -> contactService(dialog)).show();
    }

    private void contactService(DDAlertDialog dialog) {
        dialog.dismiss();
        JumpAppUtils.jumpToQQ2(mActivity,"1234567890");
    }

    public static void start(Activity activity) {
        // Users who are not logged in are sent to the login route instead of this screen.
        if (!WallpaperLoginUtils.getInstance().isLogin()) {
            RouterManger.login(activity);
            return;
        }
        Intent intent = new Intent(activity, RechargeActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Runs on every data event, so a reload rebuilds the adapter and re-attaches the grid and
     * button listeners. initRechargeGrid creates the adapter that onRechargeClick and
     * refreshPayButtonText depend on.
     */
    private void onRechargeDataLoaded(Void unused) {
        bindUserInfo();
        initRechargeGrid();
        initTipText();
        bindRechargeButton();
    }

    private void onPageStateChanged(Integer pageState) {
        // Null states, or events arriving after onDestroy, are ignored.
        if (pageState == null || stateLayout == null) {
            return;
        }
        stateLayout.setPageState(pageState);
    }

    private void onRetryClick(View view) {
        mViewModel.getRechargeData();
    }

    /**
     * 充值档位选择的时候，设置底部充值按钮的文字
     */
    private void refreshPayButtonText() {
        if (mViewModel == null || rechargeBtn == null || rechargeAdapter == null) {
            return;
        }
        int pos = rechargeAdapter.getSelectPos();
        // Returns without changing the text when the list is missing or the position is past its
        // end.
        if (mViewModel.mRechargeDataList == null || pos >= mViewModel.mRechargeDataList.size()) {
            return;
        }
        RechargeData rechargeData = mViewModel.mRechargeDataList.get(pos);
        if (rechargeData == null) {
            return;
        }
        // Example: a real price of "6" shows the confirm-payment label followed by ¥6.
        rechargeBtn.setText(String.format(Locale.getDefault(), "确认支付¥%s", rechargeData.getRealPrice()));
    }
}
