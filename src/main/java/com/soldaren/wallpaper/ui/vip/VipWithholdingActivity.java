/*
 * Manages auto-renewal. It shows the logged-in user's avatar and name, plus a four-row summary
 * built from the VipInfoData passed in the start intent. A close button asks the server to cancel
 * renewal, with a loading indicator over the request. On success it toasts and closes the page; on
 * failure it toasts and stays open, so the button can be tapped again. Missing intent data closes
 * the page with a toast before any view is bound.
 */
package com.soldaren.wallpaper.ui.vip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.SimpleLoadingUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.vip.VipInfoData;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员续费管理页面
 */
@StatisticsPage("续费管理")
public class VipWithholdingActivity extends BaseActivity {

    /**
     * The extra key is shared by start and onCreate, so both must use this constant.
     */
    private static final String INFO_DATA_KEY = "ket_vip_info_data";

    private VipInfoData vipInfo;

    @Override
    protected boolean isThemeStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_vip_withholding);
        vipInfo = getIntent().getParcelableExtra(INFO_DATA_KEY);
        // With no plan data the page finishes and shows a toast, and initView never runs.
        if (vipInfo == null) {
            finish();
            ToastUtils.showShort("数据为空");
            return;
        }
        initView();
    }

    private void initView() {
        DDTopBar topBar = findViewById(R.id.top_bar);
        topBar.setLeftBackClickListener(this::onBackClick);
        topBar.setTitle("续费管理");

        WallpaperLoginUtils loginUtils = WallpaperLoginUtils.getInstance();
        // The avatar falls back to the default circular avatar drawable given here.
        GlideImageLoader.bindCircleImage(mActivity, loginUtils.getUserPicUrl(),
                findViewById(R.id.user_avatar_iv), R.drawable.common_icon_default_avatar_circle);
        TextView userNameTv = findViewById(R.id.user_name_tv);
        userNameTv.setText(loginUtils.getUserName());

        // 关闭自动续费按钮
        findViewById(R.id.close_tv).setOnClickListener(this::onCloseClick);

        // 会员续费列表
        List<WithholdingItem> list = new ArrayList<>();
        // The plan name and payment channel rows are fixed strings. Only the renewal price and
        // renewal date come from vipInfo. The price is shown exactly as String.valueOf renders it,
        // with no currency sign added.
        list.add(new WithholdingItem("当前套餐", "连续包年"));
        list.add(new WithholdingItem("下次续费金额", String.valueOf(vipInfo.getRenew_price())));
        list.add(new WithholdingItem("下次续费日期", vipInfo.formatDate(vipInfo.getNext_renew_date())));
        list.add(new WithholdingItem("支付渠道", "微信"));

        RecyclerView listRv = findViewById(R.id.list_rv);
        listRv.setHasFixedSize(true);
        listRv.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        listRv.setAdapter(new WithholdingAdapter(list));
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onCloseClick(View view) {
        cancelAutoRenew();
    }

    // 关闭自动续费
    private void cancelAutoRenew() {
        // The loading indicator is shown before the request is queued, and both callbacks dismiss
        // it.
        SimpleLoadingUtils.show(mActivity, "关闭中...");
        AppDepend.Ins.provideDataManager().cancelVipRenew().enqueue(new HttpCallback<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> response) {
                // The callback may arrive after the page is gone, so the UI is only touched and
                // finish only called while the activity is not destroyed.
                if (!ActivityUtils.isDestroy(mActivity)) {
                    SimpleLoadingUtils.dismiss();
                    ToastUtils.showShort("自动续费已关闭");
                    finish();
                }
            }

            @Override
            public void onFail(String msg, int code) {
                if (!ActivityUtils.isDestroy(mActivity)) {
                    SimpleLoadingUtils.dismiss();
                    // On failure the page stays open, so the close button can be tapped again to
                    // retry.
                    ToastUtils.showShort("关闭失败");
                }
            }
        });
    }

    public static void start(Context context, VipInfoData vipInfo) {
        Intent intent = new Intent(context, VipWithholdingActivity.class);
        intent.putExtra(INFO_DATA_KEY, vipInfo);
        context.startActivity(intent);
    }

    /**
     * Binds each row from the single item layout, with the name going to name_tv and the value
     * going to desc_tv.
     */
    private static class WithholdingAdapter extends BaseQuickAdapter<WithholdingItem, BaseViewHolder> {

        public WithholdingAdapter(@Nullable List<WithholdingItem> data) {
            super(R.layout.wallpaperdd_item_vip_withholding, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, WithholdingItem item) {
            holder.setText(R.id.name_tv, item.name);
            holder.setText(R.id.desc_tv, item.desc);
        }
    }

    /**
     * Holds one label and value pair for a row of the renewal summary list.
     */
    private static class WithholdingItem {

        public String name;
        public String desc;

        public WithholdingItem(String name, String desc) {
            this.name = name;
            this.desc = desc;
        }
    }
}
