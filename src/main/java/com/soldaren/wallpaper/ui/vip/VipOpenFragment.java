/*
 * Shows the membership purchase screen. It has a header with the user's avatar, name and
 * membership status, a horizontal list of pay plans, a renewal price note, a buy button and an
 * agreement link. All of it is read from the vipDetailData of a VipViewModel that onCreate obtains
 * at activity scope, and loadData does nothing, so this fragment never fetches data itself.
 * initView builds the list and then calls updateData, which callers may invoke again to refresh
 * every view. Plan selection is stored in the adapter and read back by index when the buy button
 * creates an order.
 */
package com.soldaren.wallpaper.ui.vip;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldaren.common.engine.DateFormatController;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.common.ui.base.BaseLazyFragment;
import com.soldaren.common.ui.view.recycler.FixLinearLayoutManager;
import com.soldaren.common.ui.view.recycler.LinearItemDecoration;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.commonres.ui.ProtocolClickableSpan;
import com.soldaren.commonres.view.CustomAvatarView;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.manager.RouterManger;
import com.soldaren.wallpaper.model.vip.VipInfoData;
import com.soldaren.wallpaper.model.vip.VipPayData;
import com.soldaren.wallpaper.ui.vip.adapter.VipPayAdapter;
import com.soldaren.wallpaper.ui.vip.viewmodel.VipViewModel;
import com.soldaren.wallpaper.ui.webview.WebViewActivity;
import com.soldaren.wallpaper.utils.SpannableUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.util.List;

public class VipOpenFragment extends BaseLazyFragment {

    /**
     * Obtained at activity scope in onCreate, so VipRightFragment in the same activity gets the
     * same instance and reads the same vipDetailData.
     */
    private VipViewModel vipViewModel;

    private ImageView headBg;
    private TextView userName;
    private TextView userDesc;
    private CustomAvatarView userAvatar;
    private ImageView vipLogo;

    private VipPayAdapter payAdapter;
    /**
     * Last plan list that updateData passed to the adapter; onPayItemClick indexes it by adapter
     * position, so it must stay the same list the adapter shows.
     */
    private List<VipPayData> payList;
    private TextView payDesc;
    private TextView payButton;
    private TextView payProtocol;

    public static VipOpenFragment newInstance() {
        return new VipOpenFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_fragment_vip_pay;
    }

    @Override
    protected boolean isLazyLoadData() {
        return false;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        headBg = findViewById(R.id.head_bg_iv);
        userName = findViewById(R.id.user_name_tv);
        userDesc = findViewById(R.id.user_desc_tv);
        userAvatar = findViewById(R.id.user_avatar_iv);
        vipLogo = findViewById(R.id.vip_logo_iv);
        payDesc = findViewById(R.id.pay_desc_tv);
        payProtocol = findViewById(R.id.pay_protocol_tv);
        payButton = findViewById(R.id.pay_tv);

        int bottom = (int) DensityUtils.dp2px(10);
        RecyclerView recyclerView = findViewById(R.id.list_rv);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new FixLinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        int itemSpace = (int) DensityUtils.dp2px(12);
        recyclerView.addItemDecoration(new LinearItemDecoration(itemSpace, bottom, bottom));
        // The adapter starts with no data and is filled by the updateData call below; it must
        // exist before initListener registers the item click on it.
        recyclerView.setAdapter(payAdapter = new VipPayAdapter(null));
        updateData();
        initListener();
    }

    @Override
    protected void loadData() {

    }

    /**
     * Returns early, leaving the header unchanged, while the views are unbound or the view model
     * has no vip info yet.
     */
    private void updateVipInfo() {
        if (headBg == null || userDesc == null || userName == null
                || userAvatar == null || vipLogo == null) {
            return;
        }
        // vipDetailData may still be null, for example before the activity has loaded it, so each
        // read guards for that.
        VipInfoData vipInfo = vipViewModel.vipDetailData != null
                ? vipViewModel.vipDetailData.getVipInfo() : null;
        if (vipInfo == null) {
            return;
        }
        WallpaperLoginUtils wallpaperLoginUtils = WallpaperLoginUtils.getInstance();
        userAvatar.displayWithBorder(mActivity, wallpaperLoginUtils.getUserPicUrl(),
                wallpaperLoginUtils.getWearAvatarUrl());
        if (vipInfo.isVip()) {
            headBg.setImageResource(R.drawable.wallpaperdd_icon_vip_page_opened_bg);
            vipLogo.setImageResource(R.drawable.common_icon_vip_logo);
            userName.setText(wallpaperLoginUtils.getUserName());
            userName.setTextColor(getResources().getColor(R.color.wallpaperdd_vip_name_opened_color));
            // Forever is checked before renew, so a forever member never shows a renewal date. A
            // renewing member shows next_renew_date through VipInfoData.formatDate, and other
            // members show end_date through the shared date formatter.
            if (vipInfo.isForever()) {
                userDesc.setText(getString(R.string.wallpaperdd_vip_status_forever));
            } else if (vipInfo.isRenew()) {
                userDesc.setText(String.format(getString(R.string.wallpaperdd_vip_status_renew),
                        vipInfo.formatDate(vipInfo.getNext_renew_date())));
            } else {
                userDesc.setText(String.format(getString(R.string.wallpaperdd_vip_status_vip),
                        DateFormatController.getInstance().formatAlbumDate(vipInfo.getEnd_date())));
            }
        } else {
            headBg.setImageResource(R.drawable.wallpaperdd_icon_vip_page_bg);
            vipLogo.setImageResource(R.drawable.wallpaperdd_icon_no_vip_logo);
            userName.setTextColor(getResources().getColor(R.color.wallpaperdd_vip_name_no_open_color));
            if (WallpaperLoginUtils.getInstance().isLogin()) {
                userName.setText(wallpaperLoginUtils.getUserName());
                userDesc.setText(getString(R.string.wallpaperdd_vip_status_no_vip));
            } else {
                // A logged-out user sees a login prompt in the name slot, and tapping the user
                // info area then routes to login through onUserInfoClick.
                userName.setText("点击登入");
                userDesc.setText(getString(R.string.wallpaperdd_vip_status_no_login));
            }
        }
        userName.requestLayout();
    }

