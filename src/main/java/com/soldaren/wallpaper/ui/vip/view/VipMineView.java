/*
 * Shows the user's membership card, where the title, status line and button label come from the
 * stored VipInfoData and a tap anywhere on the view opens VipActivity. The texts are filled once
 * when the view is built. They are filled again whenever EventManager delivers a VIP-opened or
 * user-status-changed event. Registration happens on attach and is removed on detach, so only
 * views that are in a window receive updates.
 */
package com.soldaren.wallpaper.ui.vip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.soldaren.common.engine.DateFormatController;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.ui.base.BaseView;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.model.vip.VipInfoData;
import com.soldaren.wallpaper.ui.vip.VipActivity;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

public class VipMineView extends BaseView implements Observer {
    private TextView nameTv, descTv, btnTv;

    public VipMineView(Context context) {
        super(context);
    }

    public VipMineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initListener() {
        // The whole view is the click target, not only the button text.
        setOnClickListener(v -> openVipCenter(v));
    }

    private void openVipCenter(View view) {
        VipActivity.start(getActivity(), "我的会员");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_view_vip_mine;
    }

    @Override
    protected void initView() {
        nameTv = (TextView) findViewById(R.id.vip_mine_name_tv);
        descTv = (TextView) findViewById(R.id.vip_mine_desc_tv);
        btnTv = (TextView) findViewById(R.id.vip_mine_btn);
        // Runs after the three text views are looked up, because refreshStatus writes to all of
        // them.
        refreshStatus();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each registration is matched by an unregister in onDetachedFromWindow, and a view that
        // is attached again registers again.
        EventManager.getInstance().registerEvent("event_vip_open", this);
        EventManager.getInstance().registerEvent("event_user_status_changed", this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventManager.getInstance().unregisterEvent("event_vip_open", this);
        EventManager.getInstance().unregisterEvent("event_user_status_changed", this);
    }

    @Override
    public void update(Observable o, EventInfo eventInfo) {
        // Event names are compared ignoring case, and both events lead to the same full refresh.
        if ("event_user_status_changed".equalsIgnoreCase(eventInfo.getEventName())
                || "event_vip_open".equalsIgnoreCase(eventInfo.getEventName())) {
            refreshStatus();
        }
    }

    private void refreshStatus() {
        VipInfoData vipInfoData = WallpaperLoginUtils.getInstance().getVipInfoData();
        // Missing data or a non-member falls to the else branch, whose title is the server config
        // value under vip_open_desc with an empty string as the default argument.
        if (vipInfoData != null && vipInfoData.isVip()) {
            nameTv.setText("尊敬的壁纸多多会员");
            // The lifetime check comes before the renew check, so a lifetime member who is also
            // flagged renew sees the lifetime text. Renewing members see the next renewal date,
            // and the rest see the end date; each date is inserted into a string resource format.
            if (vipInfoData.isForever()) {
                descTv.setText(getContext().getResources().getString(R.string.wallpaperdd_vip_status_forever));
                btnTv.setText("我的会员特权");
            } else if (vipInfoData.isRenew()) {
                descTv.setText(String.format(getContext().getResources().getString(R.string.wallpaperdd_vip_status_renew),
                        vipInfoData.formatDate(vipInfoData.getNext_renew_date())));
                btnTv.setText("去续费");
            } else {
                descTv.setText(String.format(getContext().getResources().getString(R.string.wallpaperdd_vip_status_vip),
                        DateFormatController.getInstance().formatAlbumDate(vipInfoData.getEnd_date())));
                btnTv.setText("去续费");
            }
        } else {
            nameTv.setText(ServerConfig.getString("vip_open_desc", ""));
            descTv.setText("畅享9大至尊特权");
            btnTv.setText("查看详情");
        }
    }

}