    private void onUserInfoClick(View view) {
        if (!WallpaperLoginUtils.getInstance().isLogin()) {
            RouterManger.login(mActivity);
        }
    }

    private void onPayItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The selection is kept in the adapter, and onPayButtonClick later reads it back. The get
        // below assumes the position is within payList.
        payAdapter.setSelectPos(position);
        // 更新
        if (payList != null) {
            updatePayDesc(payList.get(position));
        }
    }

    private void onPayButtonClick(View view) {
        if (!WallpaperLoginUtils.getInstance().isLogin()) {
            // A logged-out tap is logged with a not-logged-in label and routed to login, and no
            // order is created.
            UmengEvent.logVipBuyButtonClick("未登入", "");
            RouterManger.login(mActivity);
            return;
        }
        if (payAdapter != null) {
            // The order is created from the selected index, not from a plan object, so the
            // adapter's order must match the view model's plan order.
            vipViewModel.createVipOrder(payAdapter.getSelectPos());
        }
    }

    private void onProtocolClick(View view) {
        String url = "http://h5.example/protocol/vip_protocol.html";
        String title = "会员协议";
        WebViewActivity.start(mActivity, url, title, false);
    }

    private void initListener() {
        findViewById(R.id.user_info_ll).setOnClickListener(this::onUserInfoClick);
        payAdapter.setOnItemClickListener(this::onPayItemClick);
        payButton.setOnClickListener(this::onPayButtonClick);
    }

    /**
     * Does nothing if either payData or payDesc is null. A non-renewing plan clears the text. For
     * a renewing plan with price "15", the price string becomes "¥15元/月", the sentence becomes
     * "到期以¥15元/月自动续费，可随时取消", and only that price substring is coloured.
     */
    private void updatePayDesc(VipPayData payData) {
        if (payData != null && payDesc != null) {
            if (!payData.isRenew()) {
                payDesc.setText("");
                return;
            }
            String price = String.format("¥%s元/月", payData.getPrice());
            String text = String.format("到期以%s自动续费，可随时取消", price);
            payDesc.setText(SpannableUtils.getSpan(text, price,
                    ContextCompat.getColor(mActivity, R.color.wallpaperdd_coin_price_color),
                    0, false));
        }
    }

    /**
     * Refreshes in this order: plan list, agreement text, header, price note for the first plan,
     * then the buy button. The button shows the register text for non-members or missing info, is
     * hidden for forever members, and shows the renew text otherwise. Each view step is guarded,
     * so the call is harmless before initView, but it reads vipViewModel and so needs onCreate to
     * have run.
     */
    public void updateData() {
        payList = vipViewModel.vipDetailData != null
                ? vipViewModel.vipDetailData.getPayData() : null;
        if (payAdapter != null) {
            payAdapter.setNewData(payList);
        }
        setupProtocolText();
        updateVipInfo();
        // With a null or empty plan list this passes null, so updatePayDesc leaves the previous
        // note text in place.
        updatePayDesc(payList != null && !payList.isEmpty() ? payList.get(0) : null);
        VipInfoData vipInfo = vipViewModel.vipDetailData != null
                ? vipViewModel.vipDetailData.getVipInfo() : null;
        if (payButton != null) {
            // The button is reset to visible first, so a button hidden for a forever member comes
            // back if a later refresh finds a different state.
            payButton.setVisibility(View.VISIBLE);
            if (vipInfo == null || !vipInfo.isVip()) {
                payButton.setText(getString(R.string.wallpaperdd_vip_register));
            } else {
                if (vipInfo.isForever()) {
                    payButton.setVisibility(View.GONE);
                } else {
                    payButton.setText(getString(R.string.wallpaperdd_vip_renew_register));
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be a FragmentActivity. Doing this in onCreate sets
        // vipViewModel before initView and updateData read it.
        vipViewModel = BaseFragment.createViewModel((FragmentActivity) mActivity, VipViewModel.class);
    }

    /**
     * Only the bracketed agreement title is made clickable. The span runs from the title's indexOf
     * to that index plus its length. The transparent highlight hides the tap flash, and
     * LinkMovementMethod is what lets the TextView pass the tap to the span.
     */
    private void setupProtocolText() {
        if (payProtocol == null) {
            return;
        }
        String text = "充值即代表同意" + "《壁纸多多会员协议》";
        SpannableStringBuilder span = new SpannableStringBuilder(text);
        span.setSpan(new ProtocolClickableSpan(this::onProtocolClick, false),
                text.indexOf("《壁纸多多会员协议》"),
                text.indexOf("《壁纸多多会员协议》") + "《壁纸多多会员协议》".length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        payProtocol.setText(span);
        payProtocol.setHighlightColor(getResources().getColor(android.R.color.transparent));
        payProtocol.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
